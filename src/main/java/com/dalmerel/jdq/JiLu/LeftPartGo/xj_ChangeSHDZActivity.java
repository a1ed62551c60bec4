/*
 * Lists the current user's saved delivery addresses and records the one tapped. onCreate registers
 * a receiver for "area_add_ok2", wires the new-address button to xj_SHDZAddActivity and starts
 * runa. runa fetches the list on a worker thread and posts setadapter to the main thread. Each
 * "area_add_ok2" broadcast reruns runa, replacing the adapter with fresh data. A tap passes the
 * row's guid to myHandler, which stores it as "dizhiGuid" in the "dizhiInfo" preferences and
 * broadcasts "dizhi_select_ok" before the activity finishes.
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
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.GoSHDZ.xj_SHDZAddActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_ChangeSHDZActivity extends Activity {
	private ProgressDialog pd;
	/**
	 * Bound to the main thread's looper because the field is initialised while the activity is
	 * constructed.
	 */
	private Handler handler = new Handler();
    MyCommon MyCom = MyCommon.sharedInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__change_shdz);
        
        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // Registered before the list is first loaded and removed in onDestroy; the two calls must
        // stay paired so the receiver does not outlive the activity.
        myIntentFilter.addAction("area_add_ok2");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
		
      //后退
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				xj_ChangeSHDZActivity.this.finish();
			}});
        
        // Opening the add screen reloads nothing here; the list refreshes only when "area_add_ok2"
        // arrives.
        Button btn_new = (Button) findViewById(R.id.btn_new);
        btn_new.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(xj_ChangeSHDZActivity.this, xj_SHDZAddActivity.class);
				startActivity(it);
			}});
        
        lv_main = (ListView) findViewById(R.id.lv_main);
        
		//获取数据
		new Thread(runa).start();
    }

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must change together.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
    
    /*
     * 更新地址信息
     */
	protected void update_dizhi() {
		//获取数据
		new Thread(runa).start();
	}

	/**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread; any action other than "area_add_ok2" is ignored, although
			// the filter only admits that one.
			String action = intent.getAction(); 
			if(action.equals("area_add_ok2")){
				// Reuses runa, so a reload fetches the whole list again and replaces the adapter
				// instead of adding to it.
				update_dizhi();
			}
		}};
    
    /**
     * Runs on the main thread; only messages tagged "item_select" do anything, and the Bundle must
     * carry a "tag" entry.
     */
    private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String tag = bundle.getString("tag");
			switch(tag){
			case "item_select":
				/*
				 * 选中收货信息后，选择当前收货信息赋值
				 */
				String guid = bundle.getString("guid");
				SharedPreferences sp = getSharedPreferences("dizhiInfo", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sp.edit();
	    		editor.putString("dizhiGuid", guid);
	    		// commit finishes the write before the broadcast, so a receiver that reads
	    		// "dizhiGuid" gets the new value.
	    		editor.commit();
	    		//广播
	    		Intent mIntent = new Intent("dizhi_select_ok");
	    		sendBroadcast(mIntent);
				break;
			default:
				break;
			}
		}};
	
	/*
	 * 收货地址列表
	 */
    private ListView lv_main;
    private Runnable runa = new Runnable(){
		@Override
		public void run() {
			SharedPreferences sp_fu = getSharedPreferences("FrontUser", MODE_PRIVATE);
			String fd = sp_fu.getString("FrontId", "");
			// Only the user id is sent; when no FrontId is stored, it is empty.
			String url = MyCommon.getDjmHost + "app/get_dizhi_list?userid="+fd;
			InputStream ins = MyCom.requestData(url);
			String rv = MyCom.inputstreamToString(ins);
			Object data_rv = MyCommon.getMapForJson(rv).get("data");
			// Without a "data" entry the fetch ends quietly, and any list already shown stays as
			// it is.
			if(data_rv == null){
				return;
			}
			List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
			// Assigned on the worker thread before the post, because setadapter reads this field.
			myAdapter = new MyAdapter(xj_ChangeSHDZActivity.this, data);
			handler.post(setadapter);
		}};
	private MyAdapter myAdapter;
	private Runnable setadapter = new Runnable(){
		@Override
		public void run() {
			// Each reload sets a new adapter and sets the same click listener again.
			lv_main.setAdapter(myAdapter);
			lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListView myListView = (ListView) parent;
					@SuppressWarnings("unchecked")
					HashMap<String,Object> item = (HashMap<String,Object>) myListView.getItemAtPosition(position);
					String guid = item.get("guid").toString();           //guid
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("guid", guid);
					bundle.putString("tag", "item_select");
					message.setData(bundle);
					// The save happens in myHandler after this callback returns, while finish is
					// requested right away.
					myHandler.sendMessage(message);
					xj_ChangeSHDZActivity.this.finish();
				}});
		}};
    
    
    //Adapter
    public class MyAdapter extends SimpleAdapter {  
        /**
         * Layout 0 and null mappings are passed to SimpleAdapter because the overrides below bind
         * rows themselves from mData.
         */
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;
         
        public MyAdapter(Context context, List<Map<String, Object>> data) {    
            super(context, data, 0, null,null);
            mInflater = LayoutInflater.from(context);
            this.mData = data; 
        }
          
        public int getCount() {
            // Null data counts as an empty list.
            return (mData == null) ? 0 : mData.size();
            }
          
        public Object getItem(int position) {  
            return (mData == null) ? null : mData.get(position);  
        }  
        
        public long getItemId(int position) {  
            return position;  
        }  
        
        /**
         * A new row is inflated and its three TextViews are cached in a ViewHolder tag; a recycled
         * row reuses them.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
        	ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.activity_xj__change_shdz_lv_item, null);
            	//收件人
            	holder.tv_sjr = (TextView) convertView.findViewById(R.id.tv_sjr);
            	//默认地址
            	holder.tv_mrdz = (TextView) convertView.findViewById(R.id.tv_mrdz);
            	//详细的收货地址
            	holder.tv_xxdz = (TextView) convertView.findViewById(R.id.tv_xxdz);
            	convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }
            
            /*
             * 收件人
             */
        	holder.tv_sjr.setText((String) mData.get(position).get("sjr_sj"));
        	/*
        	 * 是否为默认地址
        	 */
        	String def_str = (String) mData.get(position).get("def");
        	// An empty "def" hides the default marker and any other value shows it. Visibility is
        	// set both ways because a recycled row keeps its last setting.
        	if(def_str.equals("")){
        		holder.tv_mrdz.setVisibility(View.GONE);
        	}else{
        		holder.tv_mrdz.setVisibility(View.VISIBLE);
        	}
        	/*
        	 * 详细的收货地址
        	 */
        	holder.tv_xxdz.setText((String) mData.get(position).get("dizhi"));
            
			return convertView;  
        }
        
        public final class ViewHolder{
        	public TextView tv_sjr;
        	public TextView tv_mrdz;
        	public TextView tv_xxdz;
        }
        
    }

}
