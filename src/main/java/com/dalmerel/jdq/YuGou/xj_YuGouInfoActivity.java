/*
 * Shows the current user's pre-order list grouped by seller, lets the user change item quantities
 * or delete items, and submits a phone number for the order. A worker thread fetches the list as
 * JSON and builds an Adapter_One of seller rows; the shared Handler then attaches it on the UI
 * thread. Each seller row nests an Adapter_Next of goods rows. Both adapters share guidMapEdit,
 * whose keys mark which goods are in edit mode and whose values hold their edited counts. A
 * successful quantity change or delete re-runs run_one to reload the whole list.
 */
package com.dalmerel.jdq.YuGou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.dalmerel.common.xj_AM;
import com.dalmerel.jdq.NoScrollListView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_YuGouInfoActivity extends Activity {

	private ListView lv_main;
	private Adapter_One adapter_one;
	private EditText et_phone;
	private Button btn_tijiao;
	private ProgressDialog pd;
	
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread; the worker threads use it to touch views.
	 */
	private Handler handler = new Handler();
	MyCommon MyCom=new MyCommon();
	
	/**
	 * Maps a goods guid to a map whose "number" entry is the edited count as a string. A guid
	 * being present is what puts that goods row into edit mode (rl_two shown) and makes its seller
	 * button read "完成".
	 */
	private Map<String, Object> guidMapEdit = new HashMap<String, Object>();
	/**
	 * Maps the seller row position, as a string, to the goods adapter most recently built for that
	 * row, so the row's edit button can refresh its own goods list.
	 */
	private Map<String, Object> guidMapAdpt = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__yu_gou_info);
		xj_AM.getScreenManager().pushActivity(this);
		
		ImageButton ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		lv_main=(ListView)findViewById(R.id.lv_main);
		et_phone=(EditText)findViewById(R.id.et_phone);
		btn_tijiao=(Button)findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString();
				// Only a number accepted by MyCommon.isMobile is sent; anything else just shows a
				// toast and makes no request.
				if (MyCommon.isMobile(phone)){
					//加载参数
					String params = "<root>";
					// The phone is wrapped in CDATA so markup characters in the input can't break
					// the XML. The other two fields are always sent empty.
					params += "<shouji><![CDATA["+phone+"]]></shouji>";
					params += "<yuyueren></yuyueren><dizhi></dizhi>";
					params += "</root>";
					final String params2=params;
					pd= ProgressDialog.show(xj_YuGouInfoActivity.this, "", "处理中...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								Looper.prepare();
								SharedPreferences sp = getSharedPreferences("FrontUser", Activity.MODE_PRIVATE);
								// The user id comes from the "FrontUser" preferences and is an
								// empty string when no "FrontId" is stored.
								String url = MyCommon.getDjmHost + "ajax/yuyue_submit_new_app?userid="+sp.getString("FrontId", "");
								String rv = MyCom.SendPost(url, params2, "utf-8");
								Log.e("rv",url);
								Object data_rv=MyCommon.getMapForJson(rv).get("data");
								// A reply whose "data" is not "ok" leaves the user on this screen.
								// A missing "data" field throws, and the catch only dismisses the
								// dialog.
								if (data_rv.toString().equals("ok")){
									/* 通知记录列表更新 */
									Intent mIntent=new Intent("JiLuRight_XiuGai");
									sendBroadcast(mIntent);
									Intent it = new Intent(xj_YuGouInfoActivity.this, xj_YuGouOkActivity.class);
									startActivity(it);
								}
								pd.dismiss();
							}catch(Exception e){
								e.printStackTrace();
								pd.dismiss();
							}
						}
					}).start();
				}else{
					Toast.makeText(xj_YuGouInfoActivity.this, "手机号码错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Starts the first load; run_one dismisses this dialog whether the load succeeds or fails.
		pd= ProgressDialog.show(this, "", "加载中...");
		new Thread(run_one).start();
	}

	/**
	 * Fetches the user's pre-order data and parses the "data" field of the JSON reply into one map
	 * per seller. It builds a new Adapter_One off the UI thread, then posts one_next so only the
	 * UI thread calls setAdapter. It is also re-run after a successful edit or delete to reload
	 * everything.
	 */
	private Runnable run_one=new Runnable() {
		public void run() {
			try{
				SharedPreferences sp = getSharedPreferences("FrontUser", Activity.MODE_PRIVATE);
				String url = MyCommon.getDjmHost + "app/get_yugou?userid="+sp.getString("FrontId", "");
				InputStream ins= MyCom.requestData(url);
				String rv=MyCom.inputstreamToString(ins);
				Object data_rv=MyCommon.getMapForJson(rv).get("data");
				List<Map<String, Object>> data=MyCommon.getlistForJson(data_rv.toString());
				adapter_one=new Adapter_One(xj_YuGouInfoActivity.this,data);
				handler.post(one_next);
				pd.dismiss();
			}catch(Exception e){
				e.printStackTrace();
				pd.dismiss();
			}
		}
	};
	private Runnable one_next=new Runnable() {
		public void run() {
			lv_main.setAdapter(adapter_one);
		}
	};
	/**
	 * Posted through the handler when a quantity change is rejected or throws, because a toast has
	 * to be shown from the UI thread.
	 */
	private Runnable edit_fail=new Runnable() {
		public void run() {
			Toast.makeText(xj_YuGouInfoActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Adapter for the outer list, with one row per seller. Each row holds a name label, an
	 * edit/finish button and a NoScrollListView of that seller's goods.
	 */
	public class Adapter_One extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;

		public Adapter_One(Context context, List<Map<String, Object>> value) {
	        mInflater = LayoutInflater.from(context);
	    	  mData = value;
	     }
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=mInflater.inflate(R.layout.activity_xj__yu_gou_info_lv_item, null);
				
				holder.ItemList=(NoScrollListView) convertView.findViewById(R.id.lv_item);
				holder.ItemText = (TextView) convertView.findViewById(R.id.tv_namedianpu);
				holder.v_h10=convertView.findViewById(R.id.v_h10);
				holder.btn_edit=(Button)convertView.findViewById(R.id.btn_edit);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// v_h10 separates seller blocks, so it is hidden above the first block only.
			if (position==0){
				holder.v_h10.setVisibility(View.GONE);
			}else{
				holder.v_h10.setVisibility(View.VISIBLE);
			}
			holder.ItemText.setText("卖家："+ (String) mData.get(position).get("sellerName"));
			// The label is derived from guidMapEdit, not stored, so a recycled row shows the right
			// state for whichever seller it now displays.
			if (selectornot_section_edit(position)){
				holder.btn_edit.setText("完成");
			}else{
				holder.btn_edit.setText("编辑");
			}
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button btn=(Button)v;
					// Entering edit mode copies each goods item's server count into guidMapEdit
					// under its guid. Refreshing the row's goods adapter then swaps each goods row
					// to its editing layout.
					if (btn.getText().toString().equals("编辑")){
						
						btn.setText("完成");
						Object data_goods=mData.get(position).get("goods");
						List<Map<String, Object>> list=MyCommon.getlistForJson(data_goods.toString());
						for(int i=0;i<list.size();i++){
							String guid=(String) list.get(i).get("guid");
							String number=(String) list.get(i).get("number");
							Map<String, Object> obj = new HashMap<String, Object>();
							obj.put("number", number);
							guidMapEdit.put(guid, obj);
						}
						
						Adapter_Next adpt_next=(Adapter_Next)guidMapAdpt.get(""+position);
						adpt_next.update();
						
					}else{
						// Leaving edit mode builds the change request from the edited counts and
						// removes those guids, so the goods rows return to display mode. For
						// example, seller X with goods a edited from 2 to 3 sends <root
						// selluserid="X"><item><guid>a</guid><number>3</number></item></root>.
						btn.setText("编辑");
						String selluserid=(String) mData.get(position).get("selluserid");
						String sendStr="<root selluserid=\""+selluserid+"\">";
						Object data_goods=mData.get(position).get("goods");
						List<Map<String, Object>> list=MyCommon.getlistForJson(data_goods.toString());
						for(int i=0;i<list.size();i++){
							String guid=(String) list.get(i).get("guid");
							// Every guid of this seller is expected to be in guidMapEdit here,
							// because the "完成" label only appears when selectornot_section_edit
							// found all of them.
							String number=(String) ((Map<String, Object>) guidMapEdit.get(guid)).get("number");
							guidMapEdit.remove(guid);
							
							sendStr+="<item>";
							sendStr+="<guid>"+guid+"</guid>";
							sendStr+="<number>"+number+"</number>";
							sendStr+="</item>";
						}
						sendStr+="</root>";
						btnEditOverClick(sendStr);
						
						Adapter_Next adpt_next=(Adapter_Next)guidMapAdpt.get(""+position);
						adpt_next.update();
						
					}
				}
			});
			
			// The goods arrive as a JSON string inside the seller map and are parsed again on
			// every getView. A new Adapter_Next replaces this position's entry in guidMapAdpt each
			// time the row is drawn.
			Object data_goods=mData.get(position).get("goods");
			List<Map<String, Object>> mData2=MyCommon.getlistForJson(data_goods.toString());

			//adpt
			String SellUserId = (String) mData.get(position).get("selluserid");
			String Id = (String) mData.get(position).get("id");
			Adapter_Next adpt_next=new Adapter_Next(holder.ItemList,xj_YuGouInfoActivity.this,mData2, SellUserId, Id);
			guidMapAdpt.put(""+position, adpt_next);
			holder.ItemList.setAdapter(adpt_next);
			
			return convertView;
		}
		
		/**
		 * Posts the quantity XML on a worker thread. If the reply's data is "ok", the list is
		 * reloaded with run_one; otherwise edit_fail shows a toast.
		 */
		public void btnEditOverClick(String sendStr){
			final String params=sendStr;
			pd= ProgressDialog.show(xj_YuGouInfoActivity.this, "", "处理中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						SharedPreferences sp = getSharedPreferences("FrontUser", Activity.MODE_PRIVATE);
						String url = MyCommon.getDjmHost + "ajax/yuyuenumchange_app?userid="+sp.getString("FrontId", "");
						String rv = MyCom.SendPost(url, params, "utf-8");
						Object data_rv=MyCommon.getMapForJson(rv).get("data");
						if (data_rv.toString().equals("ok")){
							new Thread(run_one).start();
						}else{
							handler.post(edit_fail);
						}
						pd.dismiss();
					}catch(Exception e){
						e.printStackTrace();
						handler.post(edit_fail);
						pd.dismiss();
					}
				}
			}).start();
		}
		
		/**
		 * True only when every goods guid of this seller is in guidMapEdit; a seller with no goods
		 * therefore yields true. It returns false at the first guid not found.
		 */
		public boolean selectornot_section_edit(int position){
			Object data_goods=mData.get(position).get("goods");
			List<Map<String, Object>> list=MyCommon.getlistForJson(data_goods.toString());
			for(int i=0;i<list.size();i++){
				String guid=(String) list.get(i).get("guid");
				if (guidMapEdit.containsKey(guid)){
					continue;
				}else{
					return false;
				}
			}
			return true;
		}
		
		class ViewHolder {
			public TextView ItemText;
			public NoScrollListView ItemList;
			public View v_h10;
			public Button btn_edit;
		}
		
	}

	/**
	 * Adapter for one seller's goods. Passing resource 0 and null from/to to SimpleAdapter leaves
	 * all binding to the overridden getView. SellUserId picks the price text, and the edit state
	 * comes from the outer guidMapEdit.
	 */
	public class Adapter_Next extends SimpleAdapter  {
		ViewHold hold = null;
		public List<? extends Map<String, ?>> data;
		private LayoutInflater inflater;
		private NoScrollListView listView;
		private String SellUserId, Id;

		public Adapter_Next(NoScrollListView listView, Context context,List<Map<String, Object>> data, String SellUserId, String Id) {
			super(context, data, 0,null , null);
			this.data = data;
			this.SellUserId=SellUserId;
			this.Id=Id;
			this.listView=listView;
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				hold = new ViewHold();
				convertView = inflater.inflate(R.layout.activity_xj__yu_gou_info_lv_item_sub, null);
				hold.rl_one=(RelativeLayout)convertView.findViewById(R.id.rl_one);
				hold.rl_two=(RelativeLayout)convertView.findViewById(R.id.rl_two);
				hold.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
				hold.tv_other=(TextView)convertView.findViewById(R.id.tv_other);
				hold.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);
				hold.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
				hold.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
				
				hold.et_number=(EditText)convertView.findViewById(R.id.et_number);
				hold.btn_del=(Button)convertView.findViewById(R.id.btn_del);
				hold.btn_jian=(Button)convertView.findViewById(R.id.btn_jian);
				hold.btn_jia=(Button)convertView.findViewById(R.id.btn_jia);
				
				convertView.setTag(hold);
			} else {
				hold=(ViewHold) convertView.getTag();
			}
			
			//list属性
			hold.et_number.setKeyListener(null);
			
			// The count field is made non-typeable, so it changes only through the plus and minus
			// buttons. It shows the edited count when the guid is being edited, otherwise the
			// server's number.
			if (guidMapEdit.get(data.get(position).get("guid").toString())!=null){
				hold.et_number.setText(((Map<String, Object>)guidMapEdit.get(data.get(position).get("guid").toString())).get("number").toString());
			}else{
				hold.et_number.setText(data.get(position).get("number").toString());
			}

			//其他属性
			hold.tv_title.setText(data.get(position).get("title").toString());
			hold.tv_other.setText(data.get(position).get("other").toString());
			ImageLoader.getInstance().displayImage((String) data.get(position).get("img"),hold.iv_goods, ImageLoaderConfig.mHallIconLoaderOptions);
			// Only seller id "89" shows the client's bid price; every other seller, including
			// "9084", shows the same placeholder.
			if (SellUserId.equals("89")){
				hold.tv_price.setText("您出价："+ data.get(position).get("price_client"));
			} else if(SellUserId.equals("9084")) {
				hold.tv_price.setText("价格：--");
			}else {
				hold.tv_price.setText("价格：--");
			}
			// The display-mode count always shows the server's number, even while an edited value
			// exists.
			hold.tv_number.setText("x"+(String) data.get(position).get("number"));
			
			//按钮功能
			hold.btn_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The current count is read by rendering a fresh row for this position,
						// which takes its text from guidMapEdit or the server data by the same
						// rule as above. The count never goes below 1: for example 3 becomes 2,
						// while 1 is left unchanged.
						EditText et_n=(EditText)getView(position,null,null).findViewById(R.id.et_number);
						String number=et_n.getText().toString();
						if (Integer.parseInt(number)>1){
							String guid=(String) data.get(position).get("guid");
							Map<String, Object> obj = new HashMap<String, Object>();
							obj.put("number",""+(Integer.parseInt(number)-1));
							guidMapEdit.put(guid,obj);
							
							update();
						}
		            }
			});
			hold.btn_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plus has no upper bound: 3 becomes 4, and the new value is stored in
					// guidMapEdit before the list redraws.
					EditText et_n=(EditText)getView(position,null,null).findViewById(R.id.et_number);
					String number=et_n.getText().toString();
					String guid=(String) data.get(position).get("guid");
					Map<String, Object> obj = new HashMap<String, Object>();
					obj.put("number",""+(Integer.parseInt(number)+1));
					guidMapEdit.put(guid,obj);
					
					update();
	            }
			});
			hold.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The guid is captured before the dialog opens, so confirming deletes the item
					// this row showed when it was tapped.
					final String guidt=(String) data.get(position).get("guid");
					AlertDialog.Builder builder=new AlertDialog.Builder(xj_YuGouInfoActivity.this);
					builder.setMessage("确认删除吗？");
					builder.setTitle("");
					builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pd= ProgressDialog.show(xj_YuGouInfoActivity.this, "", "处理中...");
							new Thread(new Runnable() {
								@Override
								public void run() {
									try{
										SharedPreferences sp = getSharedPreferences("FrontUser", Activity.MODE_PRIVATE);
										// The delete goes out as a GET with the guid and user id
										// in the query. Only an "ok" reply reloads the list; any
										// other reply leaves it as it was.
										String url = MyCommon.getDjmHost + "ajax/yuyuepredel_app?guid="+guidt+"&userid="+sp.getString("FrontId", "");
										String rv = MyCom.sendGet_Str(url);
										Object data_rv=MyCommon.getMapForJson(rv).get("data");
										pd.dismiss();
										if (data_rv.toString().equals("ok")){
											new Thread(run_one).start();
										}
									}catch(Exception e){
										e.printStackTrace();
										pd.dismiss();
									}
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show(); 
				}
			});

			//界面效果
			String guid=(String) data.get(position).get("guid");
			// Rows whose guid is in guidMapEdit show rl_two, the editing layout, and hide rl_one,
			// the display layout.
			if (guidMapEdit.containsKey(guid)){
				hold.rl_one.setVisibility(View.GONE);
				hold.rl_two.setVisibility(View.VISIBLE);
			}else{
				hold.rl_one.setVisibility(View.VISIBLE);
				hold.rl_two.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Redraws every goods row, so changes in guidMapEdit show up in both the counts and the
		 * layouts.
		 */
		public void update(){
			this.notifyDataSetChanged();
		}
		
		class ViewHold {
			public RelativeLayout rl_one;
			public RelativeLayout rl_two;
			public TextView tv_title;
			public TextView tv_other;
			public ImageView iv_goods;
			public TextView tv_price;
			public TextView tv_number;
			public EditText et_number;
			public Button btn_del;
			public Button btn_jian;
			public Button btn_jia;
		}
		
	}
	
}
