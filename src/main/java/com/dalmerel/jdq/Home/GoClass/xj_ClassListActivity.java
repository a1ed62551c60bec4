/*
 * Displays a paged list of goods for the category whose id arrives in the launching Intent. Each
 * fetch runs runa on a new worker thread. It requests one page built from class_id and loadNum,
 * appends that page's JSON array text to data_str, reparses all the text gathered so far into
 * data, and wraps it in a new MyAdapter. setadapter is then posted to the UI thread, where it
 * attaches that adapter, stretches the ListView to the height of all its rows, and shows or hides
 * the load-more bar. The loading flag stops button presses from starting a second fetch while one
 * runs, and tapping a row opens xj_GoodsActivity with that row's id.
 */
package com.dalmerel.jdq.Home.GoClass;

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
import android.view.WindowManager;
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
import com.dalmerel.common.ILCWhite;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_ClassListActivity extends Activity {
	/**
	 * Category id taken from the Intent's "id" extra; it is part of every page URL.
	 */
	private  String            class_id;
    private ListView           lv_main;
    private Handler            handler  = new Handler();
    private Button             btn_loadMore;
    /**
     * Next page number to request, starting at 1; it advances only after a full page has arrived.
     */
    public  Integer            loadNum  = 1;
    private LinearLayout       ll_bottom;
    private ProgressDialog     pd;
    /**
     * 1 while more pages may exist, 0 once a short page arrives; nothing sets it back to 1, so the
     * load-more bar stays hidden from then on.
     */
    private Integer            haveornot = 1;
    /**
     * Set on the UI thread by the load-more button and cleared either by runa on failure or by
     * setadapter after a success; volatile because both the worker and the UI thread read and
     * write it.
     */
    private volatile boolean   loading = false;
    MyCommon                   MyCom = MyCommon.sharedInstance(); 
    /**
     * Raw JSON array text of every page fetched so far; each run reparses all of it, not just the
     * newest page.
     */
    String                     data_str="";
    private MyAdapter          myAdapter;
    List<Map<String, Object>>  data = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__class_list);
		
		Intent it = getIntent();
		// Requires the Intent to carry extras; getExtras() returning null would throw here.
		class_id   = it.getExtras().getString("id");
		
		final ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				xj_ClassListActivity.this.finish();
			}
 	   });
        
        ll_bottom     = (LinearLayout)findViewById(R.id.ll_bottom);
        btn_loadMore  = (Button)findViewById(R.id.btn_loadMore);
        
		lv_main = (ListView)findViewById(R.id.lv_main);
		btn_loadMore = (Button)findViewById(R.id.btn_loadMore);
		btn_loadMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 上一页还在加载时不再开始
				if(loading){
					return;
				}
				loading = true;
				btn_loadMore.setText("加载中...");
				new Thread(xj_ClassListActivity.this.runa).start();
			}});
		// Only the first page is shown under a modal dialog; later pages signal progress through
		// the button text instead.
		pd =  ProgressDialog.show(this, "", "加载中...");
		new Thread(runa).start();
	}
	
	private Runnable runa = new Runnable(){
		@Override
		public void run() {
			try {
	            String url = MyCommon.getDjmHost + "app/listtwo_new/"+class_id+"/"+loadNum.toString();
				InputStream ins = MyCom.requestData(url);
			    String rv       = MyCom.inputstreamToString(ins);
			    Map<String, Object> map_rv  = MyCommon.getMapForJson(rv);
			    Object data_rv   = map_rv.get("data");
			     //传递的数据
			    List<Map<String, Object>>  data_temp = MyCommon.getlistForJson(data_rv.toString());
			    // Pages are joined as text: "[a,b]" plus "[c]" gives "[a,b][c]", which the replace
			    // turns into "[a,b,c]" before the whole string is parsed into data.
			    data_str = data_str + data_rv.toString();
			    //拼装字符串
			    data_str = data_str.replace("][", ",");
			    
                //数据转换
                data = MyCommon.getlistForJson(data_str);      
            	// A full page is taken to be 40 items: a page of 40 moves loadNum from 1 to 2,
            	// while a page of 25 leaves loadNum at 1 and sets haveornot to 0.
            	if(data_temp.size() < 40){
            		haveornot = 0;
            	}
            	else{
            		loadNum = loadNum+1;
            	}
			    //将分割处理后的数据传递给适配器
				myAdapter = new MyAdapter(xj_ClassListActivity.this,data);
				handler.post(setadapter);
			}catch(Exception e){
				e.printStackTrace();
				// setadapter is not reached on failure, so the flag is cleared here to let the
				// button start another attempt.
				loading = false;
			}finally{
				// Runs after every fetch, successful or not, so the first-load dialog is dismissed
				// even when the request throws.
				pd.dismiss();
			}
		}	
	};
	
    private Runnable setadapter = new Runnable(){
		@Override
		public void run() {
			loading = false;
			lv_main.setAdapter(myAdapter);
			lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
					ListView  myListView = (ListView) parent;
				    // Relies on each list item being a HashMap that holds an "id" entry; a missing
				    // id throws on toString().
				    HashMap<String, String>  mp = (HashMap<String, String>) myListView.getItemAtPosition(position);
				    String idd = mp.get("id").toString();
					Intent it = new Intent(xj_ClassListActivity.this,xj_GoodsActivity.class);
					 it.putExtra("id", idd);
					 startActivity(it);
				}
			});
			
			// Measures every row with unspecified width and height and sums the results, so the
			// ListView is as tall as all its content: three 200px rows with a 2px divider give 600
			// + 2 × 2 = 604.
			ListAdapter listAdapter = lv_main.getAdapter();
		    int totalHeight = 0;
		    for (int i = 0; i < listAdapter.getCount(); i++) {
		        View listItem = listAdapter.getView(i, null, lv_main);
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
		    }
		    ViewGroup.LayoutParams params = lv_main.getLayoutParams();
		    params.height = totalHeight+ (lv_main.getDividerHeight() * (listAdapter.getCount() - 1));
		    lv_main.setLayoutParams(params);	
		    
			// The bar reappears with its normal label after each page until a short page turns
			// haveornot to 0.
			if(haveornot == 1){
				ll_bottom.setVisibility(LinearLayout.VISIBLE);
				btn_loadMore.setText("加载更多");
			}
			else{
				ll_bottom.setVisibility(LinearLayout.GONE);
			}
		}
	};
	
    /**
     * Binds each map in the list it is given to a row; it holds that list itself, and runa
     * replaces the whole adapter rather than changing it.
     */
    public class MyAdapter extends BaseAdapter {  
	        private LayoutInflater mInflater;  
	        private List<Map<String, Object>> mData;  
	  
	        public MyAdapter(Context context,List<Map<String, Object>> data) {  
	            mInflater = LayoutInflater.from(context);  
	            mData = data;
	        }  
	        
	        @Override  
	        public int getCount() {  
	            // A null list is treated as empty, so the ListView shows no rows.
	            return mData == null ? 0 : mData.size();  
	        }  
	        
	        @SuppressWarnings("unchecked")
			@Override 
	        public Object getItem(int position) {  
	        	return mData == null ? null : mData.get(position);  
	        }  
	        
	        @Override  
	        public long getItemId(int position) {  
	            // The position doubles as the row id; the row click handler reads the goods id
	            // from the item map instead.
	            return position;  
	        }  
	  
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {  
	        	// Caches the row's child views on the row itself through setTag, so a recycled row
	        	// skips the findViewById lookups.
	        	class ViewHolder {  
		            public TextView   title;  
		            public TextView   priceyuyue;
		            public ImageView  iv_goods;
		            public LinearLayout ll_out;
		            public LinearLayout ll_bottom;
		            public ImageView    iv_yjnl;
		            public ImageView    iv_myd;
		        }  
	        	
	        	ViewHolder holder = null;  
	        	
	            if (convertView == null) { 
	                holder = new ViewHolder();   
	                convertView = mInflater.inflate(R.layout.activity_xj__class_list_lv_item, null);  
	                holder.iv_goods   = (ImageView)convertView.findViewById(R.id.iv_goods);
	                holder.title     = (TextView)convertView.findViewById(R.id.title);  
	                holder.priceyuyue = (TextView)convertView.findViewById(R.id.priceyuyue);
	                holder.iv_yjnl    = (ImageView)convertView.findViewById(R.id.iv_yjnl);
	                holder.iv_myd     = (ImageView)convertView.findViewById(R.id.iv_myd);
	                holder.ll_out     = (LinearLayout)convertView.findViewById(R.id.ll_out);
	                convertView.setTag(holder);  
	            } 
	            else {  
	                holder = (ViewHolder)convertView.getTag();  
	            }  
	
	            // Sizes the columns from screen width: on a 1080px screen the image becomes 432 ×
	            // 432 and the text column 648 wide.
	            WindowManager wm = getWindowManager();
	            int screen_width = wm.getDefaultDisplay().getWidth();        
		        ViewGroup.LayoutParams imageParam=  holder.iv_goods.getLayoutParams();
		        imageParam.width  = (int) (screen_width*0.4);
		        imageParam.height = imageParam.width;
		        holder.iv_goods.setLayoutParams(imageParam);  
		        
		        ViewGroup.LayoutParams imageParam2 = holder.ll_out.getLayoutParams();
		        imageParam2.width = (int)(screen_width*0.6);
		        holder.ll_out.setLayoutParams(imageParam2);
	 
		        ImageLoader.getInstance().displayImage((String) mData.get(position).get("image"), holder.iv_goods,ImageLoaderConfig.mHallIconLoaderOptions);
			    String  title = (String) mData.get(position).get("title");
			    // If decoding throws, the title is shown as it arrived.
			    try {
			    	title = URLDecoder.decode(title, "utf-8");
			    } catch (Exception e) {}
	            holder.title.setText(title); 
 
	            // Removes every "|" from the price, then sets the paint flags to exactly
	            // HINTING_ON and strike-through, replacing whatever flags the paint had before.
	            String pyy =  ((String)mData.get(position).get("priceyuyue")).replace("|", "");
	            holder.priceyuyue.setText(pyy);
	            holder.priceyuyue.getPaint().setFlags(Paint.HINTING_ON|Paint.STRIKE_THRU_TEXT_FLAG);
	            
	            // The "yjnl" and "myd" values are paths appended to the mobile host to form the
	            // icon URLs.
	            String yjnl = MyCommon.getDjmMobileHost + (String) mData.get(position).get("yjnl");
	            ImageLoader.getInstance().displayImage(yjnl, holder.iv_yjnl,ILCWhite.mHallIconLoaderOptions);
	            
	            String myd = MyCommon.getDjmMobileHost + (String) mData.get(position).get("myd");
	            ImageLoader.getInstance().displayImage(myd, holder.iv_myd, ILCWhite.mHallIconLoaderOptions);
	            return convertView;  
	        }  
	  
	    }
	
}
