/*
 * Lists the signed-in user's saved goods and opens a goods page when a row is tapped. onCreate
 * reads FrontId from the FrontUser preferences: if it is empty, the login screen is started and
 * this activity finishes; otherwise fetchShouCangRunnable runs on a new thread. That thread
 * requests the user's list and parses the reply's "data" entry into row maps. It then builds
 * myAdapter and posts setadapter, or posts load_fail when "data" is missing. The handler is
 * created with the activity, so those posts run on the UI thread, where setadapter attaches the
 * adapter and the row click listener.
 */
package com.dalmerel.jdq.User.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的收藏

public class xj_ShouCangActivity extends Activity {

	private ListView lv_main;
	/**
	 * Assigned on the fetch thread and only read by setadapter, which is posted after the
	 * assignment.
	 */
	private MyAdapter myAdapter;
	//声明一个handler对象  
    private Handler handler=new Handler();
    MyCommon MyCom = new MyCommon();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__shou_cang);
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            	finish();
            }
         });
        lv_main = (ListView) findViewById(R.id.lv_main);
        SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
        String fd = sp.getString("FrontId", "");
		// An empty FrontId, the default when the key is absent, means no signed-in user, so the
		// login screen opens and finish() takes this screen off the back stack.
		if (sp.equals(null) || fd.equals("")){
			Intent it = new Intent(xj_ShouCangActivity.this,
					xj_LoginActivity.class);
			startActivity(it);
			finish();
		}else{
			// The network request goes to a background thread because Android does not allow
			// network requests on the UI thread.
			new Thread(fetchShouCangRunnable).start();
		}		
	}
  
  private Runnable fetchShouCangRunnable=new Runnable(){  
      
      
       public void run(){     
           	 // Reads FrontId again rather than taking the value checked in onCreate, and appends
           	 // it as the userid query parameter.
           	 SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
   			 String fd = sp.getString("FrontId", "");
   			 String url = MyCommon.getDjmHost+"app/get_shoucang_app?userid="+fd;
               InputStream ins =MyCom.requestData(url);
               String rv = MyCom.inputstreamToString(ins);   
               Object data_rv=null;
               data_rv = MyCommon.getMapForJson(rv).get("data");
               // A failed request or a reply without "data" is told, not dereferenced.
               if (data_rv == null) {
                   handler.post(load_fail);
                   return;
               }
               List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
               myAdapter = new MyAdapter(xj_ShouCangActivity.this,data);
                 //更新组件显示的内容  
               handler.post(setadapter);  
           
      }    
   };
   private Runnable load_fail=new Runnable(){
       public void run(){
           Toast.makeText(xj_ShouCangActivity.this,"加载失败，请稍后重试",Toast.LENGTH_SHORT).show();
      }
   };
   private Runnable setadapter=new Runnable(){  
       
       
       public void run(){     
           // The click listener is set only once data has arrived, so a tap always finds rows to
           // read.
           lv_main.setAdapter(myAdapter);
	       	// 跳转	
	       	lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	               @Override
	               public void onItemClick(AdapterView<?> parent, View view, int position,
	              long id) {				
					ListView myListView = (ListView)parent;
					// getItemAtPosition returns MyAdapter.getItem, the row map; the cast expects
					// the parsed rows to be HashMaps, and the row's "id" is passed on as the "id"
					// extra to the goods page.
					String idd = ((HashMap)myListView.getItemAtPosition(position)).get("id").toString();
	        		Intent it = new Intent(xj_ShouCangActivity.this,xj_GoodsActivity.class);
	    			it.putExtra("id", idd);
	    			startActivity(it);	    		
	               }
	    	 });
      }    
   };
	//自定义的MyAdpter类  
     public class MyAdapter extends BaseAdapter{  
          
         private LayoutInflater mInflater;  
         //适配器填充源
         private List<Map<String, Object>> mData;  
         
         /**
          * Keeps the given list as it is; getCount turns a null list into an empty ListView.
          */
         public MyAdapter(Context context,List<Map<String, Object>> data){  
             mInflater=LayoutInflater.from(context);  
             mData=data;
         }  
         
         // 返回数据项数目  
         @Override  
         public int getCount() {     
             return mData==null?0:mData.size();
         }  
         // 根据索引返回数据项内容  
         @Override  
         public Object getItem(int position) {  
             return mData==null?null:mData.get(position);  
        }  
          
         // 返回数据项ID  
         @Override  
         public long getItemId(int position) {  
             return position;  
         }  
         
         //保存组件内容，解决listview的循环利用加载数据问题。针对组件特别多的layout而言
         class ViewHolder {  
             public ImageView iv_goods;  
             public TextView title; 
             public TextView priceyuyue;
         }  
         
         //重写getView方法
         @Override  
         public View getView(int position, View convertView, ViewGroup parent) {  
                   
             ViewHolder holder;
             // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
             // when a row is first inflated.
             if (convertView == null) {  
                 holder=new ViewHolder();                 
                 //获取需要设置内容的view
                 convertView = mInflater.inflate(R.layout.activity_xj__shou_cang_lv_item, null);  
                 holder.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);  
                 holder.title=(TextView)convertView.findViewById(R.id.title);
			 	 holder.priceyuyue=(TextView)convertView.findViewById(R.id.priceyuyue);

                 convertView.setTag(holder); 
             }else {  
                 holder=(ViewHolder)convertView.getTag();  
             }  
             
             // Every field is set on each call because a recycled row still shows the values of
             // the row it held before.
             ImageLoader.getInstance().displayImage((String) mData.get(position).get("image"), holder.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);  
             holder.title.setText((String) mData.get(position).get("title"));
             // Each "|" is removed, so "99|" shows as "99".
             String pyy = ((String) mData.get(position).get("priceyuyue")).replace("|", "");
             holder.priceyuyue.setText(pyy);
			 // setFlags replaces the whole flag set, so anti-aliasing is listed together with the
			 // strike-through.
			 holder.priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

             return convertView;  
         }  
     }
}
