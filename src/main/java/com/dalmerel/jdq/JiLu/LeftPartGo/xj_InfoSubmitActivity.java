/*
 * Shows an order confirmation screen: it loads the user's default delivery address, fetches the
 * products to buy grouped by seller, and shows them in a two-level list with per-seller shipping,
 * notes and subtotals. It then computes the item count and amount payable, optionally reduced by
 * points, and posts the order as XML. Loading runs as a chain: onCreate starts run_areaid on a
 * worker thread, which fills the address fields and starts run_one, which posts one_next to the
 * main thread to bind the views and call calc_money. The broadcasts "dizhi_select_ok" and
 * "yunfei_select_ok" reload the address and product list, or change one seller's shipping choice.
 * yunfeiMap, liuyanMap and guidMapAdpt are keyed by section index as a string and shared by both
 * adapters, calc_money and the submit handler.
 */
package com.dalmerel.jdq.JiLu.LeftPartGo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.xj_AM;
import com.dalmerel.jdq.NoScrollListView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields written by worker threads and read on the main thread; the text
 * views tv_jifen_all and tv_jifen_money also serve as stored values for the points deduction and
 * the submitted points.
 */
public class xj_InfoSubmitActivity extends Activity {

    /**
     * User id read from the "FrontUser" preferences; it is appended to every server URL, and while
     * it is empty nothing is loaded.
     */
    private String fd = "";
    /**
     * Whether the points deduction is applied; toggled by btn_jifen and read by calc_money and the
     * submit handler.
     */
    private boolean userJiFen = false;

    private String dz_sjr; //收货人
    private String dz_dz; //收货地址
    /**
     * Address guid; submit refuses to proceed until run_areaid or update_dizhi has set it.
     */
    private String dz_guid; //收货的guid
    /**
     * Area id of the chosen address; run_one sends it when fetching products, and it is passed on
     * when changing shipping.
     */
    private String dz_areaid;
    /**
     * Available points and their money rate, kept as server strings and parsed with Double.valueOf
     * whenever they are used.
     */
    private String jifen;
    private String jifen_rate;
    /**
     * Section index string, e.g. "0", maps to that seller's shipping map with "type" and "money";
     * Adapter_One.getView fills it and update_yunfei replaces entries.
     */
    public Map<String, Object> yunfeiMap = new HashMap<String, Object>();//存储每个列表的运费信息map
    /**
     * Section index string maps to the buyer's note for that seller; it is set to "" when a
     * section is bound and updated as the note text changes.
     */
    public Map<String,Object> liuyanMap = new HashMap<String,Object>();
    private TextView tv_sjr, tv_dizhi;
    private ListView lv_main;
    private Adapter_One adapter_one;
    /**
     * One entry per seller, each holding "sellerName", "selluserid", "goods" and "yunfei" JSON; it
     * stays null until run_one succeeds, and calc_money and submit return early on null.
     */
    List<Map<String, Object>> data;
    private TextView tv_jifen_all,tv_jifen_money,tv_all_jian,tv_all_money;
    private Button btn_jifen,btn_tijiao;
    private ProgressDialog pd;
    private Handler handler = new Handler();
    MyCommon MyCom = new MyCommon();

    private Map<String, Object> guidMapEdit = new HashMap<>();//用来保存 控件的值
    /**
     * Section index string maps to that section's Adapter_Next, so that update_yunfei can refresh
     * the right inner list.
     */
    private Map<String,Object> guidMapAdpt = new HashMap<>();//用来定义 控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__info_submit);



        xj_AM.getScreenManager().pushActivity(xj_InfoSubmitActivity.this);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The user id must be known before the load below, because run_areaid and run_one put it
        // into their URLs.
        SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
        if (!sp.equals(null)) {
            fd = sp.getString("FrontId", "");
        }


        RelativeLayout rl_top_position = (RelativeLayout) findViewById(R.id.rl_top_position);
        rl_top_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(xj_InfoSubmitActivity.this, xj_ChangeSHDZActivity.class);
                startActivity(it);
            }
        });
        tv_sjr = (TextView) findViewById(R.id.tv_sjr);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        lv_main = (ListView) findViewById(R.id.lv_main);//查看详情订单列表
        tv_jifen_all = (TextView) findViewById(R.id.tv_jifen_all);//积分计算
        tv_jifen_money = (TextView) findViewById(R.id.tv_jifen_money);
        tv_all_jian = (TextView) findViewById(R.id.tv_all_jian);//支付计算
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);

        btn_jifen = (Button) findViewById(R.id.btn_jifen);
        btn_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Flips the points flag and its checkbox image; calc_money then adds or removes the
               // deduction, so the total shown always follows the flag.
               if(userJiFen == false){
                   btn_jifen.setBackgroundResource(R.drawable.selected);
                   userJiFen = true;
               }else{
                   btn_jifen.setBackgroundResource(R.drawable.unselected);
                   userJiFen = false;
               }

                calc_money();
            }
        });
        btn_tijiao = (Button) findViewById(R.id.btn_tijiao);//确认提交



        btn_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收货地址
                if(dz_guid == null || dz_guid.equals("")){
                    Toast.makeText(xj_InfoSubmitActivity.this, "填写收货地址！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // data is null when the product load failed or has not finished, so there is
                // nothing to submit.
                if(data == null){
                    return;
                }
                //实付款
                String sfk = tv_all_money.getText().toString();

                //运费信息和留言
                String xmlstr = "<root>";
                // Builds one item element per seller section in list order, so liuyanMap and
                // yunfeiMap must have an entry for each index from 0 to data.size()-1.
                for(int i=0;i<data.size();i++){
                    String selluserid = data.get(i).get("selluserid").toString();
                    String beizhu = liuyanMap.get(""+i).toString();
                    String type = ((Map) yunfeiMap.get("" + i)).get("type").toString();
                    String money = ((Map) yunfeiMap.get("" + i)).get("money").toString();
                    xmlstr += "<item selluserid = \""+selluserid+"\" beizhu=\""+beizhu+"\" kuaidi_type=\""+type+"\" kuaidi_money=\""+money+"\"/>"
                    ;
                }
                xmlstr += "</root>";


                //积分
                String jifen = "0";
                // Points are sent as "0" unless the deduction is on; then the possibly capped
                // count shown by calc_money is sent.
                if(userJiFen == true){
                   jifen = tv_jifen_all.getText().toString();
                }


                //拼xml
                String sendStr = "<root>";
                // Each value, including the inner item XML, is wrapped in CDATA, so the inner
                // markup travels as text inside the outer root.
                sendStr += "<guid><![CDATA[" + dz_guid + "]]></guid>";
                sendStr += "<shifukuan><![CDATA[" + sfk + "]]></shifukuan>";
                sendStr += "<xmlstr><![CDATA[" + xmlstr + "]]></xmlstr>";
                sendStr += "<jifen><![CDATA[" + jifen + "]]></jifen>";
                sendStr += "</root>";
                Log.e("str", sendStr);
                final String params = sendStr;
                pd = ProgressDialog.show(xj_InfoSubmitActivity.this, "", "处理中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a worker thread; the reply is JSON whose "data" must equal
                            // "ok", and only then is "oidstr" read and passed to the payment
                            // screen.
                            String rv = MyCom.SendPost(MyCommon.getDjmHost + "ajax/order_submit_app?userid=" + fd, params, "utf-8");
                            Log.e("rv", MyCommon.getDjmHost + "ajax/order_submit_app?userid=" + fd);
                            Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                            Object data_rv = map_rv.get("data");
                            if(data_rv.toString().equals("ok")){
                                String oidstr = map_rv.get("oidstr").toString();
                                Intent it = new Intent(xj_InfoSubmitActivity.this,xj_FuKuanGoActivity.class);
                                it.putExtra("oidstr",oidstr);
                                startActivity(it);

                                // 发送广播关闭提交页面
                                Intent mIntent = new Intent("submit_ok");
                                // Tells listeners registered for "submit_ok" that the order was
                                // placed.
                                sendBroadcast(mIntent);
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    }
                }).start();

            }
        });


        // Without a user id nothing loads, so data stays null and submitting does nothing.
        if (!fd.equals("")) {
            pd = ProgressDialog.show(this, "", "加载中...");
            new Thread(run_areaid).start();

        }


    //注册几个广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("dizhi_select_ok");
        myIntentFilter.addAction("yunfei_select_ok");
        // Both actions go to mBroadcastReceiver; this registration is undone in onDestroy.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    //声明广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both handlers run on the main thread, because the receiver was registered without a
            // handler.
            if (action.equals("dizhi_select_ok")) {
                //修改收货地址
                update_dizhi();
            }

            if(action.equals("yunfei_select_ok")){
                update_yunfei();
            }
        }
    };


    /**
     * Reads the chosen address guid from the "dizhiInfo" preferences, fetches that address on a
     * worker thread, and fills the same fields as run_areaid.
     */
    protected void update_dizhi() {
        SharedPreferences sp = getSharedPreferences("dizhiInfo", MODE_PRIVATE);
        final String guid = sp.getString("dizhiGuid", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = MyCommon.getDjmHost + "app/get_dizhi_select?userid=" + fd + "&guid=" + guid;
                    InputStream ins = MyCom.requestData(url);
                    String rv = MyCom.inputstreamToString(ins);
                    Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                    Object data_rv = map_rv.get("data");
                    Map<String, Object> data_obj = MyCommon.getMapForJson(data_rv.toString());
                    dz_sjr = data_obj.get("shoujianren").toString();
                    dz_dz = data_obj.get("dizhi").toString();
                    dz_guid = data_obj.get("guid").toString();
                    dz_areaid = data_obj.get("areaid").toString();
                    // The product list is reloaded with the new area id, since per-seller shipping
                    // comes back from run_one; a failure here leaves the old address and list in
                    // place.
                    new Thread(run_one).start();//嵌套提到清单页
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Applies a shipping choice read from the "yunfeiInfo" preferences to one seller section;
     * "section" must be an index already stored in guidMapAdpt, so that the adapter lookup finds
     * it.
     */
    protected void update_yunfei() {
        SharedPreferences sp = getSharedPreferences("yunfeiInfo", MODE_PRIVATE);
        String yf_type = sp.getString("yunfeiType", "");
        String yf_money = sp.getString("yunfeiMoney", "");
        String section = sp.getString("section","");


        //1. 更改运费map
        HashMap<String,String> mp = new HashMap<>();
        mp.put("type",yf_type);
        mp.put("money",yf_money);
        // Replaces the section's shipping map, which calc_money and the submit handler read by
        // this same key.
        yunfeiMap.put(section,mp);
        //2.更新适配器
        Adapter_Next tmp = (Adapter_Next)guidMapAdpt.get(""+section);
        // Rebinds the inner list so its last row shows the new shipping label, then recomputes the
        // total with the new cost.
        tmp.update();
        calc_money();

    }
    /**
     * Inner list of one seller's goods; it overrides getView, getCount and getItem, so the
     * SimpleAdapter mappings are never used.
     */
    public class Adapter_Next extends SimpleAdapter{
        private String SellUserId;
        private LayoutInflater inflater;
        private Integer pos;
        public List<? extends Map<String, ?>> data;
        private NoScrollListView listView;
        public Adapter_Next(final NoScrollListView listView, final Context context, List<Map<String, Object>> data, final Integer pos, String SellUserId) {
            // Resource 0 and null from/to are passed because the superclass never inflates rows
            // here.
            super(context, data, 0, null, null);
            this.data = data;
            this.pos = pos;
            this.SellUserId = SellUserId;
            this.listView = listView;
            this.inflater = LayoutInflater.from(context);

        }

        /**
         * One holder field shared by all rows of this adapter; getView reassigns it on every call
         * before using it.
         */
        ViewHold hold = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a watcher whose note is saved under this adapter's section index pos,
            // so every row of the section writes to the same liuyanMap key.
            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_xj__info_submit_lv_item_sub, null);//注意这个布局对第一层没用

                hold.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                hold.tv_other = (TextView)convertView.findViewById(R.id.tv_other);
                hold.iv_goods = (ImageView)convertView.findViewById(R.id.iv_goods);
                hold.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
                hold.tv_number = (TextView)convertView.findViewById(R.id.tv_number);
                hold.ll_bottom = (LinearLayout)convertView.findViewById(R.id.ll_bottom);
                hold.tv_heji_number = (TextView)convertView.findViewById(R.id.tv_heji_number);
                hold.tv_heji = (TextView)convertView.findViewById(R.id.tv_heji);
                hold.tv_kuaidi_fei = (TextView)convertView.findViewById(R.id.tv_kuaidi_fei);
                hold.rl_yunfei = (RelativeLayout)convertView.findViewById(R.id.rl_yunfei);
                hold.et_liuyan = (EditText)convertView.findViewById(R.id.et_liuyan);
                hold.et_liuyan.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(Editable s) { liuyanMap.put("" + pos, s.toString()); }
                });
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            //上部分
            hold.tv_title.setText(data.get(position).get("title").toString());
            hold.tv_other.setText(data.get(position).get("other").toString());
            ImageLoader.getInstance().displayImage((String) data.get(position).get("img"), hold.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);
            hold.tv_number.setText("x"+(String)data.get(position).get("number"));
            hold.tv_price.setText("价格："+data.get(position).get("price").toString());

            //底部分
            if(position == getCount()-1){
                // Only the last goods row of a seller shows the footer with shipping, note and
                // subtotals; the other rows hide it.
                hold.ll_bottom.setVisibility(View.VISIBLE);

                //运费部分
                String yf_type = MyCommon.getMapForJson(yunfeiMap.get("" +pos).toString()).get("type").toString();
                String yf_money = MyCommon.getMapForJson(yunfeiMap.get("" + pos).toString()).get("money").toString();
                // Maps the shipping type to a label, e.g. "EXPRESS" with money "10" gives "快递：10";
                // any other type leaves the label empty.
                String yunfei_str = "";
                if(yf_type.equals("EXPRESS")){
                    yunfei_str = "快递："+yf_money;
                }
                if(yf_type.equals("EMS")){
                    yunfei_str = "EMS："+yf_money;
                }
                if(yf_type.equals("POST")){
                    yunfei_str = "平邮："+yf_money;
                }
                hold.tv_kuaidi_fei.setText(yunfei_str);
                // Opens the shipping chooser with this seller's id, the current area id and the
                // section index, which update_yunfei later reads back from preferences.
                hold.rl_yunfei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent it = new Intent(xj_InfoSubmitActivity.this,xj_ChangeKDActivity.class);
                        it.putExtra("selluserid", SellUserId);
                        it.putExtra("areaid", dz_areaid);
                        it.putExtra("section", "" + String.valueOf(pos));
                        startActivity(it);
                    }
                });
                // Restores the stored note when the footer is rebound, for example after
                // update_yunfei refreshes the list.
                hold.et_liuyan.setText(liuyanMap.get(""+pos).toString());// 一定要用""保证不出错
                hold.tv_heji_number.setText(get_heji_number());
                hold.tv_heji.setText(get_heji());


            }else
            {
                hold.ll_bottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return (data == null) ? null : data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Adds up "number" over the section's goods, e.g. counts 1 and 3 give "4".
         */
        public String get_heji_number(){
            Integer total = 0;
            for (int i = 0; i < getCount(); i++) {
                total = total + Integer.valueOf(data.get(i).get("number").toString());
            }
            return total.toString();
        }

        /**
         * Adds up number times price, e.g. 2 at 12.5 and 1 at 5 give 30.0, returned as "30.0" by
         * Double.toString.
         */
        public String get_heji(){
            Double total = 0.00;
            for (int i = 0; i < getCount(); i++) {
                total = total + Integer.valueOf(data.get(i).get("number").toString()) * Double.valueOf(data.get(i).get("price").toString());
            }
            return total.toString();
        }

        //动态修改运费后用于变化控件
        public void update(){
            // Used by update_yunfei to redraw the footer with the new shipping.
            notifyDataSetChanged();
        }



        class ViewHold {
            public TextView tv_title;
            public TextView tv_other;
            public TextView tv_price;
            public TextView tv_number;
            public TextView tv_kuaidi_fei;
            public TextView tv_heji_number;
            public TextView tv_heji;
            public EditText et_liuyan;
            public RelativeLayout rl_yunfei;
            public ImageView iv_goods;
            public LinearLayout ll_bottom;
        }

    }





    /**
     * Outer list with one row per seller; each row holds a NoScrollListView with that seller's
     * goods.
     */
    public class Adapter_One extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;
        public Adapter_One(Context context,
                                 List<Map<String, Object>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return (mData == null) ? null : mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binding a row also writes shared state: the section's shipping, an empty note and its
         * Adapter_Next are stored under the row index.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                public NoScrollListView ItemList;
                public TextView ItemText;
                public Button btn_edit;
                public View v_h10;
            }
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_xj__info_submit_lv_item, null);

                holder.ItemList = (NoScrollListView) convertView.findViewById(R.id.lv_item);
                holder.ItemText = (TextView) convertView.findViewById(R.id.tv_namedianpu);
                holder.v_h10 = (View) convertView.findViewById(R.id.v_h10);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The seller name is read as a String, while "goods" and "yunfei" are JSON text parsed
            // with MyCommon.
            holder.ItemText.setText("卖家：" + (String) mData.get(position)
                    .get("sellerName"));
            Object data_goods = mData.get(position)
                    .get("goods");
            List<Map<String, Object>> mData2 = MyCommon.getlistForJson(data_goods.toString());

                String SellUserId = (String) mData.get(position)
                        .get("selluserid");
                Object data_yunfei = mData.get(position)
                        .get("yunfei");
                // Each time this row is bound, its stored shipping and note are reset to the
                // server values, replacing choices made earlier.
                yunfeiMap.put("" + position, MyCommon.getMapForJson(data_yunfei.toString()));
                liuyanMap.put(""+position, "");
                // A new inner adapter is created on each bind, and guidMapAdpt always holds the
                // latest one for update_yunfei.
                Adapter_Next adpt_next = new Adapter_Next(holder.ItemList, xj_InfoSubmitActivity.this, mData2, position, SellUserId);
                guidMapAdpt.put("" + position, adpt_next);
                holder.ItemList.setAdapter(adpt_next);







            return convertView;
        }
    }


    /**
     * Fetches the user's default address on a worker thread, then chains to run_one so that the
     * product request can include the area id.
     */
    private Runnable run_areaid = new Runnable() {
        @Override
        public void run() {
            try {
                String url = MyCommon.getDjmHost + "app/get_dizhi_default?userid="+fd;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                Object data_rv = map_rv.get("data");
                Map<String, Object> data_obj = MyCommon.getMapForJson(data_rv.toString());
                dz_sjr = data_obj.get("shoujianren").toString();
                dz_dz = data_obj.get("dizhi").toString();
                dz_guid = data_obj.get("guid").toString();
                dz_areaid = data_obj.get("areaid").toString();
                new Thread(run_one).start();//嵌套提到清单页
            } catch (Exception e) {
                e.printStackTrace();
                // On failure run_one is not started, so the dialog is closed here and data stays
                // null.
                pd.dismiss();
            }
        }
    };

    /**
     * Fetches the sections plus the available points and rate for the user and area, builds
     * Adapter_One off the main thread, and posts one_next to bind it.
     */
    private Runnable run_one = new Runnable() {
        @Override
        public void run() {
            try {
                String url = MyCommon.getDjmHost + "app/get_submit_product?userid="+fd+"&areaid="+dz_areaid;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
                Object data_rv = map_rv.get("data");
                jifen = map_rv.get("jifen").toString();
                jifen_rate = map_rv.get("jifen_rate").toString();
                // Assigning data here lets calc_money and submit work; it is done before one_next
                // is posted.
                data = MyCommon.getlistForJson(data_rv.toString());
                adapter_one = new Adapter_One(xj_InfoSubmitActivity.this, data);
                handler.post(one_next);
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }
    };


    /**
     * Runs on the main thread via handler and shows the address, the points and their money value,
     * then the list.
     */
    private  Runnable one_next = new Runnable() {
        @Override
        public void run() {
                tv_sjr.setText(dz_sjr);
                tv_dizhi.setText(dz_dz);
            tv_jifen_all.setText(jifen);
            // Money value of all points, e.g. 500 points at rate 0.01 gives 5.0.
            tv_jifen_money.setText(""+Double.valueOf(jifen_rate)*Double.valueOf(jifen));
                lv_main.setAdapter(adapter_one);

            //修改一级列表的长度
            ListAdapter listAdapter = lv_main.getAdapter();
            // Calls getView on each section to measure it, which also fills yunfeiMap and
            // liuyanMap for every index before calc_money runs below.
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lv_main);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_main.getLayoutParams();
            // Sets a fixed height so the whole list shows at once, e.g. three 200px rows with 2px
            // dividers give 600 + 2 × 2 = 604.
            params.height = totalHeight + (lv_main.getDividerHeight() * (listAdapter.getCount() - 1));
            lv_main.setLayoutParams(params);

            //计算钱 (运费在上面 getView 时才放进 yunfeiMap)
            calc_money();
        }
    };



    /**
     * Recomputes the item count and the amount payable from data, yunfeiMap and the points state,
     * and writes them to tv_all_jian and tv_all_money.
     */
    private void calc_money() {
        if (data == null) {
            return;
        }
        Integer all_items = 0;
        Double all_money = 0.00;

        // Goods are parsed again from each section's "goods" JSON, so the sum depends only on data
        // and not on the adapters.
        int sections = data.size();
        for(int i = 0;i<sections;i++){
          Object data_goods = data.get(i)
                    .get("goods");
            List<Map<String, Object>> mData2 = MyCommon.getlistForJson(data_goods.toString());
            for(int j=0;j<mData2.size();j++){
                Double item_price = Double.valueOf(mData2.get(j).get("price").toString());
                Integer item_num = Integer.valueOf(mData2.get(j).get("number").toString());
                all_money += item_price*item_num;
                all_items += item_num;
            }
        }

        //算运费
        for(int i=0;i<yunfeiMap.size();i++){
            // Reads shipping under keys "0" up to size-1, so the keys must be consecutive section
            // indexes.
            String money = ((Map) yunfeiMap.get("" + i)).get("money").toString();
            all_money += Double.valueOf(money);
        }

        //计算积分
      if(all_money*0.1 < Double.valueOf(jifen)*Double.valueOf(jifen_rate)) {
          // Caps the deduction at 10% of goods plus shipping, e.g. total 200 with 500 points at
          // 0.1 (worth 50) shows (int)(20 / 0.1) = 200 points worth 20.0.
          tv_jifen_all.setText("" + (int)((all_money * 0.1 / Double.valueOf(jifen_rate))));
          tv_jifen_money.setText("" + all_money*0.1);
      }

        // The deduction is the value shown in tv_jifen_money, e.g. 200 - 20.0 leaves 180.0
        // payable.
        if(userJiFen == true){
            all_money -= Double.valueOf(tv_jifen_money.getText().toString());
        }

        tv_all_jian.setText(""+ all_items);
        tv_all_money.setText(""+ all_money);
    }


}
