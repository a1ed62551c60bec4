/*
 * A fragment that loads the signed-in user's records still waiting on a price from the server and
 * shows them as a list of seller groups, each with its own inner list of goods. The user id comes
 * from the "FrontUser" preferences under "FrontId". Loads start when the view is created, on a
 * swipe refresh, on a "JiLuRight_XiuGai" broadcast, or on return from the price update screen.
 * Each load runs off the main thread, and one_next then sets the new adapter on the main thread.
 * The two adapters share guidMapEdit, which holds the quantities being edited, and guidMapAdpt,
 * which lets a group's 编辑/完成 button reach that group's inner adapter.
 */
package com.dalmerel.jdq.JiLu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.NoScrollListView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_JiLuRightFragment extends Fragment {
    private Adapter_One adapter_one;
    private ListView lv_main;
    private ProgressDialog pd;
    /**
     * The user id from the last preferences read; it is empty when no user is stored, and run_one
     * and the delete request both read it.
     */
    private String fd = "";
    /**
     * Created with the fragment, so runnables posted to it run on the main thread, where list
     * views and toasts must be touched.
     */
    private Handler handler = new Handler();
    MyCommon MyCom = MyCommon.sharedInstance();
    /**
     * Maps a goods guid to a map holding its edited "number" as text. A guid being present is what
     * puts a goods row into edit layout, so the map is shared by all groups and is not cleared
     * when the list reloads.
     */
    private Map<String, Object> guidMapEdit = new HashMap<String, Object>();
    /**
     * Maps an outer row position, as text such as "0", to the inner adapter last built for that
     * row.
     */
    private Map<String, Object> guidMapAdpt = new HashMap<String, Object>();

    /**
     * Runs the broadcast's reload on the main thread, and from there starts a background fetch or
     * clears the list.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String tag = data.getString("tag");
            switch (tag) {
                case "JiLuRight_XiuGai":
                    SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                    fd = "";
                    if (!sp.equals(null)) {
                        fd = sp.getString("FrontId", "");
                    }
                    // With a stored user the list is fetched again on a worker thread. Without one
                    // the adapter is removed, so a signed-out user sees an empty list.
                    if (!fd.equals("")) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // This inner fd reads the preferences again on the worker
                                    // thread and hides the field, so this request does not use the
                                    // field's value.
                                    String fd = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE).getString("FrontId", "");
                                    String url = MyCommon.getDjmHost + "app/get_jilu_price_wait?userid=" + fd;
                                    InputStream ins = MyCom.requestData(url);
                                    String rv = MyCom.inputstreamToString(ins);
                                    Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                    List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
                                    adapter_one = new Adapter_One(getActivity(), data);
                                    // The adapter is built on the worker thread, but it is
                                    // attached only through one_next on the main thread.
                                    handler.post(one_next);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        Log.e("77", "88");
                    } else {
                        lv_main.setAdapter(null);
                        Log.e("777", "888");
                    }
                    break;
            }

        }

        ;

    };
    /**
     * Hands the broadcast to myHandler as a message tagged "JiLuRight_XiuGai" instead of doing the
     * work in onReceive.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JiLuRight_XiuGai")) {
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("tag", "JiLuRight_XiuGai");
                message.setData(data);
                myHandler.sendMessage(message);
            }
        }
    };

    public xj_JiLuRightFragment() {
        // Required empty public constructor
    }

    /**
     * Unregisters the receiver that onCreateView registered on the same activity.
     */
    @Override
    public void onDestroy() {
        // 取消注册广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("jilu_right", "jilu_right");
        // The receiver is registered each time the view is created and stays registered until
        // onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("JiLuRight_XiuGai");
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

        View view = inflater.inflate(
                R.layout.fragment_xj__ji_lu_right, container, false);
        lv_main = (ListView) view.findViewById(R.id.lv_main);

        SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
        if (!sp.equals(null)) {
            fd = sp.getString("FrontId", "");
        }
        // The first load shows a progress dialog only when a user id exists; run_one dismisses
        // that dialog.
        if (!fd.equals("")) {
            pd = ProgressDialog.show(getActivity(), "", "加载中...");
            new Thread(run_one).start();
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        //设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Reads the user id again so that a sign-in or sign-out since the view was created is
        // picked up by the refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                if (!sp.equals(null)) {
                    fd = sp.getString("FrontId", "");
                }
                if (!fd.equals("")) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The worker waits five seconds before it sends the request, so
                                // each pull keeps the spinner up for at least that long.
                                Thread.sleep(5000);
                                String url = MyCommon.getDjmHost + "app/get_jilu_price_wait?userid=" + fd;
                                InputStream ins = MyCom.requestData(url);
                                String rv = MyCom.inputstreamToString(ins);
                                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
                                adapter_one = new Adapter_One(getActivity(), data);
                                handler.post(one_next);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This is reached after both success and failure, so the refresh
                            // indicator is always stopped, on the main thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }).start();
                } else {
                    // With no user nothing is fetched, so the spinner is stopped at once.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //当在Activity中显示Fragment时候调用
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Request code 0 is the code the 修改 button uses to open the price update screen. Any result
     * code reloads the list behind a new progress dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 根据上面发送过去的请求吗来区别
        switch (requestCode) {
            case 0:
                pd = ProgressDialog.show(getActivity(), "", "加载中...");
                new Thread(run_one).start();
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the waiting records for the current fd, parses the JSON "data" value into a list of
     * group maps, and posts one_next to show them. pd must already hold a shown dialog, because it
     * is dismissed both on success and on failure.
     */
    private Runnable run_one = new Runnable() {
        public void run() {
            try {
                String url = MyCommon.getDjmHost + "app/get_jilu_price_wait?userid=" + fd;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
                adapter_one = new Adapter_One(getActivity(), data);
                handler.post(one_next);

                // Dismissal follows the post, so the dialog can close before or after the adapter
                // is set.
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }
    };

    /**
     * Posted through handler so the ListView adapter is set on the main thread.
     */
    private Runnable one_next = new Runnable() {
        public void run() {
            lv_main.setAdapter(adapter_one);
        }
    };

    /**
     * Posted when the quantity update request does not return "ok" or throws.
     */
    private Runnable edit_fail = new Runnable() {
        public void run() {
            Toast.makeText(getActivity(), "修改失败！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Binds one group's goods rows. It reads the fields "guid", "number", "title", "other", "img",
     * "price_client", "tag_qianggou" and "priceyuyue", and it reads and writes the fragment's
     * guidMapEdit.
     */
    public class Adapter_Next extends SimpleAdapter {
        /**
         * Holder field of the adapter, overwritten on every getView call rather than kept for each
         * row.
         */
        ViewHold hold = null;
        public List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;
        private NoScrollListView listView;
        private String SellUserId;
        private String Id;

        public Adapter_Next(NoScrollListView listView, Context context,
                            List<Map<String, Object>> data, String SellUserId, String Id) {
            // This class's own getView inflates and fills each row, so the zero layout and null
            // mappings given to SimpleAdapter are not used by it.
            super(context, data, 0, null, null);
            this.data = data;
            this.SellUserId = SellUserId;
            this.Id = Id;
            this.listView = listView;
            // 创建视图容器并设置上下文
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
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

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // A new row is inflated and its views are cached in the tag. A reused row takes its
            // cached views from the tag instead.
            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(
                        R.layout.fragment_xj__ji_lu_right_lv_item_sub, null);

                hold.rl_one = (RelativeLayout) convertView
                        .findViewById(R.id.rl_one);
                hold.rl_two = (RelativeLayout) convertView
                        .findViewById(R.id.rl_two);

                hold.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                hold.tv_other = (TextView) convertView
                        .findViewById(R.id.tv_other);
                hold.iv_goods = (ImageView) convertView
                        .findViewById(R.id.iv_goods);
                hold.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                hold.tv_number = (TextView) convertView
                        .findViewById(R.id.tv_number);
                hold.tv_waitprice = (TextView) convertView
                        .findViewById(R.id.tv_waitprice);
                hold.btn_xg = (Button) convertView.findViewById(R.id.btn_xg);
                hold.et_number = (EditText) convertView
                        .findViewById(R.id.et_number);
                hold.btn_del = (Button) convertView.findViewById(R.id.btn_del);
                hold.btn_jian = (Button) convertView
                        .findViewById(R.id.btn_jian);
                hold.btn_jia = (Button) convertView.findViewById(R.id.btn_jia);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            // With no key listener the quantity field cannot be typed into; it changes only
            // through the minus and plus buttons.
            hold.et_number.setKeyListener(null);
            // An edited quantity in guidMapEdit takes priority over the server's quantity; for
            // example, server "3" and edit "5" shows 5.
            if (guidMapEdit.get(data.get(position).get("guid").toString()) != null) {
                hold.et_number.setText(((Map) guidMapEdit.get(data.get(position).get("guid").toString())).get("number").toString());
            } else {
                hold.et_number.setText(data.get(position).get("number").toString());
            }
            hold.tv_title.setText(data.get(position).get("title").toString());
            hold.tv_other.setText(data.get(position).get("other").toString());
            // The "img" value is passed as the image URI, and it is loaded with the shared hall
            // icon options.
            ImageLoader.getInstance().displayImage(
                    (String) data.get(position).get("img"), hold.iv_goods,
                    ImageLoaderConfig.mHallIconLoaderOptions);

            // SellUserId is compared as text. Only "89" shows the client's bid and the waiting
            // status; every other value shows the waiting-for-price texts. 修改 only on a rejected
            // bid: a reused row may hold it from another one.
            hold.btn_xg.setVisibility(View.GONE);
            if (SellUserId.equals("89")) {
                // 未协商
                hold.tv_price.setText("您出价：" + (String) data.get(position).get("price_client"));
                hold.tv_waitprice.setText("等待同意");
                //判断是否被拒绝
                if (data.get(position).get("tag_qianggou").toString().equals("buohui")) {
                    hold.tv_waitprice.setText("已被拒绝");
                    // 显示修改按钮
                    hold.btn_xg.setVisibility(View.VISIBLE);
                }
            } else {
                // 协商中
                hold.tv_price.setText("等待释放价格");
                hold.tv_waitprice.setText("等待价格");
            }
            // The "x" label always shows the server quantity, even while an edited quantity is in
            // the field above it.
            hold.tv_number.setText("x" + (String) data.get(position).get("number"));//data数量


            // Listeners are set again on every bind, because a reused row must act on its current
            // position.
            hold.btn_xg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 携带参数
                    Bundle bd = new Bundle();
                    bd.putString("id", Id);
                    bd.putString("guid",
                            (String) data.get(position).get("guid"));
                    bd.putString("img",
                            (String) data.get(position).get("img"));
                    bd.putString("number",
                            (String) data.get(position).get("number"));
                    bd.putString("title",
                            (String) data.get(position).get("title"));
                    bd.putString("other",
                            (String) data.get(position).get("other"));
                    bd.putString("priceyuyue",
                            (String) data.get(position).get("priceyuyue"));
                    Intent it = new Intent(getActivity(),
                            xj_JiLuUpdatePriceActivity.class);
                    it.putExtra("bd", bd);
                    // Request code 0 sends the return to onActivityResult, which reloads the list.
                    startActivityForResult(it, 0);
                }
            });
            // Decreases the quantity by one and keeps it at 1 or more. A shown "3" stores "2", and
            // a shown "1" changes nothing.
            hold.btn_jian.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A fresh row is built for this position to read the quantity it would show,
                    // which is the edited value when one exists and the server value otherwise.
                    View fv = getView(position, null, null);
                    EditText et_n = (EditText) fv.findViewById(R.id.et_number);
                    String number = et_n.getText().toString();
                    // The text must parse as an int; otherwise Integer.parseInt throws
                    // NumberFormatException inside the click.
                    if (Integer.parseInt(number) > 1) {
                        String guid = (String) data.get(position).get("guid");
                        Map<String, Object> obj = new HashMap<>();
                        obj.put("number", "" + (Integer.parseInt(number) - 1));
                        guidMapEdit.put(guid, obj);
                        update();
                    }

                }
            });
            // Increases the quantity by one with no upper limit, so "4" becomes "5". Storing the
            // guid in guidMapEdit also switches the row to edit layout.
            hold.btn_jia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View fv = getView(position, null, null);
                    EditText et_n = (EditText) fv.findViewById(R.id.et_number);
                    String number = et_n.getText().toString();
                    String guid = (String) data.get(position).get("guid");
                    Map<String, Object> obj = new HashMap<>();
                    obj.put("number", "" + (Integer.parseInt(number) + 1));
                    guidMapEdit.put(guid, obj);
                    update();

                }
            });
            // Deletes one goods item after the user confirms, using the group id Id together with
            // the item's guid.
            hold.btn_del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final String guidt = (String) data.get(position).get("guid");
                    AlertDialog.Builder builder = new AlertDialog.Builder(xj_JiLuRightFragment.this.getActivity());
                    builder.setMessage("确认删除吗？");
                    builder.setTitle("");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    pd = ProgressDialog.show(getActivity(), "",
                                            "处理中...");

                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The query carries guidt, the group id and the
                                                // current fd as plain values in a GET request.
                                                String url = MyCommon.getDjmHost + "ajax/yuyue_del?guid=" + guidt + "&id=" + Id + "&userid=" + fd;
                                                String rv = MyCom.sendGet_Str(url);
                                                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                                pd.dismiss();
                                                // Only a "data" value of "ok" triggers a reload. Any
                                                // other reply leaves the list as it is, with no
                                                // message.
                                                if (data_rv.toString().equals("ok")) {
                                                    new Thread(run_one).start();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                pd.dismiss();
                                            }
                                        }
                                    }).start();
                                }
                            });

                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });

            // Rows whose guid is in guidMapEdit show rl_two, the edit layout; all other rows show
            // rl_one.
            String guid = (String) data.get(position).get("guid");
            if (guidMapEdit.containsKey(guid)) {
                hold.rl_one.setVisibility(View.GONE);
                hold.rl_two.setVisibility(View.VISIBLE);
            } else {
                hold.rl_one.setVisibility(View.VISIBLE);
                hold.rl_two.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHold {
            public RelativeLayout rl_one;
            public RelativeLayout rl_two;

            public ImageView iv_goods;
            public TextView tv_title;
            public TextView tv_other;
            public TextView tv_price;
            public TextView tv_number;
            public TextView tv_waitprice;
            public Button btn_xg;

            public EditText et_number;
            public Button btn_del;
            public Button btn_jian;
            public Button btn_jia;
        }

        public void update() {
            notifyDataSetChanged();
        }
    }

    /**
     * Binds the outer list with one row per seller group. Each group map needs "sellerName", "id",
     * "selluserid" and "goods", and "goods" is a JSON list in text that is parsed again wherever
     * it is read.
     */
    public class Adapter_One extends BaseAdapter {
        private List<Map<String, Object>> mData;
        private LayoutInflater mInflater;

        public Adapter_One(Context context, List<Map<String, Object>> data) {
            // 获取布局容器
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * ViewHolder is a local class, so holders exist only for rows made by this method, and
         * their tags are read back with the same type.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                public NoScrollListView ItemList;
                public TextView ItemText;
                public View v_h10;
                public Button btn_edit;
            }

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.fragment_xj__ji_lu_right_lv_item, null);
                holder.ItemList = (NoScrollListView) convertView
                        .findViewById(R.id.lv_item);
                holder.ItemText = (TextView) convertView
                        .findViewById(R.id.tv_namedianpu);
                holder.v_h10 = convertView.findViewById(R.id.v_h10);
                holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider view v_h10 is hidden above the first group only, so a gap appears
            // between groups but not at the top.
            if (position == 0) {
                holder.v_h10.setVisibility(View.GONE);
            } else {
                holder.v_h10.setVisibility(View.VISIBLE);
            }

            holder.ItemText.setText("卖家：" + (String) mData.get(position).get("sellerName"));

            // The label comes from guidMapEdit, so a group stays in "完成" mode across rebinds and
            // reloads until its edits are sent.
            if (selectornot_section_edit(position)) {
                holder.btn_edit.setText("完成");
            } else {
                holder.btn_edit.setText("编辑");
            }

            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Button btn = (Button) v;
                    // The mode is chosen from the button's current text, and the text is changed
                    // before the work starts.
                    if (btn.getText().toString().equals("编辑")) {
                        btn.setText("完成");
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon
                                .getlistForJson(data_goods.toString());
                        // Entering edit mode copies each item's server quantity into guidMapEdit.
                        // Its rows then show the edit layout starting from those quantities.
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            String number = (String) list.get(i).get("number");
                            Map<String, Object> obj = new HashMap<>();
                            obj.put("number", number);
                            guidMapEdit.put(guid, obj);
                        }
                        // Uses the inner adapter stored when this position was last bound and
                        // refreshes it so that its rows switch layout.
                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();
                    } else {
                        // Finishing collects every item's edited quantity, removes the items from
                        // edit mode, and sends the quantities in one request.
                        btn.setText("编辑");
                        String dbid = (String) mData.get(position).get("id");
                        // For group id "7" with items a=2 and b=1, the result is <root
                        // id="7"><item><guid>a</guid><number>2</number></item><item><guid>b</guid><number>1</number></item></root>.
                        String sendStr = "<root id=\"" + dbid + "\">";
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon
                                .getlistForJson(data_goods.toString());
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            // Every guid of the group must be in guidMapEdit here, which the 编辑
                            // branch or the plus and minus buttons ensure.
                            String number = (String) ((Map) guidMapEdit.get(guid)).get(
                                    "number");
                            // Entries are removed before the request finishes, so the rows leave
                            // edit mode even if the update fails.
                            guidMapEdit.remove(guid);
                            sendStr += "<item>";
                            sendStr += "<guid>" + guid + "</guid>";
                            sendStr += "<number>" + number + "</number>";
                            sendStr += "</item>";
                        }
                        sendStr += "</root>";
                        // The request runs in the background, and a reply of "ok" reloads the list
                        // with the server's quantities.
                        btnEditOverClick(sendStr);
                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();
                    }
                }
            });

            // A new inner adapter is built on every bind of this row from that group's goods, and
            // it replaces the previous one in guidMapAdpt.
            Object data_goods = mData.get(position).get("goods");
            final List<Map<String, Object>> mData2 = MyCommon
                    .getlistForJson(data_goods.toString());
            String SellUserId = (String) mData.get(position).get("selluserid");
            String Id = (String) mData.get(position).get("id");
            Adapter_Next adpt_next = new Adapter_Next(holder.ItemList,
                    getActivity(), mData2, SellUserId, Id);
            // The key is the position as text; the edit button's listener later reads it with the
            // same key.
            guidMapAdpt.put(position + "", adpt_next);
            holder.ItemList.setAdapter(adpt_next);

            return convertView;
        }

        /**
         * Posts the XML to the quantity update endpoint as UTF-8 behind a progress dialog, and
         * reloads with run_one on "ok".
         */
        public void btnEditOverClick(String sendStr) {
            final String params = sendStr;
            pd = ProgressDialog.show(getActivity(), "", "处理中...");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String rv = MyCom.SendPost(
                                MyCommon.getDjmHost + "ajax/number_xiugai_app", params,
                                "utf-8");
                        Object data_rv = MyCommon.getMapForJson(rv)
                                .get("data");
                        // A reply other than "ok" shows the failure toast. In both cases the
                        // dialog is dismissed after the branch.
                        if (data_rv.toString().equals("ok")) {
                            new Thread(run_one).start();
                        } else {
                            handler.post(edit_fail);
                        }
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(edit_fail);
                        pd.dismiss();
                    }
                }
            }).start();
        }

        /**
         * Returns true only when every goods guid of the group is in guidMapEdit, which means the
         * group is in edit mode.
         */
        public boolean selectornot_section_edit(int position) {
            boolean facttag = true;
            Object data_goods = mData.get(position).get("goods");
            List<Map<String, Object>> list = MyCommon
                    .getlistForJson(data_goods.toString());
            // The loop stops at the first guid missing from guidMapEdit. A group with no goods
            // never enters the loop, so it returns true and shows "完成".
            for (int i = 0; i < list.size(); i++) {
                String guid = (String) list.get(i).get("guid");
                if (!guidMapEdit.containsKey(guid)) {
                    facttag = false;
                    break;
                }
            }
            return facttag;
        }
    }


}
