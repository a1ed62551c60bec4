/*
 * Shows the shipping options for one seller and delivery area, and saves the one the user taps.
 * onCreate reads selluserid, areaid and section from the Intent and starts runa on a worker
 * thread. runa fetches and parses the list, builds a MyAdapter and posts setadapter to the main
 * thread. A tap hands the row's type and money to myHandler, which writes them with section into
 * the "yunfeiInfo" preferences and broadcasts "yunfei_select_ok"; the activity then finishes.
 */
package com.dalmerel.jdq.JiLu.LeftPartGo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_ChangeKDActivity extends Activity {
	private String selluserid,areaid,section;
	private ProgressDialog pd;
	/**
	 * Created on the main thread while the activity is constructed, so runnables posted to it run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
    MyCommon MyCom = MyCommon.sharedInstance();
    
    /**
     * Runs on the main thread after a row tap; the Bundle must carry a "tag" entry, and only
     * "item_select" does any work.
     */
    private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String tag = bundle.getString("tag");
			switch(tag){
			case "item_select":
				/*
				 * 选中快递方式后，保存当前运费信息
				 */
				String type = bundle.getString("type");
				String money = bundle.getString("money");
				// commit writes synchronously before the broadcast, so a receiver that reads
				// "yunfeiInfo" sees the new type, money and section.
				SharedPreferences sp = getSharedPreferences("yunfeiInfo", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sp.edit();
	    		editor.putString("yunfeiType", type);
	    		editor.putString("yunfeiMoney", money);
	    		editor.putString("section", section);
	    		editor.commit();
	    		//广播
	    		Intent mIntent = new Intent("yunfei_select_ok");
	    		sendBroadcast(mIntent);
				break;
			default:
				break;
			}
		}};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj__change_kd);
        //后退
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				xj_ChangeKDActivity.this.finish();
			}});
        
        // section is not sent with the request; it is only stored next to the chosen fee in
        // myHandler.
        selluserid = getIntent().getStringExtra("selluserid");
        areaid = getIntent().getStringExtra("areaid");
        section = getIntent().getStringExtra("section");
        
        
        lv_main = (ListView) findViewById(R.id.lv_main);
        
		//获取数据
		new Thread(runa).start();
    }

	/*
	 * 快递方式列表
	 */
    private ListView lv_main;
    private Runnable runa = new Runnable(){
		@Override
		public void run() {
			SharedPreferences sp_fu = getSharedPreferences("FrontUser", MODE_PRIVATE);
			String fd = sp_fu.getString("FrontId", "");
			// FrontId defaults to "" when no user is stored, so the query then carries an empty
			// userid.
			String url = MyCommon.getDjmHost + "app/get_yunfei_list?userid="+fd+"&selluserid="+selluserid+"&areaid="+areaid;
			InputStream ins = MyCom.requestData(url);
			String rv = MyCom.inputstreamToString(ins);
			// A response without a "data" entry ends the fetch early, leaving the list empty and
			// the screen unchanged.
			Object data_rv = MyCommon.getMapForJson(rv).get("data");
			if(data_rv == null){
				return;
			}
			List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
			// myAdapter is set here on the worker thread and read by setadapter, so it must be
			// assigned before the post.
			myAdapter = new MyAdapter(xj_ChangeKDActivity.this, data);
			// The adapter and listener are set through the main-thread handler because the
			// ListView may only be changed on that thread.
			handler.post(setadapter);
		}};
	private MyAdapter myAdapter;
	private Runnable setadapter = new Runnable(){
		@Override
		public void run() {
			lv_main.setAdapter(myAdapter);
			lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListView myListView = (ListView) parent;
					@SuppressWarnings("unchecked")
					HashMap<String,Object> item = (HashMap<String,Object>) myListView.getItemAtPosition(position);
					String type = item.get("type").toString();       //类型
					String money = item.get("money").toString();     //金额
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("type", type);
			        bundle.putString("money", money);
					bundle.putString("tag", "item_select");
					message.setData(bundle);
					// The choice is passed as a message instead of being saved here, so the
					// preference write and broadcast run after this callback returns.
					myHandler.sendMessage(message);
					xj_ChangeKDActivity.this.finish();
				}});
		}};
    
    
    //Adapter
    public class MyAdapter extends SimpleAdapter {  
        /**
         * SimpleAdapter gets layout 0 and no mappings because getCount, getItem and getView are
         * overridden to read mData directly.
         */
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;
         
        public MyAdapter(Context context, List<Map<String, Object>> data) {    
            super(context, data, 0, null,null);
            mInflater = LayoutInflater.from(context);
            this.mData = data; 
        }
          
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing rather than failing.
            return (mData == null) ? 0 : mData.size();
            }
          
        public Object getItem(int position) {  
            return (mData == null) ? null : mData.get(position);  
        }  
        
        public long getItemId(int position) {  
            return position;  
        }  
        
        /**
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
        	ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.activity_xj__change_kd_lv_item, null);
            	//名称
            	holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            	convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }
            
            //运费类型
            String type = mData.get(position).get("type").toString();
            //快递金额
            String money = mData.get(position).get("money").toString();
            
            // Only EXPRESS, EMS and POST get a label; any other type leaves the row text empty.
            // For type "EMS" and money "12", the row reads "EMS：12".
            String yunfei_str = "";
            if(type.equals("EXPRESS")){
            	yunfei_str = "快递："+money;
            }
            if(type.equals("EMS")){
            	yunfei_str = "EMS："+money;
            }
            if(type.equals("POST")){
            	yunfei_str = "平邮："+money;
            }
            holder.tv_name.setText(yunfei_str);
            
			return convertView;  
        }
        
        public final class ViewHolder{
        	public TextView tv_name;
        }
        
    }
}
