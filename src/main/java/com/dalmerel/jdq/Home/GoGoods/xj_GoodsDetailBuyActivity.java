/*
 * Shows one goods item loaded from the server and lets the user choose a quantity and options
 * before ordering. onCreate reads goodsId from the Intent and FrontId from the "FrontUser"
 * preferences, shows a progress dialog and starts run_one on a new thread. run_one fetches
 * app/get_goods_info, fills data_mp, the two option lists, the image URL and the price, then posts
 * setadapter to the main-thread handler to fill the views. On btn_ljyg, listener l checks login
 * and selections and builds an XML request string. It then either passes that string to
 * xj_QiangGouPriceActivity or posts it to user/yuyueaddapp. The ys_id and cm_id selections are
 * kept on the shared MyCommon instance and cleared in onCreate.
 */
package com.dalmerel.jdq.Home.GoGoods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MYFlowLayout;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.dalmerel.jdq.YuGou.xj_YuGouInfoActivity;

import java.util.List;
import java.util.Map;

public class xj_GoodsDetailBuyActivity extends Activity {
    private ProgressDialog pd;

    private Handler handler = new Handler();

    /**
     * Shared MyCommon instance; the ys_id and cm_id it holds are reset in onCreate and read back
     * when the user buys.
     */
    MyCommon MyCom = MyCommon.sharedInstance();

    /**
     * Goods object parsed from the "data" field of the info response; stays null until run_one
     * succeeds, and the buy click reads its "id" and "userid".
     */
    Map<String, Object> data_mp;

    private ImageView iv_goods;
    private TextView tv_priceyuyue;//预约价格
    private EditText et_number;//数量
    private RelativeLayout rl_ys;
    private RelativeLayout rl_ys2;
    private RelativeLayout rl_gg;
    private RelativeLayout rl_gg2;
    private MYFlowLayout myfl_ys;
    private MYFlowLayout myfl_gg;

    private List<Map<String,Object>> list_yanse;
    private List<Map<String,Object>> list_guige;
    private String iv_goods_src;//商品头像
    private String priceyuyue;//预约价格
    /**
     * FrontId from the "FrontUser" preferences; an empty string is treated as not logged in.
     */
    private String fd;
    private String goodsId;

    /**
     * Runs on a worker thread. The wrapper JSON is parsed first, then its "data" value is turned
     * back into text and parsed again into data_mp. Any exception, including a missing key whose
     * toString throws, ends in the catch block, which dismisses the dialog and shows a toast.
     */
    private Runnable run_one = new Runnable() {  //获取产品月购价格和头像，颜色规格
        @Override
        public void run() {
            try {
                String url = MyCommon.getDjmHost+"app/get_goods_info?id="+goodsId;
                String rv = MyCom.sendGet_Str(url);

                Map<String,Object> data_mp_front= MyCommon.getMapForJson(rv);
                Object data_rv = data_mp_front.get("data");

                data_mp= MyCommon.getMapForJson(data_rv.toString());
                // An empty JSON array leaves the list null, which setadapter and the buy check
                // treat the same as an empty list.
                if(!data_mp.get("yanseList").toString().equals("[]")){
                    list_yanse = MyCommon.getlistForJson(data_mp.get("yanseList").toString());
                }
                if(!data_mp.get("guige").toString().equals("[]")){
                    list_guige = MyCommon.getlistForJson(data_mp.get("guige").toString());
                }

                iv_goods_src = data_mp.get("image").toString();
                priceyuyue = data_mp.get("priceYuYue").toString();

                pd.dismiss();
                // The handler was created with the activity on the main thread, so setadapter runs
                // where views may be changed.
                handler.post(setadapter);
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                // Posted so the toast is created on the main thread rather than on this worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(xj_GoodsDetailBuyActivity.this,"加载失败！",Toast.LENGTH_SHORT).show();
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
            // The "|" separators in priceYuYue are removed before display; the value is then shown
            // struck through.
            tv_priceyuyue.setText(priceyuyue.replace("|",""));
            // setFlags replaces all existing paint flags, so anti-alias is set again alongside
            // strike-through.
            tv_priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//删除线
            //颜色规格
            if(list_yanse!=null&&list_yanse.size()>0){
                // A flow layout is added only when the list has entries; otherwise the whole row
                // container is hidden.
                myfl_ys =new MYFlowLayout(xj_GoodsDetailBuyActivity.this,list_yanse,"yanse");
                rl_ys2.addView(myfl_ys);
            }else{
                rl_ys.setVisibility(View.GONE);
            }
            if(list_guige!=null&&list_guige.size()>0){
                myfl_gg =new MYFlowLayout(xj_GoodsDetailBuyActivity.this,list_guige,"guige");
                rl_gg2.addView(myfl_gg);
            }else{
                rl_gg.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__goods_detail_buy);
        //返回
        ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //按钮
        Button btn_jian = (Button)findViewById(R.id.btn_jian);
        btn_jian.setOnClickListener(l);
        Button btn_jia = (Button)findViewById(R.id.btn_jia);
        btn_jia.setOnClickListener(l);
        Button btn_ljyg = (Button)findViewById(R.id.btn_ljyg);
        btn_ljyg.setOnClickListener(l);
        SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
        fd = sp.getString("FrontId", "");

        Bundle bundle = getIntent().getExtras();
        // The caller must supply a "goodsId" extra; without it this line throws and the screen
        // does not open.
        goodsId = bundle.get("goodsId").toString();
        //获取控件值
        iv_goods = (ImageView)findViewById(R.id.iv_goods);
        tv_priceyuyue = (TextView)findViewById(R.id.tv_priceyuyue);
        et_number =(EditText) findViewById(R.id.et_number);
            // With no key listener the field cannot be typed into, so the quantity changes only
            // through btn_jian and btn_jia.
            et_number.setKeyListener(null);
        rl_ys= (RelativeLayout)findViewById(R.id.rl_ys);
        rl_ys2= (RelativeLayout)findViewById(R.id.rl_ys2);
        rl_gg = (RelativeLayout)findViewById(R.id.rl_gg);
        rl_gg2 = (RelativeLayout)findViewById(R.id.rl_gg2);

        // The dialog is shown before the thread starts so that run_one always has a dialog to
        // dismiss.
        pd = ProgressDialog.show(xj_GoodsDetailBuyActivity.this, "", "加载中...");
        new Thread(run_one).start();

        // Clears any selection left on the shared instance, so an empty value here means nothing
        // was chosen on this screen.
        MyCom.set_ys_id("");
        MyCom.set_cm_id("");
    }
    private View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_jian:
                    String number = et_number.getText().toString();
                    // Decrements only above 1, so the quantity never falls below 1: "3" becomes
                    // "2", "1" stays "1".
                    if(Integer.parseInt(number)>1){
                        et_number.setText(""+(Integer.parseInt(number)-1));
                    }
                    break;
                case R.id.btn_jia:
                    String number2 = et_number.getText().toString();
                    // Increment has no upper limit.
                    et_number.setText(""+(Integer.parseInt(number2)+1));
                    break;
                case R.id.btn_ljyg:
                    SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
                    // Read again at click time so that a FrontId saved after this screen opened is
                    // used.
                    fd = sp.getString("FrontId", "");
                    if(!sp.equals(null) && !fd.equals("")) { //存在Id
                        String ys_id = MyCom.get_ys_id();
                        String cm_id = MyCom.get_cm_id();
                        String  num= et_number.getText().toString();
                        // Empty price text means setadapter has not run. It stops here before
                        // data_mp is read.
                        if(tv_priceyuyue.length()==0){ //商品信息没有加载成功
                            Toast.makeText(xj_GoodsDetailBuyActivity.this,"加载失败！",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // A selection is required only when the goods has entries in that list.
                        if(list_yanse!=null&&list_yanse.size()>0&&ys_id.equals("")){
                            Toast.makeText(xj_GoodsDetailBuyActivity.this,"选择颜色！",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if(list_guige!=null&&list_guige.size()>0&&cm_id.equals("")){
                            Toast.makeText(xj_GoodsDetailBuyActivity.this,"选择规格！",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // price_client "0.00" and goods_type "yugou" are fixed here.
                        // xj_QiangGouPriceActivity replaces exactly these texts, so they act as
                        // placeholders there.
                        String sendStr = "<root>";
                        sendStr += "<id>" + data_mp.get("id").toString() + "</id>";
                        sendStr += "<num>" + num + "</num>";
                        sendStr += "<ys_id>" + ys_id + "</ys_id>";
                        sendStr += "<cm_id>" + cm_id + "</cm_id>";
                        sendStr += "<haveornot>" + "have" + "</haveornot>";
                        sendStr += "<goods_type>" + "yugou" + "</goods_type>";
                        sendStr += "<price_client>" + "0.00" + "</price_client>";
                        sendStr += "<userid_buy>" +  fd + "</userid_buy>";
                        sendStr += "</root>";
                        //userid为89的商品进入抢购出价页面
                        if(data_mp.get("userid").toString().equals("89")){
                            Intent it = new Intent(xj_GoodsDetailBuyActivity.this, xj_QiangGouPriceActivity.class);
                            it.putExtra("goodsId", goodsId);
                            it.putExtra("sendStr", sendStr);
                            startActivity(it);
                            break;
                        }
                        // A final copy is needed so the anonymous thread can read the request
                        // string.
                        final String params = sendStr;
                        pd = ProgressDialog.show(xj_GoodsDetailBuyActivity.this, "", "处理中...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //创建下单 预约商品
                                    String url = MyCommon.getDjmHost + "user/yuyueaddapp";
                                    String rv = MyCom.SendPost(url, params, "utf-8");
                                    Map data_mp_front = MyCommon.getMapForJson(rv);
                                    Object data_rv = data_mp_front.get("data");
                                    // Only a "data" value of "ok" opens xj_YuGouInfoActivity. Any
                                    // other reply just closes the dialog without a message.
                                    if (data_rv.toString().equals("ok")) {
                                        Intent it = new Intent(xj_GoodsDetailBuyActivity.this, xj_YuGouInfoActivity.class);
                                        startActivity(it);
                                    }
                                    pd.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pd.dismiss();
                                }
                            }
                        }).start();
                    }else{
                        // No stored FrontId sends the user to the login screen instead.
                        Intent it =new Intent(xj_GoodsDetailBuyActivity.this, xj_LoginActivity.class);
                        startActivity(it);
                    }
                    break;
            }
        }
    };
}
