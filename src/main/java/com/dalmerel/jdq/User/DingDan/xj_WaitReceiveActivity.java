/*
 * Lists the signed-in user's orders that are waiting to be received, grouped by seller, with
 * actions to confirm receipt or request a refund. onCreate takes the stored user id into fd and
 * either sends the user to login or starts run_one on a worker thread. run_one then hands the
 * parsed orders to Adapter_One through one_next on the UI thread. Each order row nests an
 * Adapter_Next over its goods. The last goods row shows the total, a receipt button and a refund
 * button. The receipt button confirms, sends a GET and reloads through run_one when the server
 * answers "ok"; the refund button opens xj_SQTuiKuanActivity with the order's id.
 */
package com.dalmerel.jdq.User.DingDan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.NoScrollListView;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_WaitReceiveActivity extends Activity {

    /**
     * User id read in onCreate. The list request and the receipt request send it as userid, so it
     * must be non-empty before either runs.
     */
    private String fd = "";
    /**
     * Shared by the initial load and the receipt action. Each action stores a new dialog here and
     * dismisses it on success, refusal or exception.
     */
    private ProgressDialog pd;
    /**
     * Bound to the UI thread at construction, so one_next and show_fail posted from worker threads
     * run there.
     */
    private Handler handler = new Handler();
    MyCommon MyCom = new MyCommon();
    private ListView lv_main;
    private Adapter_One adapter_one;
    private Map<String,Object> guidMapEdit = new HashMap<String, Object>();
    /**
     * Keyed by row position as a string, holding the Adapter_Next last built for that row.
     * Rebinding the row overwrites it.
     */
    private Map<String,Object> guidMapAdpt = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__wait_receive);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_main = (ListView) findViewById(R.id.lv_main);

        // "FrontId" in the private "FrontUser" preferences holds the user id. The default "" means
        // no signed-in user.
        SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
        if (!sp.equals(null)) {
            fd = sp.getString("FrontId", "");
        }
        // An empty id skips all requests: login opens and this screen closes.
        if (!fd.equals("")) {
            pd = ProgressDialog.show(xj_WaitReceiveActivity.this, "", "加载中...");
            new Thread(run_one).start();
        } else {
            Intent it = new Intent(xj_WaitReceiveActivity.this,xj_LoginActivity.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * Runs on a worker thread. It fetches the wait-receive list for fd, takes the reply's "data"
     * entry as a string and parses it into order maps. It builds the adapter here but posts
     * one_next to attach it on the UI thread. On any exception, including a reply without "data",
     * it prints the error and dismisses the progress dialog, leaving the current list unchanged.
     */
    private Runnable run_one = new Runnable() {
        @Override
        public void run() {
            try {
                String url = MyCommon.getDjmHost + "app/get_waitreceive_list?userid="+fd;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                Object data_rv  = MyCommon.getMapForJson(rv).get("data");
                List<Map<String,Object>> data = MyCommon.getlistForJson(data_rv.toString());
                adapter_one = new Adapter_One(xj_WaitReceiveActivity.this,data);
                handler.post(one_next);
                pd.dismiss();
            }catch (Exception e){
                e.printStackTrace();
                pd.dismiss();
            }
        }
    };

    private Runnable one_next = new Runnable() {
        @Override
        public void run() {
            // Swapping in a new adapter redraws all rows, which is how a reload after confirming
            // receipt shows the new state.
            lv_main.setAdapter(adapter_one);
        }
    };

    // A refused request is told on the UI thread.
    private Runnable show_fail = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(xj_WaitReceiveActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Adapter with one row per order: seller name, spacer and a nested goods list. A null list
     * gives zero rows.
     */
    public class Adapter_One extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String,Object>> mData;

        public Adapter_One(Context context, List<Map<String,Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Caches the row's views in its tag, so recycled rows reuse them instead of repeating
            // findViewById.
            class ViewHolder
            {
                public NoScrollListView ItemList;
                public TextView ItemText;
                public Button btn_edit;
                public View v_h10;
            }

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.activity_xj__wait_receive_lv_item, null);

                holder.ItemList = (NoScrollListView) convertView.findViewById(R.id.lv_item);
                holder.ItemText = (TextView) convertView.findViewById(R.id.tv_namedianpu);
                holder.v_h10 = convertView.findViewById(R.id.v_h10);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Hides the spacer only on the first row, leaving gaps between orders but none at the
            // top.
            if (position == 0) {
                holder.v_h10.setVisibility(View.GONE);
            } else {
                holder.v_h10.setVisibility(View.VISIBLE);
            }
            holder.ItemText.setText("卖家："+(String) mData.get(position).get("sellerName"));

            // "goods" is stringified and parsed into item maps on every bind. A missing value
            // throws a NullPointerException.
            Object data_goods = mData.get(position).get("goods");
            List<Map<String,Object>> mData2 = MyCommon.getlistForJson(data_goods.toString());
            final String SellUserId = (String) mData.get(position).get("selluserid");
            final String Id = (String) mData.get(position).get("id");
            // The receipt request sends id, and the refund screen receives id as its "id" extra.
            final String orderid = (String) mData.get(position).get("orderid");

            // Built anew on every bind, so a recycled row never keeps another order's goods or
            // ids.
            Adapter_Next adpt_next = new Adapter_Next(holder.ItemList,xj_WaitReceiveActivity.this,mData2,SellUserId,Id,orderid);

            guidMapAdpt.put(position+"", adpt_next);
            holder.ItemList.setAdapter(adpt_next);

            return convertView;
        }

    }

    /**
     * Per-order goods adapter. getView inflates its own rows, so the resource id 0 and the null
     * mappings given to super play no part in drawing.
     */
    public class Adapter_Next extends SimpleAdapter {

        public List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;
        private NoScrollListView listView;
        private String SellUserId;
        private String Id;
        private String orderid;

        public Adapter_Next(NoScrollListView listView, Context context, List<Map<String, Object>> data, String SellUserId, String Id, String orderid) {
            super(context, data, 0, null, null);
            this.data = data;
            this.SellUserId = SellUserId;
            this.Id = Id;
            this.orderid = orderid;
            this.listView = listView;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // There is no null guard here, unlike getItem, so data must be non-null.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Set at the start of every getView call to the holder of the row being bound.
         */
        ViewHold hold = null;

        class ViewHold {
            public TextView tv_title;
            public TextView tv_other;
            public ImageView iv_goods;
            public TextView tv_price;
            public TextView tv_number;
            public TextView tv_heji;
            public LinearLayout ll_bottom;
            public Button btn_shouhuo;
            public Button btn_sq_tuikuan;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_xj__wait_receive_lv_item_sub, null);
                hold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                hold.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
                hold.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
                hold.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                hold.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                hold.ll_bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
                hold.tv_heji = (TextView) convertView.findViewById(R.id.tv_heji);
                hold.btn_shouhuo = (Button) convertView.findViewById(R.id.btn_shouhuo);
                hold.btn_sq_tuikuan = (Button) convertView.findViewById(R.id.btn_sq_tuikuan);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            // A missing title, other or price key throws, because toString is called on it. number
            // and img are cast instead.
            hold.tv_title.setText(data.get(position).get("title").toString());
            hold.tv_other.setText(data.get(position).get("other").toString());

            ImageLoader.getInstance().displayImage((String) data.get(position).get("img"), hold.iv_goods,
                    ImageLoaderConfig.mHallIconLoaderOptions);

            hold.tv_number.setText("x" + (String) data.get(position).get("number"));
            hold.tv_price.setText("价格：" + data.get(position).get("price").toString());

            // only the last row of an order shows the total and the action buttons
            if (position == getCount() - 1) {
                hold.ll_bottom.setVisibility(View.VISIBLE);
                // The total covers every goods row of the order and is recomputed each time this
                // last row binds.
                hold.tv_heji.setText(get_heji());
                hold.btn_shouhuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first; nothing is sent unless the user confirms.
                        AlertDialog.Builder builder = new AlertDialog.Builder(xj_WaitReceiveActivity.this);
                        builder.setMessage("确认您收到货了吗？");

                        builder.setTitle("");

                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // On confirm, a worker thread sends a GET to cartqianshousave_app
                                // with the order's id and fd. If "data" is "ok", run_one refetches
                                // the list. Any other value posts show_fail.
                                pd = ProgressDialog.show(xj_WaitReceiveActivity.this, "", "处理中...");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            String url = MyCommon.getDjmHost + "user/cartqianshousave_app?id="+Id+"&userid="+fd;
                                            String rv = MyCom.sendGet_Str(url);
                                            Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                            if (data_rv.toString().equals("ok")) {
                                                pd.dismiss();
                                                // reload the order list
                                                new Thread(run_one).start();
                                            } else {
                                                pd.dismiss();
                                                handler.post(show_fail);
                                            }
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                            pd.dismiss();
                                        }
                                    }
                                }).start();
                            }
                        });

                        // Cancelling only closes the dialog, leaving the order as it is.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                    }
                });
                // Opens the refund screen directly, with no confirmation and no request made here.
                hold.btn_sq_tuikuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(xj_WaitReceiveActivity.this,xj_SQTuiKuanActivity.class);
                        it.putExtra("id",Id);
                        startActivity(it);
                    }
                });
            } else {
                // Recycled views that were once a last row would otherwise keep their total and
                // buttons visible.
                hold.ll_bottom.setVisibility(View.GONE);
            }

            return convertView;

        }


        /**
         * Sums number × price over this order's goods and returns Double.toString of the result
         * rounded to cents.
         * For example, (number "2", price "12.5") and (number "1", price "3") give "28.0". number
         * must parse as an int and price as a double, or a NumberFormatException is thrown out of
         * getView.
         */
        public String get_heji() {
            Double sum =0.0;
            for(int i =0;i<getCount();i++){
                double heji = sum;
                Double price = Double.valueOf(data.get(i).get("price").toString());

                sum = Integer.valueOf(data.get(i).get("number").toString())*price + heji;
            }

            // Rounds to cents, for example 12.345 × 100 = 1234.5 rounds to 1235, and 1235 / 100.0
            // = 12.35.
            return String.valueOf(Math.round(sum * 100) / 100.0);
        }

        /**
         * Redraws this order's goods from the current data, keeping the same adapter.
         */
        public void update(){
            this.notifyDataSetChanged();
        }




    }





}
