/*
 * Lets the user lower a record's price with a SeekBar and submits it. The Bundle extra "bd"
 * supplies id, guid, image, texts and priceyuyue. The bar runs from 0 to priceyuyue and starts
 * there, and each move writes the value into tv_priceyuyue. The confirm button reads that text,
 * shows a progress dialog and sends the price on a worker thread. An "ok" reply sets result 0 and
 * closes the screen; anything else shows a failure toast.
 */
package com.dalmerel.jdq.JiLu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;

public class xj_JiLuUpdatePriceActivity extends Activity {
	MyCommon MyCom = MyCommon.sharedInstance();
	private ProgressDialog proDialog;
	private String Id;
	private String Guid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__ji_lu_update_price);
        Intent it = getIntent();
        // The extras are read with casts, so each value that is present must be a String.
        Bundle bd = it.getBundleExtra("bd");
        Id = (String) bd.get("id");
        Guid = (String) bd.get("guid");
        String img = (String) bd.get("img");
        String title = (String) bd.get("title");
        String other = (String) bd.get("other");
        String number = (String) bd.get("number");
        final String priceyuyue = (String) bd.get("priceyuyue");
        
        ImageView iv_goods = (ImageView) findViewById(R.id.iv_goods);
        ImageLoader.getInstance().displayImage(img, iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);
        
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        
        TextView tv_other = (TextView) findViewById(R.id.tv_other);
        tv_other.setText(other);
        
        TextView tv_number = (TextView) findViewById(R.id.tv_number);
        tv_number.setText(number);
        
        final TextView tv_priceyuyue = (TextView) findViewById(R.id.tv_priceyuyue);
        tv_priceyuyue.setText(priceyuyue);
        
        //后退
        ImageButton ib_back = (ImageButton) findViewById(R.id.imgbtn_back);
        ib_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				xj_JiLuUpdatePriceActivity.this.finish();
			}});
        
        final SeekBar sb_bar = (SeekBar) findViewById(R.id.sb_bar);
        // priceyuyue must be a whole-number string, since "12.5" makes Integer.valueOf throw. With
        // "120" the bar spans 0 to 120 and starts at 120, so the price can only go down.
        sb_bar.setMax(Integer.valueOf(priceyuyue));
        sb_bar.setProgress(Integer.valueOf(priceyuyue));
        sb_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Keeps the label in step with the bar; the submit reads the label, not the bar.
				tv_priceyuyue.setText(sb_bar.getProgress()+"");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}});
        
        Button btn_qd = (Button) findViewById(R.id.btn_queding);
		btn_qd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        // Read on the main thread before the worker starts, and declared final so the
		        // runnable can use it.
		        final String price = (String) tv_priceyuyue.getText();
				proDialog = ProgressDialog.show(xj_JiLuUpdatePriceActivity.this,"","处理中...");
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							String url = MyCommon.getDjmHost + "ajax/price_xiugai_app?guid="+Guid+"&id="+Id+"&price="+price;
			    			String rv = MyCom.sendGet_Str(url);
							Object data_rv = MyCommon.getMapForJson(rv).get("data");
							// Success returns early, so the dismiss and the failure toast below
							// run only after a non-"ok" reply or an exception.
							if(data_rv.toString().equals("ok")){
                                xj_JiLuUpdatePriceActivity.this.setResult(0);
                                proDialog.dismiss();
								// The 500 ms pause comes after the dialog is dismissed and before
								// the activity finishes.
								Thread.sleep(500);
								xj_JiLuUpdatePriceActivity.this.finish();
								return;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Also reached when the request or the JSON parsing throws, so every
						// failure shows the same toast.
						proDialog.dismiss();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(xj_JiLuUpdatePriceActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
							}});
					}}).start();
			}});
        
    }
}
