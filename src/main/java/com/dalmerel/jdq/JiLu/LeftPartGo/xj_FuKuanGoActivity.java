/*
 * Shows the amount due for a set of orders and starts payment. onCreate reads oidstr and the
 * stored FrontId, then run_areaid fetches the amount on a worker thread. The amount is shown only
 * when the server answers "ok" with an empty error. The pay button sends a second request on its
 * own thread; on "ok" it opens xj_FuKuanGoToActivity with the decoded payment address appended to
 * getMoneyHost.
 */
package com.dalmerel.jdq.JiLu.LeftPartGo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.xj_AM;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

public class xj_FuKuanGoActivity extends Activity {
	private String oidstr,fd;
	private TextView tv_jine;
	private Button btn_fukuan;
	MyCommon MyCom = MyCommon.sharedInstance();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__fu_kuan_go);
        
        // Pushed onto xj_AM's screen manager; the back button in xj_FuKuanGoToActivity calls
        // popAllActivity on the same manager.
        xj_AM.getScreenManager().pushActivity(this);
        
      //后退
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				xj_FuKuanGoActivity.this.finish();
			}});
        
        oidstr = getIntent().getStringExtra("oidstr");
        
        SharedPreferences sp_fu = getSharedPreferences("FrontUser", MODE_PRIVATE);
		// Read before either worker thread starts, so both requests use the same user id.
		fd = sp_fu.getString("FrontId", "");
        
        tv_jine = (TextView) findViewById(R.id.tv_jine);
        
        btn_fukuan = (Button) findViewById(R.id.btn_fukuan);
        btn_fukuan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							String url = MyCommon.getDjmHost + "user/to_pay_app?userid="+fd+"&oidstr="+oidstr;
							InputStream ins = MyCom.requestData(url);
							String rv = MyCom.inputstreamToString(ins);
							Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
							Object data_rv = map_rv.get("data");
							// A reply without "data" throws here and ends in the catch, so the tap
							// does nothing visible.
							if(data_rv.toString().equals("ok")){
								Intent it = new Intent(xj_FuKuanGoActivity.this, xj_FuKuanGoToActivity.class);
								// href arrives URL-encoded and is decoded as UTF-8 before it is
								// appended to getMoneyHost.
								it.putExtra("href",MyCommon.getMoneyHost+URLDecoder.decode(map_rv.get("href").toString(),"utf-8"));
								startActivity(it);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}}).start();
			}});
        
        new Thread(run_areaid).start();
    }
    
    private Runnable run_areaid = new Runnable(){
		@Override
		public void run() {
			try{
				String url = MyCommon.getDjmHost + "ajax/cart_fukuan_app?userid="+fd+"&oidstr="+oidstr;
				InputStream ins = MyCom.requestData(url);
				String rv = MyCom.inputstreamToString(ins);
				Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
				Object data_rv = map_rv.get("data");
				if(data_rv.toString().equals("ok")){
					final String money = map_rv.get("money").toString();
					// Both "money" and "error" must be present; if either is missing, this throws
					// and the amount stays blank.
					String error = map_rv.get("error").toString();
					if(error.equals("")){
						// 界面只能在主线程更新
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								tv_jine.setText(money);
							}});
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}};
}
