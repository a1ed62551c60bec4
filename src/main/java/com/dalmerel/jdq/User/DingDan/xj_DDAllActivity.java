/*
 * Shows the logged-in user's orders as a list of orders, each containing a nested list of its
 * goods. onCreate reads the user id from the "FrontUser" preferences. With an id, it shows a
 * progress dialog and starts run_one on a background thread; without one, it opens the login
 * screen and finishes. run_one fetches and parses the order list, builds Adapter_One, and posts
 * one_next to the main-thread handler to attach it, or posts load_fail to show a toast.
 * Adapter_One binds each order's seller, status and goods, creating an Adapter_Next per row for
 * its embedded list; Adapter_Next draws each good and, on the last row only, the total and the
 * status-dependent buttons.
 */
package com.dalmerel.jdq.User.DingDan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 *
 * 订单页面
 */
public class xj_DDAllActivity extends Activity {

	private ListView lv_main;
	/**
	 * Stays empty unless preferences hold FrontId; empty means no stored login, which sends the
	 * user to the login screen, and otherwise it becomes the userid query parameter of the order
	 * request.
	 */
	private String fd="";//fd个人id
	private ProgressDialog pd;
	/**
	 * Created on the main thread along with the activity, so the runnables that run_one posts
	 * execute on the UI thread, where views may be changed and toasts shown.
	 */
	private Handler handler = new Handler();
	/**
	 * Assigned on the background thread in run_one before one_next is posted, then read by
	 * one_next on the UI thread.
	 */
	private Adapter_One adapter_one;
	MyCommon MyCom=new MyCommon();
	private Map<String,Object> guidMapEdit=new HashMap<String, Object>();
	/**
	 * Keyed by the order's list position as a string ("0", "1", ...); each Adapter_One.getView
	 * call replaces the entry for that position with a freshly built Adapter_Next.
	 */
	private Map<String,Object> guidMapAdpt=new HashMap<String, Object>();//保存第二级adpt的map

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__ddall);
		//返回事件
		ImageButton ib_back= (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//数据
		lv_main= (ListView) findViewById(R.id.lv_main);

		//登录验证
		SharedPreferences sp=getSharedPreferences("FrontUser", MODE_PRIVATE);
		if(!sp.equals(null)){
			fd=sp.getString("FrontId","");
		}
		// Only a non-empty id starts the load; run_one dismisses the dialog on both the success
		// and the failure path.
		if(!fd.equals("")){
			pd = ProgressDialog.show(this, "", "加载中...");
			//拉取订单数据
			new Thread(run_one).start();
		}else {
			//登录页面
			Intent it=new Intent(this,xj_LoginActivity.class);
			startActivity(it);
			// Finishing here means that pressing back on the login screen does not return to this
			// empty order page.
			finish();
		}

	}

	//订单拉取
	private Runnable run_one=new Runnable(){
		@Override
		public void run() {
			try {
				String url=MyCommon.getDjmHost+"app/get_dingdan_list?userid="+fd;
				InputStream ins=MyCom.requestData(url);
				String rv=MyCom.inputstreamToString(ins);
				// The response must be a JSON object whose "data" member holds the order array;
				// that member is turned back into text and parsed again into a list of maps. If
				// "data" is absent, toString throws, and the catch below shows the failure toast.
				Object data_rv= MyCommon.getMapForJson(rv).get("data");
				List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv.toString());
				adapter_one=new Adapter_One(xj_DDAllActivity.this,data);
				// setAdapter is not called here because the ListView may only be changed from the
				// UI thread; posting hands that step to the main-thread handler.
				handler.post(one_next);
				pd.dismiss();
			}catch (Exception e){
				e.printStackTrace();
				pd.dismiss();
				handler.post(load_fail);
			}
		}
	};
	private Runnable one_next=new Runnable(){
		@Override
		public void run() {
			lv_main.setAdapter(adapter_one);
		}
	};
	//加载失败提示
	private Runnable load_fail=new Runnable(){
		@Override
		public void run() {
			Toast.makeText(xj_DDAllActivity.this,"加载失败，请稍后重试",Toast.LENGTH_SHORT).show();
		}
	};

	//订单
	public   class Adapter_One extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;
		public Adapter_One(Context context,List<Map<String, Object>> data){
			mInflater=LayoutInflater.from(context);
			mData = data;
		}
		@Override
		public int getCount() {
			// A null list is treated as an empty one, so no rows are drawn.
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
			// Caches the row's child views in the row's tag so that a recycled convertView skips
			// repeated findViewById lookups.
			class ViewHolder {
				public NoScrollListView ItemList;
				public TextView tv_namedianpu,tv_top_info;
				public View v_h10;
			}
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView=mInflater.inflate(R.layout.activity_xj__ddall_lv_item,null);
				holder.ItemList=(NoScrollListView) convertView.findViewById(R.id.lv_item);
				holder.tv_namedianpu=(TextView) convertView.findViewById(R.id.tv_namedianpu);
				holder.tv_top_info=(TextView) convertView.findViewById(R.id.tv_top_info);
				holder.v_h10=convertView.findViewById(R.id.v_h10);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Both branches set visibility because rows are recycled: a row that was once first
			// must show v_h10 again when it is reused further down.
			if(position==0){
				holder.v_h10.setVisibility(View.GONE);
			}else {
				holder.v_h10.setVisibility(View.VISIBLE);
			}
			//卖家名称
			holder.tv_namedianpu.setText("卖家："+(String)mData.get(position).get("sellerName"));
			//订单状态信息显示
			String status=(String)mData.get(position).get("status");
			// The codes "0" to "5" map in order to 待付款, 待发货, 待收货, 交易成功, 退款售后 and 交易关闭;
			// Adapter_Next uses the same codes to choose the buttons on the last row.
			if(status.equals("0")){
				holder.tv_top_info.setText("待付款");
			}
			if(status.equals("1")){
				holder.tv_top_info.setText("待发货");
			}
			if(status.equals("2")){
				holder.tv_top_info.setText("待收货");
			}
			if(status.equals("3")){
				holder.tv_top_info.setText("交易成功");
			}
			if(status.equals("4")){
				holder.tv_top_info.setText("退款售后");
			}
			if(status.equals("5")){
				holder.tv_top_info.setText("交易关闭");
			}
			//订单商品列表
			Object data_goods= mData.get(position).get("goods");
			// The order's "goods" value is turned into text and parsed into the list of maps that
			// backs the nested list.
			List<Map<String, Object>> mData2 = MyCommon.getlistForJson(data_goods.toString());
			//获取其他信息
			String sellUserId=(String)mData.get(position).get("selluserid");
			String Id=(String)mData.get(position).get("id");
			String orderid=(String)mData.get(position).get("orderid");
			// A new nested adapter is built on every bind of this row; it carries the order's
			// status so that its last row can choose the buttons, and it also stores Id and
			// orderid.
			Adapter_Next adpt_next=new Adapter_Next(holder.ItemList, xj_DDAllActivity.this, mData2,status,Id,orderid);
			guidMapAdpt.put(""+position,adpt_next);
			holder.ItemList.setAdapter(adpt_next);
			return convertView;
		}

	}

	//订单下的商品列表
	public class Adapter_Next extends SimpleAdapter {
		private LayoutInflater inflater;
		ViewHold hold = null;
		public List<? extends Map<String, ?>> data;
		private NoScrollListView listView;
		private String status,Id,orderid;
		public Adapter_Next(NoScrollListView listView, Context context,
							List<Map<String, Object>> data, String status, String Id, String orderid) {
			// SimpleAdapter receives layout 0 and null from/to arrays; its own binding is not
			// used, because getCount, getItem and getView are all overridden here.
			super(context, data, 0, null, null);
			this.data = data;
			this.status=status;
			this.Id=Id;
			this.orderid=orderid;
			this.listView=listView;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Unlike Adapter_One, this has no null check, so data must be a list.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.activity_xj__ddall_lv_item_sub,null);
				hold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				hold.tv_other = (TextView) convertView.findViewById(R.id.tv_other);
				hold.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
				hold.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				hold.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				hold.ll_bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
				hold.tv_heji = (TextView) convertView.findViewById(R.id.tv_heji);
				hold.btn_one= (Button) convertView.findViewById(R.id.btn_one);
				hold.btn_two= (Button) convertView.findViewById(R.id.btn_two);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			hold.tv_title.setText(data.get(position).get("title").toString());
			hold.tv_other.setText(data.get(position).get("other").toString());
			ImageLoader.getInstance().displayImage((String) data.get(position).get("img"), hold.iv_goods,
					ImageLoaderConfig.mHallIconLoaderOptions);
			hold.tv_number.setText("x"+(String)data.get(position).get("number"));
			hold.tv_price.setText("价格："+data.get(position).get("price").toString());

			// Only the order's last good shows the bottom bar with the total and buttons. Other
			// rows hide it, which must be reset explicitly because a recycled row may have been a
			// last row before.
			if(position==getCount()-1){//底部
				hold.ll_bottom.setVisibility(View.VISIBLE);
				hold.tv_heji.setText(get_heji());
//				订单状态 0 是待付款  1是待发货 2是待收货  3是交易成功  4是退款售后  5是交易关闭
				if(status.equals("0")){
					hold.btn_one.setText("付款");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_red));
					hold.btn_one.setTextColor(Color.parseColor("#ffffff"));
					hold.btn_two.setText("交易关闭");
					hold.btn_two.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
				}
				if(status.equals("1")){
					hold.btn_one.setText("申请退款");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
					hold.btn_two.setVisibility(View.GONE);
				}
				if(status.equals("2")){
					hold.btn_one.setText("确认收货");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_red));
					hold.btn_one.setTextColor(Color.parseColor("#ffffff"));
					hold.btn_two.setText("申请退款");
					hold.btn_two.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
				}
				if(status.equals("3")){
					hold.btn_one.setText("删除");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
					hold.btn_two.setVisibility(View.GONE);
				}
				if(status.equals("4")){
					hold.btn_one.setText("取消退款");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
					hold.btn_two.setVisibility(View.GONE);
				}
				if(status.equals("5")){
					hold.btn_one.setText("删除");
					hold.btn_one.setBackground(getResources().getDrawable(R.drawable.xj_corner3_bg_eee));
					hold.btn_two.setVisibility(View.GONE);
				}

			}else{
				hold.ll_bottom.setVisibility(View.GONE);
			}
			return convertView;
		}

		//计算价格
		public String get_heji(){
			// Adds price × number over every good, then rounds to two decimals. Example: price
			// "12.5" × number "2" plus price "3.333" × number "3" gives 25 + 9.999 = 34.999;
			// Math.round(3499.9) = 3500, /100.0 = 35.0, returned as "35.0".
			Double he=0.0;
			double s1=0.0,s2=0.0;
			for(int j=0;j<getCount();j++){
				s1=he;
				s2=Double.valueOf(data.get(j).get("price").toString());
				// number is parsed with Integer.valueOf, so a value such as "2.0" throws
				// NumberFormatException; price may hold decimals.
				he=s1+s2*Integer.valueOf(data.get(j).get("number").toString());
			}
			return String.valueOf(Math.round(he*100)/100.0);
		}
		public void update(){
			// Redraws the rows from the current contents of data.
			notifyDataSetChanged();
		}

		class ViewHold {
			public ImageView iv_goods;
			public TextView tv_title, tv_other, tv_price, tv_number,tv_heji;
			public LinearLayout ll_bottom;
			public Button btn_one,btn_two;
		}
	}

}
