/*
 * Shows the signed-in user's browsing history as date groups, each listing its goods, and opens a
 * goods page when a good is tapped. onCreate sends the user to the login screen when FrontId is
 * empty; otherwise it starts run_one on a new thread. run_one fetches and parses the history,
 * builds adapter_one and posts one_next, which attaches it on the UI thread. Adapter_One draws one
 * row per date with a NoScrollListView inside. For each row it builds an Adapter_Next from that
 * date's "goods" entry to fill the inner list.
 */
package com.dalmerel.jdq.User.Other;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoGoods.xj_GoodsActivity;
import com.dalmerel.jdq.NoScrollListView;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//足迹
public class xj_ZuJiActivity extends Activity {

	/**
	 * Created on the fetch thread and attached by one_next only after it is posted.
	 */
	private Adapter_One adapter_one;
	private ListView lv_main;
	private String fd ="";
	//声明一个handler对象
	private Handler handler = new Handler();
	private ProgressDialog pd;
	MyCommon MyCom = new MyCommon();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__zu_ji);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		lv_main = (ListView) findViewById(R.id.lv_main);
        SharedPreferences sp = this.getSharedPreferences("FrontUser", MODE_PRIVATE);
		String fd = sp.getString("FrontId", "");
		// An empty FrontId, the default when none is stored, sends the user to log in and closes
		// this screen.
		if (sp.equals(null) || fd.equals("")){
			Intent it = new Intent(xj_ZuJiActivity.this,
					xj_LoginActivity.class);
			startActivity(it);
			finish();
		}else{
			// The fetch runs off the UI thread, as Android does not allow network requests on it.
			new Thread(run_one).start();
		}
	}
	 private Runnable run_one=new Runnable(){  
	    
	      public void run(){    
	          // Any failure in the request or parsing is caught, printed and told. The adapter is
	          // then never posted, and the list stays empty.
	          try    { 
			         SharedPreferences sp = xj_ZuJiActivity.this.getSharedPreferences("FrontUser", MODE_PRIVATE);
					 String fd = sp.getString("FrontId", "");
					 String url = MyCommon.getDjmHost+"app/get_zuji_app?userid="+fd;
				     InputStream ins =MyCom.requestData(url);
				     String rv = MyCom.inputstreamToString(ins);   
				     Object data_rv=null;
				     data_rv = MyCommon.getMapForJson(rv).get("data");
				     // The "data" entry is itself parsed as a JSON list with one map per date
				     // group, each later read for its "date" and "goods" keys.
				     List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
				     adapter_one = new Adapter_One(xj_ZuJiActivity.this,data);        //更新组件显示的内容  
				     handler.post(one_next);  
			         }  catch(Exception e)    {  
			             e.printStackTrace();  
			             handler.post(load_fail);
			         }    
	     
	    }    
	 };
	 //派发到ui线程。通知更新UIlistview的item里的listview的值
	 private Runnable one_next=new Runnable()
	 {
	        public void run()
	        {
	        	lv_main.setAdapter(adapter_one);
	        }
	 };
	 //加载失败提示
	 private Runnable load_fail=new Runnable()
	 {
	        public void run()
	        {
	        	Toast.makeText(xj_ZuJiActivity.this,"加载失败，请稍后重试",Toast.LENGTH_SHORT).show();
	        }
	 };
	//自定义的Adapter_Next类
	public class Adapter_Next extends SimpleAdapter {
			 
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
	private NoScrollListView listView;
	// 定义变量
	public List<? extends Map<String, ?>> data;
	private LayoutInflater inflater;
	/**
	 * One holder field shared by every getView call; after each call it points at the holder of
	 * the row just bound.
	 */
	ViewHold hold = null;

		
	// 初始化配置
	public Adapter_Next(NoScrollListView listView, Context context,							
			List<Map<String, Object>> data) {
		// Rows come from the getView below, not from the zero layout id and null mappings handed
		// to SimpleAdapter.
		super(context, data, 0, null, null);
		this.data = data;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}

	class ViewHold {
		public TextView tv_title;
		public ImageView iv_goods;
		public TextView tv_priceyuyue;
	}
	// 获取每个View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			hold = new ViewHold();
			convertView = inflater.inflate(R.layout.activity_xj__zu_ji_lv_item_sub,null);
			hold.tv_title = (TextView) convertView.findViewById(R.id.title);
			hold.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			hold.tv_priceyuyue = (TextView) convertView.findViewById(R.id.priceyuyue);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
         // All three fields are reset on each call because a recycled row keeps its old content;
         // each "|" is stripped from priceyuyue, so "88|" becomes "88".
         hold.tv_title.setText(data.get(position).get("title").toString());
         ImageLoader.getInstance().displayImage((String) data.get(position).get("image"), hold.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);
         String pyy=((String) data.get(position).get("priceyuyue")).replace("|", "");
         hold.tv_priceyuyue.setText(pyy);
		 // setFlags overwrites every paint flag, so anti-aliasing is kept by listing it beside the
		 // strike-through.
		 hold.tv_priceyuyue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		return convertView;
		}
}
	    
	    
//自定义的Adapter_One类  
public class Adapter_One extends BaseAdapter{  
   	 private LayoutInflater mInflater;  
        //适配器填充源
        private List<Map<String, Object>> mData;  
        
        /**
         * Keeps the list of date groups as given; getCount reports zero for a null list.
         */
        public Adapter_One(Context context,List<Map<String, Object>> data){  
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
            public TextView ItemText;  
            public NoScrollListView ItemList;
            /**
             * Spacer shown above every group except the first.
             */
            public View v_h10;
        }  
    
        //重写getView方法
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
                  
            ViewHolder holder;
            if (convertView == null) {  
                holder=new ViewHolder();  
                
                //获取需要设置内容的view
                convertView = mInflater.inflate(R.layout.activity_xj__zu_ji_lv_item, null);  
                holder.ItemList=(NoScrollListView)convertView.findViewById(R.id.lv_item);  
				holder.ItemText=(TextView)convertView.findViewById(R.id.tv_namedianpu);
			 	holder.v_h10 =convertView.findViewById(R.id.v_h10);
                convertView.setTag(holder);  
               
            }else {  
                holder=(ViewHolder)convertView.getTag();  
            }  
			// Both branches set visibility because a recycled row keeps it: a row first bound at
			// position 0 would otherwise stay hidden when reused at position 3.
			if(position==0){
				holder.v_h10.setVisibility(View.GONE);
			}else{
				holder.v_h10.setVisibility(View.VISIBLE);
			}
			// Each "/" in the date becomes "-", so "a/b/c" shows as "a-b-c" after the 日期： label.
			holder.ItemText.setText("日期："+((String) mData.get(position).get("date")).replace("/", "-"));
			Object data_goods=null;
			data_goods = mData.get(position).get("goods");
			// The goods text is parsed again on every bind, so each scroll rebuilds the inner list
			// from JSON.
			List<Map<String, Object>> mData2 = MyCommon.getlistForJson(data_goods.toString());
			Adapter_Next adpt_next=new Adapter_Next(holder.ItemList, xj_ZuJiActivity.this, mData2);
			// setAdapter and the new listener replace whatever a recycled row's inner list held
			// before.
			holder.ItemList.setAdapter(adpt_next);
			//跳转
			holder.ItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position,
              long id) {				
				// The inner list delivers the click, so parent is this row's NoScrollListView and
				// the item is the good's map, which the cast expects to be a HashMap; its "id"
				// becomes the "id" extra for the goods page.
				NoScrollListView myListView = (NoScrollListView)parent;
				String idd = ((HashMap)myListView.getItemAtPosition(position)).get("id").toString();
        		Intent it = new Intent(xj_ZuJiActivity.this,xj_GoodsActivity.class);
    			it.putExtra("id", idd);
    			startActivity(it);	    		
               }
    	 });
			return convertView;
        }  
    }
}
