/*
 * Searches goods for the keyword in the "word" extra and lists the results, fetching them from the
 * server page by page on a background thread. Each fetch (runa) appends its page to an accumulated
 * JSON string, reparses the whole list, and posts setadapter to the UI thread. setadapter attaches
 * a new adapter, sizes the ListView to fit all rows, and shows or hides the load-more bar. The
 * loading flag keeps a second fetch from starting while one is running, and tapping a row opens
 * the goods screen for that row's id.
 */
package com.dalmerel.jdq.Home.GoSearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_SearchTrueActivity extends Activity {

    private Handler handler = new Handler();
    /**
     * Next page number to request; it starts at 1 and advances only after a page of at least 40
     * items arrives.
     */
    public Integer loadNum = 1;
    /**
     * Stays 1 while more pages may exist and is set to 0 once a page returns fewer than 40 items,
     * which hides the load-more bar.
     */
    private Integer haveornot = 1;
    /**
     * Set on the UI thread before a fetch and cleared by setadapter or on failure; volatile
     * because the worker thread also writes it.
     */
    private volatile boolean loading = false;
    MyCommon MyCom = new MyCommon();
    private String word = "";
    /**
     * Raw JSON text of every page fetched so far, merged into one array.
     */
    String data_str = "";
    List<Map<String, Object>> data = new ArrayList<>();
    private MyAdapter myAdapter;
    private ListView lv_main;
    private LinearLayout ll_bottom;
    private Button btn_loadMore;
    private String class_id;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__search_true);

        //接收搜索关键词
        Intent it = this.getIntent();
        word = it.getExtras().getString("word");

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        lv_main = (ListView) findViewById(R.id.lv_main);

        btn_loadMore = (Button)findViewById(R.id.btn_loadMore);
        btn_loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上一页还在加载时不再开始
                if (loading) {
                    return;
                }
                loading = true;
                btn_loadMore.setText("加载中...");
                new Thread(runa).start();
            }
        });

        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first load is covered by a blocking dialog; later pages only change the button text.
        pd = ProgressDialog.show(this, "", "加载中...");
        new Thread(runa).start();
    }

    private Runnable runa = new Runnable(){
        public void run() {
            try{
                String wd = "";
                try{
                    // If encoding fails, the search term stays empty and the request still goes
                    // out.
                    wd = URLEncoder.encode(word, "utf-8");
                }catch(Exception e){}
                // For example, the word "tea" on the second page gives host +
                // "app/findbaobei/0/2?s=tea".
                String url = MyCommon.getDjmHost + "app/findbaobei/0/" + loadNum.toString() + "?s=" + wd;
                InputStream ins = MyCom.requestData(url);
                String rv = MyCom.inputstreamToString(ins);
                //得到rv的data
                Object data_rv = MyCommon.getMapForJson(rv).get("data");
                //判断data_temp的数量
                List<Map<String, Object>> data_temp = MyCommon.getlistForJson(data_rv.toString());

                data_str += data_rv.toString();
                // Two arrays appended as text meet at "][", so "[a,b]" plus "[c]" becomes
                // "[a,b][c]" and then "[a,b,c]"; the whole text is reparsed into data on every
                // fetch.
                data_str = data_str.replace("][", ",");
                data = MyCommon.getlistForJson(data_str);

                // A page of 40 or more items means another may follow, so the page number moves
                // on; a shorter page ends paging.
                if (data_temp.size() < 40){
                    haveornot = 0;
                }else{
                    loadNum += 1;
                }

                // A fresh adapter over the full merged list is built here and attached on the UI
                // thread through the handler.
                myAdapter = new MyAdapter(xj_SearchTrueActivity.this, data);
                handler.post(setadapter);
            }catch (Exception e){
                e.printStackTrace();
                // Clearing the flag lets the load-more button start another attempt.
                loading = false;
            } finally {
                // Runs on every outcome, so the dialog opened in onCreate is closed even when the
                // request fails.
                pd.dismiss();
            }
        }
    };

    private Runnable setadapter = new Runnable() {
        public void run() {
            loading = false;
            lv_main.setAdapter(myAdapter);
            //商品点击事件
            lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    String idd;
                    ListView myListView=(ListView)parent;
                    // Each row's item is a map from the merged list, and its "id" is passed on to
                    // the goods screen.
                    HashMap<String, Object> map=(HashMap<String, Object>)myListView.getItemAtPosition(position);
                    //取得所单击的列的数据
                    idd = map.get("id").toString();

                    Intent it = new Intent(xj_SearchTrueActivity.this, xj_GoodsActivity.class);
                    it.putExtra("id", idd);
                    startActivity(it);
                }
            });

            //设置ListView的高度，搞定在ScrollView中的显示
            ListAdapter listAdapter = lv_main.getAdapter();
            // Sums each row's measured height plus the dividers between rows, so the list shows
            // every row at once: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
            int totalHeight = 0;
            for(int i = 0, len = listAdapter.getCount(); i < len; i++) {  //listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, lv_main);
                listItem.measure(0, 0);  //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = lv_main.getLayoutParams();
            params.height = totalHeight + (lv_main.getDividerHeight() * (listAdapter.getCount() - 1));
            lv_main.setLayoutParams(params);

            // The bar holding the load-more button stays visible only while more pages may exist,
            // and its text is reset from the loading label.
            if(haveornot == 1){
                ll_bottom.setVisibility(View.VISIBLE);
                btn_loadMore.setText("加载更多");
            }else{
                ll_bottom.setVisibility(View.GONE);
            }
        }
    };



    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;

        public MyAdapter(Context context, List<Map<String, Object>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (null == mData ? 0 : mData.size());
        }

        @Override
        public Object getItem(int position) {
            return (null == mData ? null : mData.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and then reused, with its child views cached in a
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_xj__search_true_lv_item, null);
                holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.priceyuyue = (TextView) convertView.findViewById(R.id.priceyuyue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置图片
            ImageLoader.getInstance().displayImage((String)mData.get(position).get("image"), holder.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);

            // 设置文字
            holder.title.setText((String) mData.get(position).get("title"));

            //员工价
            String pyy = (String) mData.get(position).get("priceyuyue");
            // Every "|" is removed before display.
            pyy = pyy.replace("|","");
            holder.priceyuyue.setText(pyy);
            // setFlags replaces the paint's flags outright, leaving only strike-through and
            // anti-aliasing on.
            holder.priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线;

            return convertView;
        }

        public final class ViewHolder {
            public ImageView iv_goods;
            public TextView title;
            public TextView priceyuyue;
        }

    }

}
