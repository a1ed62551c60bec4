/*
 * Lets the user set an offer price for a goods item and submits it as an order. onCreate reads the
 * goodsId and sendStr extras, shows a progress dialog and starts run_one. run_one fetches goods
 * info and posts setadapter, which shows the image and struck-through price. setadapter also sets
 * the seek bar range from the part of priceYuYue after "|". Listener l moves the price in steps of
 * 1 and, on btn_qd, rewrites sendStr with the chosen price and posts it to user/yuyueaddapp from a
 * worker thread.
 */
package com.dalmerel.jdq.Home.GoGoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalmerel.jdq.YuGou.xj_YuGouInfoActivity;

import java.util.Map;

public class xj_QiangGouPriceActivity extends Activity {
    private ProgressDialog pd;

    private Handler handler = new Handler();

    MyCommon MyCom = MyCommon.sharedInstance();

    Map<String, Object> data_mp;

    private ImageView iv_goods;
    private TextView tv_priceyuyue;//预约价格
    private SeekBar sb_bar;
    private TextView tv_pricenow;//当前价格或者头价格
    private Button btn_jian;
    private Button btn_jia;
    private Button btn_qd;

    private String iv_goods_src;//商品头像
    private String priceyuyue;//预约价格
    private String goodsId;
    /**
     * Request XML built by xj_GoodsDetailBuyActivity, still holding price_client "0.00" and
     * goods_type "yugou".
     */
    private String sendStr;

    /**
     * Same fetch as on the detail screen, but no option lists are parsed; data_mp is kept because
     * setadapter and btn_jia read priceYuYue from it again.
     */
    private Runnable run_one = new Runnable() {  //获取产品月购价格和头像
        @Override
        public void run() {
            try {
                String url = MyCommon.getDjmHost+"app/get_goods_info?id="+goodsId;
                String rv = MyCom.sendGet_Str(url);

                Map<String,Object> data_mp_front= MyCommon.getMapForJson(rv);
                Object data_rv = data_mp_front.get("data");

                data_mp= MyCommon.getMapForJson(data_rv.toString());

                iv_goods_src = data_mp.get("image").toString();
                priceyuyue = data_mp.get("priceYuYue").toString();

                pd.dismiss();
                handler.post(setadapter);
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(xj_QiangGouPriceActivity.this,"加载失败！",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
    private Runnable setadapter = new Runnable() {
        @Override
        public void run() {
            //月购价格和图片
            ImageLoader.getInstance().displayImage(iv_goods_src, iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);
            tv_priceyuyue.setText(priceyuyue.replace("|", ""));
            tv_priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//删除线
            //seekbar
            String vlaue = data_mp.get("priceYuYue").toString();
            // "|" is escaped because split takes a regular expression. For "120|99", arr[1] is
            // "99", max is 99, and the bar spans 0 to 99, starting at 99.
            String[] arr = vlaue.split("\\|");
            tv_pricenow.setText(arr[1]);
            // intValue drops decimals: "99.50" gives a maximum of 99, though the label shows
            // "99.50" until the bar moves.
            int max = Double.valueOf(arr[1]).intValue();
            sb_bar.setMax(max);
            sb_bar.setProgress(max);

            sb_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label takes the integer progress, so moving the bar shows whole numbers
                    // only.
                    tv_pricenow.setText(""+sb_bar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__qiang_gou_price);
        //返回
        ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        goodsId = bundle.get("goodsId").toString();
        sendStr = bundle.get("sendStr").toString();
        //获取控件值
        iv_goods = (ImageView)findViewById(R.id.iv_goods);
        tv_priceyuyue = (TextView)findViewById(R.id.tv_priceyuyue);
        sb_bar =(SeekBar) findViewById(R.id.sb_bar);
        tv_pricenow = (TextView) findViewById(R.id.tv_pricenow);

        //按钮
        btn_jian = (Button)findViewById(R.id.btn_jian);
        btn_jian.setOnClickListener(l);
        btn_jia = (Button)findViewById(R.id.btn_jia);
        btn_jia.setOnClickListener(l);
        btn_qd = (Button)findViewById(R.id.btn_qd);
        btn_qd.setOnClickListener(l);

        pd = ProgressDialog.show(xj_QiangGouPriceActivity.this, "", "加载中...");
        new Thread(run_one).start();
    }
    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty price text means setadapter has not run, so every button does nothing until
            // loading succeeds.
            if(tv_pricenow.length()==0){ //价格没有加载成功
                return;
            }
            switch(v.getId()){
                case R.id.btn_jian:
                    String now_vlaue = tv_pricenow.getText().toString();
                    // Decrements only above 1, so the price never drops below 1.
                    if(Double.valueOf(now_vlaue).intValue()>1){
                        tv_pricenow.setText(""+(Double.valueOf(now_vlaue).intValue()-1));
                    }
                    break;
                case R.id.btn_jia:
                    String vlaue = data_mp.get("priceYuYue").toString();
                    String[] arr = vlaue.split("\\|");
                    String now_vlaue2 = tv_pricenow.getText().toString();
                    // Capped at the integer part of arr[1]: with "120|99", 98 becomes 99 and 99
                    // stays 99.
                    if(Double.valueOf(now_vlaue2).intValue()<Double.valueOf(arr[1]).intValue()){
                        tv_pricenow.setText(""+(Double.valueOf(now_vlaue2).intValue()+1));
                    }
                    break;
                case R.id.btn_qd:
                    String now_vlaue3 = tv_pricenow.getText().toString();
                    // sendStr keeps its placeholders, so a later confirm sends its own price
                    String str = sendStr.replace("0.00",now_vlaue3);
                    // Posted to the same endpoint as the detail screen; only the price_client and
                    // goods_type texts differ.
                    str = str.replace("yugou","qianggou");
                    final String params = str;
                    pd = ProgressDialog.show(xj_QiangGouPriceActivity.this, "", "处理中...");
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               //创建下单 预约商品
                               String url = MyCommon.getDjmHost + "user/yuyueaddapp";
                               String rv = MyCom.SendPost(url, params, "utf-8");
                               Map data_mp_front = MyCommon.getMapForJson(rv);
                               Object data_rv = data_mp_front.get("data");
                               // Only a "data" value of "ok" opens xj_YuGouInfoActivity; other
                               // replies just close the dialog.
                               if (data_rv.toString().equals("ok")) {
                                   Intent it = new Intent(xj_QiangGouPriceActivity.this, xj_YuGouInfoActivity.class);
                                   startActivity(it);
                               }
                               pd.dismiss();
                           } catch (Exception e) {
                               e.printStackTrace();
                               pd.dismiss();
                           }
                       }
                   }).start();
                    break;
            }
        }
    };
}
