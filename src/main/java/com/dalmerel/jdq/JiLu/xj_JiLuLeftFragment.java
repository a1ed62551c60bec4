/*
 * Shows the signed-in user's goods grouped by seller and lets the user tick single goods, a whole
 * seller or everything, keeping a running total and opening the submit screen. The user id comes
 * from the FrontUser preferences. With it, a background thread fetches the sections, builds
 * Adapter_One and posts one_next to the main thread to attach it. Each section row builds an
 * Adapter_Next for its goods and registers it in guidMapAdpt by position, so section and
 * select-all clicks can refresh the inner lists. Every checkbox writes into the shared guidMap,
 * then recomputes the total and posts the full selection to the server. A submit_ok broadcast or a
 * swipe reloads the list.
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
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.JiLu.LeftPartGo.xj_InfoSubmitActivity;
import com.dalmerel.jdq.NoScrollListView;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class xj_JiLuLeftFragment extends Fragment {

    private ListView lv_main;
    private RelativeLayout rl_bottom;
    private CheckBox cb_btn_all;
    private TextView tv_all_money;
    private Button btn_tijiao;
    /**
     * Sections from the server's "data" array, one map per seller. Each section's "goods" value is
     * kept as JSON text and re-parsed by getlistForJson every time a method needs its items.
     */
    private List<Map<String, Object>> data_one;
    private Adapter_One adapter_one;

    /**
     * User id read from the FrontUser preferences under FrontId. An empty string means no user,
     * and then no request is made.
     */
    private String fd = "";

    /**
     * One dialog reference shared by every loading and processing step. Each step overwrites it
     * with its own ProgressDialog and dismisses it when its thread finishes.
     */
    private ProgressDialog pd;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment. Background threads post one_next and the refresh-stop runnable through it.
     */
    private Handler handler = new Handler();

    /**
     * Keyed by guid. Each value is a map of goodsId, price and number strings copied from the
     * good's JSON. It is the single source for the checkboxes, the total and the list sent to the
     * server.
     */
    private Map<String, Object> guidMap = new HashMap<String, Object>();  //已选择商品

    /**
     * Same shape as guidMap, but only key membership is read: a guid present here puts its row
     * into the edit layout.
     */
    private Map<String, Object> guidMapEdit = new HashMap<String, Object>(); //编辑（完成）

    /**
     * Keys are section positions as strings ("0", "1", …) and values are the Adapter_Next last
     * built for that section row.
     */
    private Map<String, Object> guidMapAdpt = new HashMap<String, Object>(); //保存在内存中

    MyCommon MyCom = MyCommon.sharedInstance();

    /**
     * Messages carry their kind in the "tag" string of their Bundle. Only "submit_ok" is handled,
     * and other tags fall through the switch untouched.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String tag = data.getString("tag");
            switch (tag) {
                case "submit_ok":
                    SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                    fd = "";
                    if (!sp.equals(null)) {
                        fd = sp.getString("FrontId", "");
                    }
                    if (!fd.equals("")) {
                        // Reloads off the main thread without a progress dialog. The id is read
                        // again from preferences inside the thread rather than taken from the fd
                        // field.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
                                    String fd = sp.getString("FrontId", "");

                                    String url = MyCommon.getDjmHost + "app/get_jilu_price_ok?userid=" + fd;
                                    InputStream ins = MyCom.requestData(url);
                                    String rv = MyCom.inputstreamToString(ins);
                                    Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                    data_one = MyCommon.getlistForJson(data_rv.toString());
                                    // The adapter is built on the background thread but only
                                    // attached in one_next, which runs on the handler's thread.
                                    adapter_one = new Adapter_One(getActivity(), data_one);
                                    handler.post(one_next);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // With no stored FrontId nothing is requested, the list is emptied, and the
                        // bottom bar with total and submit stays hidden.
                        lv_main.setAdapter(null);
                        rl_bottom.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onCreateView. It forwards the broadcast into myHandler as a tagged message, so
     * the reload logic lives in one place.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("submit_ok")) {
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putString("tag", "submit_ok");
                message.setData(data);
                myHandler.sendMessage(message);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView, so the activity stops delivering
        // submit_ok to this fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("jilu_left", "jilu_left");

        // Listens for the submit_ok action, so the list reloads after another screen broadcasts
        // it.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("submit_ok");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_xj__ji_lu_left, container, false);

        lv_main = (ListView) view.findViewById(R.id.lv_main);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        cb_btn_all = (CheckBox) view.findViewById(R.id.cb_btn_all);
        btn_tijiao = (Button) view.findViewById(R.id.btn_tijiao);
        tv_all_money = (TextView) view.findViewById(R.id.tv_all_money);

        cb_btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the checkbox before onClick runs, so isChecked gives
                // the new state. The explicit set and the drawable keep the custom look in step
                // with it.
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    cb.setChecked(true);
                    cb.setBackgroundResource(R.drawable.selected);

                    btn_tijiao.setBackgroundColor(Color.parseColor("#ff0000"));
                    btn_tijiao.setClickable(true);

                    //取出所有 jsonarray
                    int count_section = data_one.size();
                    // Adds every good of every section. Because put replaces an existing key,
                    // clicking select-all twice still leaves exactly one entry per guid.
                    for (int i = 0; i < count_section; i++) {
                        Object data_goods = data_one.get(i).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int j = 0; j < list.size(); j++) {
                            String guid = (String) list.get(j).get("guid");
                            String goodsId = (String) list.get(j).get("goodsId");
                            String price = (String) list.get(j).get("price");
                            String number = (String) list.get(j).get("number");
                            Map<String, Object> obj = new HashMap<String, Object>();
                            obj.put("goodsId", goodsId);
                            obj.put("price", price);
                            obj.put("number", number);
                            guidMap.put(guid, obj);
                        }
                    }

                } else {
                    cb.setChecked(false);
                    cb.setBackgroundResource(R.drawable.unselected);

                    btn_tijiao.setBackgroundColor(Color.parseColor("#dddddd"));
                    btn_tijiao.setClickable(false);

                    //取出所有 jsonarray
                    int count_section = data_one.size();
                    // Unticking removes only the guids present in the current data, so the map
                    // ends empty when it held nothing else.
                    for (int i = 0; i < count_section; i++) {
                        Object data_goods = data_one.get(i).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int j = 0; j < list.size(); j++) {
                            String guid = (String) list.get(j).get("guid");
                            guidMap.remove(guid);
                        }
                    }
                }

                // The outer refresh recomputes each section checkbox. The loop below then
                // refreshes every inner list registered in guidMapAdpt, using keys "0" up to
                // size−1.
                adapter_one.update();

                for (int i = 0; i < guidMapAdpt.size(); i++) {
                    Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(i + "");
                    adpt_next.update();
                }

                // Total and server sync run after the views are refreshed, from the same guidMap.
                get_all_money();
                update_checked();
            }
        });

        btn_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the submit screen. Nothing is passed in the intent; the selection reaches
                // the server through update_checked.
                Intent it = new Intent(getActivity(), xj_InfoSubmitActivity.class);
                startActivity(it);
            }
        });


        // Initial load. A stored id shows a loading dialog and starts run_one. Without an id, the
        // bottom bar with total and submit is hidden.
        SharedPreferences sp = getActivity().getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
        if (!sp.equals(null)) {
            fd = sp.getString("FrontId", "");
        }
        if (!fd.equals("")) {
            pd = ProgressDialog.show(getActivity(), "", "加载中...");
            new Thread(run_one).start();
        } else {
            rl_bottom.setVisibility(View.GONE);
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh re-reads the id and repeats the same request and adapter build as
        // run_one, without a progress dialog.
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
                                // Waits five seconds before the request, so the refresh spinner
                                // stays visible at least that long.
                                Thread.sleep(5000);
                                String url = MyCommon.getDjmHost + "app/get_jilu_price_ok?userid=" + fd;
                                InputStream ins = MyCom.requestData(url);
                                String rv = MyCom.inputstreamToString(ins);
                                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                                data_one = MyCommon.getlistForJson(data_rv.toString());
                                adapter_one = new Adapter_One(getActivity(), data_one);
                                handler.post(one_next);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted after the try/catch, so the spinner stops whether the reload
                            // succeeded or threw.
                            handler.post(new Runnable() {
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }).start();
                } else {
                    // Without a stored id the spinner is stopped at once on the main thread.
                    rl_bottom.setVisibility(View.GONE);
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

    /**
     * Fetches the list for the current fd, builds Adapter_One and posts one_next. The dialog in pd
     * is dismissed on success and on failure. It is also started after a successful delete.
     */
    private Runnable run_one = new Runnable() {
        public void run() {
            try {

                // fd is read when the thread runs, so the caller must set it first, as
                // onCreateView does before starting this.
                String url = MyCommon.getDjmHost + "app/get_jilu_price_ok?userid=" + fd;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                data_one = MyCommon.getlistForJson(data_rv.toString());
                adapter_one = new Adapter_One(getActivity(), data_one);
                // Posting only queues one_next. The dialog is dismissed right after, on this
                // background thread.
                handler.post(one_next);
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }
    };


    /**
     * Runs on the main thread. It attaches the freshly built adapter and shows the bottom bar only
     * when there is at least one section. Goods no longer listed (deleted, ordered) leave the
     * selection and the total.
     */
    private Runnable one_next = new Runnable() {
        public void run() {
            lv_main.setAdapter(adapter_one);
            // Collects every guid in the new data. For example, with guidMap holding A and B and
            // new goods B and C, the retainAll below leaves only B.
            Set<Object> guids = new HashSet<Object>();
            for (Map<String, Object> section : data_one) {
                for (Map<String, Object> item : MyCommon.getlistForJson(section.get("goods").toString())) guids.add(item.get("guid"));
            }
            // retainAll on the keySet view removes entries from guidMap itself, so the total
            // computed next uses only goods still listed.
            guidMap.keySet().retainAll(guids);
            get_all_money();
            if (data_one.size() == 0) {
                rl_bottom.setVisibility(View.GONE);
            } else {
                rl_bottom.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sums price × number over guidMap. For example, prices "12.5" ×2 and "3" ×1 give 28.0.
     */
    public void get_all_money() {
        double money = 0.00;
        for (String key : guidMap.keySet()) {
            Map<String, Object> map = (Map<String, Object>) guidMap.get(key);
            String price = (String) map.get("price");
            String number = (String) map.get("number");
            // Price is parsed as a double and number as an integer. A string that does not parse
            // throws NumberFormatException.
            money += Double.valueOf(price) * Integer.valueOf(number);
        }
        // The "##.##" pattern keeps at most two decimals and drops trailing zeros, so 28.0 shows
        // as "28" and 25.5 as "25.5".
        tv_all_money.setText(new DecimalFormat("##.##").format(money));
    }


    /**
     * Sends the full current selection each time, not a change. The server receives every ticked
     * guid on every click.
     */
    public void update_checked() {
        String guid_str = "";
        for (String key : guidMap.keySet()) {
            // Joins the keys with dots in HashMap iteration order, for example "a.b.". The
            // trailing dot is cut below, giving "a.b". An empty selection sends empty guid_str
            // tags.
            guid_str += key + ".";
        }
        if (guid_str != "") {
            guid_str = guid_str.substring(0, guid_str.length() - 1);
        }
        final String params = "<root><guid_str>" + guid_str + "</guid_str></root>";

        // Shows a processing dialog for each sync. It is dismissed whatever the reply, including
        // when the reply does not parse.
        pd = ProgressDialog.show(getActivity(), "", "处理中...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    String rv = MyCom.SendPost(MyCommon.getDjmHost + "ajax/update_cart_checked_app?userid=" + fd, params, "utf-8");
                    Object data_rv = MyCommon.getMapForJson(rv).get("data");

                    if (data_rv.toString().equals("ok")) {
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }).start();
    }


    /**
     * Renders one row per seller section, with a section checkbox, an edit/done button and a
     * nested NoScrollListView of that section's goods.
     */
    public class Adapter_One extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;

        public Adapter_One(Context context, List<Map<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        public int getCount() {
            // Both null and empty data give zero rows, and getItem returns null for a null list.
            return (mData == null) ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return (mData == null) ? null : mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a holder stored in the view tag. The listeners are set anew on
         * each bind because they capture this bind's position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final class ViewHolder {
                public NoScrollListView ItemList;
                public TextView tv_namedianpu;
                public View v_h10;
                public CheckBox cb_btn_top;  //全选
                public Button btn_edit;
            }

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_xj__ji_lu_left_lv_item, null);
                holder.ItemList = (NoScrollListView) convertView.findViewById(R.id.lv_item);
                holder.tv_namedianpu = (TextView) convertView.findViewById(R.id.tv_namedianpu);
                holder.v_h10 = convertView.findViewById(R.id.v_h10);
                holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.cb_btn_top = (CheckBox) convertView.findViewById(R.id.cb_btn_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //横线
            if (position == 0) {
                // The separator is hidden above the first section only.
                holder.v_h10.setVisibility(View.GONE);
            } else {
                holder.v_h10.setVisibility(View.VISIBLE);
            }

            holder.tv_namedianpu.setText("卖家：" + (String) mData.get(position).get("sellerName"));

            //1、全部选中
            if (selectornot_section(position)) {
                holder.cb_btn_top.setChecked(true);
                holder.cb_btn_top.setBackgroundResource(R.drawable.selected);
            } else {
                holder.cb_btn_top.setChecked(false);
                holder.cb_btn_top.setBackgroundResource(R.drawable.unselected);
            }

            //1、选择
            holder.cb_btn_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb_btn_top = (CheckBox) v;
                    // Ticking copies this section's goods into guidMap and unticking removes them.
                    // Either way only this section's inner adapter, looked up by position key, is
                    // refreshed.
                    if (cb_btn_top.isChecked()) {
                        cb_btn_top.setChecked(true);
                        cb_btn_top.setBackgroundResource(R.drawable.selected);

                        //取出
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            String goodsId = (String) list.get(i).get("goodsId");
                            String price = (String) list.get(i).get("price");
                            String number = (String) list.get(i).get("number");
                            Map<String, Object> obj = new HashMap<String, Object>();
                            obj.put("goodsId", goodsId);
                            obj.put("price", price);
                            obj.put("number", number);
                            guidMap.put(guid, obj);
                        }

                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();
                    } else {
                        cb_btn_top.setChecked(false);
                        cb_btn_top.setBackgroundResource(R.drawable.unselected);
                        //取出
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            guidMap.remove(guid);
                        }
                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();
                    }

                    // Submit is enabled only while at least one good is selected.
                    if (guidMap.size() > 0) {
                        btn_tijiao.setBackgroundColor(Color.parseColor("#ff0000"));
                        btn_tijiao.setClickable(true);
                    } else {
                        btn_tijiao.setBackgroundColor(Color.parseColor("#dddddd"));
                        btn_tijiao.setClickable(false);
                    }

                    // Counts all goods in all sections. For example, sections with 3 and 2 goods
                    // give 5, so select-all turns on once guidMap holds 5 guids. This relies on
                    // guidMap containing only current guids, which one_next's pruning keeps.
                    int allc = 0;
                    for (int i = 0; i < data_one.size(); i++) {
                        Object data_goods = data_one.get(i).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        allc += list.size();
                    }

                    if (guidMap.size() == allc) {
                        cb_btn_all.setChecked(true);
                        cb_btn_all.setBackgroundResource(R.drawable.selected);
                    } else {
                        cb_btn_all.setChecked(false);
                        cb_btn_all.setBackgroundResource(R.drawable.unselected);
                    }
                    get_all_money();
                    update_checked();
                }
            });


            //编辑
            if (selectornot_section_edit(position)) {
                holder.btn_edit.setText("完成");
            } else {
                holder.btn_edit.setText("编辑");
            }


            // The button label is the mode itself. The label set from guidMapEdit just above is
            // read back on click to decide whether to enter or leave edit mode.
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btn = (Button) v;
                    if (btn.getText().toString().equals("编辑")) {
                        btn.setText("完成");

                        //取出
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            String goodsId = (String) list.get(i).get("goodsId");
                            String price = (String) list.get(i).get("price");
                            String number = (String) list.get(i).get("number");
                            Map<String, Object> obj = new HashMap<String, Object>();
                            obj.put("goodsId", goodsId);
                            obj.put("price", price);
                            obj.put("number", number);
                            // Entering edit mode marks every good of this section in guidMapEdit.
                            // The inner refresh then switches those rows to their second layout.
                            guidMapEdit.put(guid, obj);
                        }
                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();

                    } else {
                        btn.setText("编辑");

                        //取出
                        Object data_goods = mData.get(position).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        for (int i = 0; i < list.size(); i++) {
                            String guid = (String) list.get(i).get("guid");
                            guidMapEdit.remove(guid);
                        }
                        Adapter_Next adpt_next = (Adapter_Next) guidMapAdpt.get(position + "");
                        adpt_next.update();

                    }
                }
            });

            // A new Adapter_Next is built on every bind from the section's goods JSON, so inner
            // rows always reflect the current data_one.
            Object data_goods = mData.get(position).get("goods");
            List<Map<String, Object>> data_temp = MyCommon.getlistForJson(data_goods.toString());
            Adapter_Next adpt_next = new Adapter_Next(holder.ItemList, getActivity(), data_temp);
            // Stores it under this position, replacing any adapter from an earlier bind, so outer
            // clicks refresh the list that is actually shown.
            guidMapAdpt.put(position + "", adpt_next);
            holder.ItemList.setAdapter(adpt_next);
            return convertView;
        }

        /**
         * Re-runs getView for every visible section, which also rebuilds and re-registers each
         * inner adapter.
         */
        public void update() {
            this.notifyDataSetChanged();
        }


        //此规则为全部选中才为选中状态
        //是否全选
        public boolean selectornot_section(int position) {
            // True only if every good of the section is in guidMap. A section with an empty goods
            // list returns true because the loop never runs.
            Object data_goods = data_one.get(position).get("goods");
            List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
            for (int i = 0; i < list.size(); i++) {
                String guid = (String) list.get(i).get("guid");
                if (!guidMap.containsKey(guid)) {
                    return false;
                }
            }
            return true;
        }

        //是否全选  //编辑（用于编辑状态判断）
        public boolean selectornot_section_edit(int position) {
            // Same rule as selectornot_section, checked against guidMapEdit. It decides the button
            // label when a row is bound.
            Object data_goods = data_one.get(position).get("goods");
            List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
            for (int i = 0; i < list.size(); i++) {
                String guid = (String) list.get(i).get("guid");
                if (!guidMapEdit.containsKey(guid)) {
                    return false;
                }
            }
            return true;
        }

    }


    /**
     * Lists one seller's goods inside a section row. Each row has its own checkbox, a quantity
     * shown read-only, a delete button, and two alternative layouts chosen by edit mode.
     */
    public class Adapter_Next extends SimpleAdapter {

        public List<? extends Map<String, ?>> data;
        private LayoutInflater inflater;
        ViewHold hold = null;
        private NoScrollListView listView;
        List<Boolean> mChecked;

        public Adapter_Next(NoScrollListView listView, Context context, List<Map<String, Object>> data) {
            // Resource 0 and null from/to are passed because getView is overridden. The data list
            // is kept in the public field data and read directly.
            super(context, data, 0, null, null);
            this.data = data;
            this.listView = listView;
            inflater = LayoutInflater.from(context);

            // One false flag per item, filled in the constructor.
            mChecked = new ArrayList<Boolean>();
            for (int i = 0; i < data.size(); i++) {
                mChecked.add(false);
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return (data == null) ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The holder is kept in the adapter field hold and reassigned on each call. The
            // listeners below read only position and data, not hold.
            if (convertView == null) {
                hold = new ViewHold();
                convertView = inflater.inflate(R.layout.fragment_xj__ji_lu_left_lv_item_sub, null);

                hold.rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);
                hold.rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);
                hold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                hold.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
                hold.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
                hold.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                hold.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                hold.et_number = (EditText) convertView.findViewById(R.id.et_number);
                hold.cb_btn_item = (CheckBox) convertView.findViewById(R.id.cb_btn_item);
                hold.btn_del = (Button) convertView.findViewById(R.id.btn_del);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            hold.tv_title.setText(data.get(position).get("title").toString());
            hold.tv_other.setText(data.get(position).get("other").toString());

            // The image URL comes from the good's "img" value, and the display options are shared
            // from ImageLoaderConfig.
            ImageLoader.getInstance().displayImage((String) data.get(position).get("img"), hold.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);

            hold.tv_price.setText("价格：" + (String) data.get(position).get("price"));
            hold.tv_number.setText("x" + (String) data.get(position).get("number"));

            // Removing the key listener stops typing into the quantity field, so it only displays
            // the number.
            hold.et_number.setKeyListener(null);
            hold.et_number.setText(data.get(position).get("number").toString());

            hold.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guid is captured when the delete button is clicked, before the confirm
                    // dialog opens, and used in the request.
                    final String guidt = (String) data.get(position).get("guid");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("确认删除吗？");
                    builder.setTitle("");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs on a new thread behind a processing dialog, using the
                            // current user id.
                            pd = ProgressDialog.show(getActivity(), "", "处理中...");
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The guid and fd are appended to the query as they are,
                                        // without URL encoding.
                                        String url = MyCommon.getDjmHost + "ajax/cart_del?guid=" + guidt + "&userid=" + fd;
                                        String rv = MyCom.sendGet_Str(url);
                                        Object data_rv = MyCommon.getMapForJson(rv).get("data");

                                        // Any reply closes the dialog. Only an "ok" reply reloads
                                        // the whole list through run_one, which rebuilds both
                                        // adapters.
                                        pd.dismiss();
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

            // The row's checkbox reflects guidMap on every bind, so recycled rows show the right
            // state.
            String guid = (String) data.get(position).get("guid");
            if (guidMap.containsKey(guid)) {
                hold.cb_btn_item.setChecked(true);
                hold.cb_btn_item.setBackgroundResource(R.drawable.selected);
            } else {
                hold.cb_btn_item.setChecked(false);
                hold.cb_btn_item.setBackgroundResource(R.drawable.unselected);
            }

            hold.cb_btn_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    String guid = (String) data.get(position).get("guid");

                    // Ticking copies this good's goodsId, price and number into guidMap under its
                    // guid, and unticking removes that guid.
                    if (cb.isChecked()) {
                        String goodsId = (String) data.get(position).get("goodsId");
                        String price = (String) data.get(position).get("price");
                        String number = (String) data.get(position).get("number");
                        Map<String, Object> obj = new HashMap<String, Object>();
                        obj.put("goodsId", goodsId);
                        obj.put("price", price);
                        obj.put("number", number);
                        guidMap.put(guid, obj);
                    } else {
                        guidMap.remove(guid);
                    }

                    // Refreshes only this section's rows. adapter_one.update below refreshes the
                    // section checkboxes.
                    update();

                    if (guidMap.size() > 0) {
                        btn_tijiao.setBackgroundColor(Color.parseColor("#ff0000"));
                        btn_tijiao.setClickable(true);
                    } else {
                        btn_tijiao.setBackgroundColor(Color.parseColor("#dddddd"));
                        btn_tijiao.setClickable(false);
                    }

                    // Same count and select-all rule as in the section checkbox handler. All
                    // sections are counted, not just this one.
                    int allc = 0;
                    for (int i = 0; i < data_one.size(); i++) {
                        Object data_goods = data_one.get(i).get("goods");
                        List<Map<String, Object>> list = MyCommon.getlistForJson(data_goods.toString());
                        allc += list.size();
                    }

                    if (guidMap.size() == allc) {
                        cb_btn_all.setChecked(true);
                        cb_btn_all.setBackgroundResource(R.drawable.selected);
                    } else {
                        cb_btn_all.setChecked(false);
                        cb_btn_all.setBackgroundResource(R.drawable.unselected);
                    }
                    // Refreshing the outer adapter lets a section checkbox turn on once its last
                    // good is ticked. It also rebuilds every inner adapter.
                    adapter_one.update();
                    get_all_money();
                    update_checked();
                }
            });


            // Goods of a section in edit mode show rl_two and hide rl_one. Leaving edit mode
            // restores rl_one.
            if (guidMapEdit.containsKey(guid)) {
                hold.rl_one.setVisibility(View.GONE);
                hold.rl_two.setVisibility(View.VISIBLE);
            } else {
                hold.rl_one.setVisibility(View.VISIBLE);
                hold.rl_two.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Called from the outer adapter and the select-all handler through guidMapAdpt, and from
         * this adapter's own checkbox.
         */
        public void update() {
            this.notifyDataSetChanged();
        }

        /**
         * Holds the views of one good row, stored in the row's tag by getView.
         */
        class ViewHold {
            public ImageView iv_goods;
            public TextView tv_title;
            public TextView tv_other;
            public CheckBox cb_btn_item;  //选择
            public TextView tv_price;
            public TextView tv_number;
            public EditText et_number;

            public RelativeLayout rl_one;
            public RelativeLayout rl_two;
            public Button btn_del;
        }
    }


}
