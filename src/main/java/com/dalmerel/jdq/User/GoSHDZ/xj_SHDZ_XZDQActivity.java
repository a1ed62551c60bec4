/*
 * Shows one level of the area hierarchy and hands the chosen area to the address form. onCreate
 * reads upid (default "0") and registers the activity with xj_AM. run_one then fetches the child
 * areas on a worker thread, and one_next attaches the list on the UI thread. A tap passes the
 * item's id, name and level through myHandler, which saves the id and name in the "areaInfo"
 * preferences and broadcasts "area_select_ok". Below level 3 it then opens another instance for
 * the children. At level 3 it pops every picker instance from xj_AM.
 */
package com.dalmerel.jdq.User.GoSHDZ;

import android.app.Activity;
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
import com.dalmerel.common.xj_AM;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class xj_SHDZ_XZDQActivity extends Activity {

	private ListView lv_main;

	MyCommon MyCom = MyCommon.sharedInstance();

	/**
	 * Stays "0" when the screen is opened without extras; nested instances replace it with the
	 * parent area's id.
	 */
	String upid = "0";

	private Handler handler = new Handler();

	private Adapter_One adapter_one;

	/**
	 * Created on the main thread, so the tap handling below runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		// 重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			Bundle data = msg.getData();

			String tag = data.getString("tag");

			switch (tag) {
			case "item_click":

				String id = data.getString("areaId");
				String name = data.getString("areaName");
				String level = data.getString("level");

				// 存储areaid
				SharedPreferences sp = getSharedPreferences("areaInfo",
						Activity.MODE_PRIVATE);

				SharedPreferences.Editor editor = sp.edit();
				editor.putString("areaId", id);
				editor.putString("areaName", name);

				// commit writes synchronously, so areaId is already stored when the broadcast
				// below makes the add form read it.
				editor.commit();
				// 通知其他更新
				Intent mIntent = new Intent("area_select_ok");
				// 发送广播
				sendBroadcast(mIntent);
				//判断结束
				if (Integer.valueOf(level) < 3) {
					// 如果不是最后一级则继续选中
					Intent it = new Intent(xj_SHDZ_XZDQActivity.this,
							xj_SHDZ_XZDQActivity.class);
					// Level 1 or 2 opens a child picker with the tapped id as its upid. For
					// example, a level "2" item passes 2 < 3 and opens another picker. Level 3 or
					// higher instead pops every picker instance from xj_AM, leaving other screens
					// in place.
					it.putExtra("upid", id);
					startActivity(it);
				} else {
					// 关闭所有选择地区的页面 (其它页面留着, 如提交订单页)
					while (xj_AM.getScreenManager().haveActivity(xj_SHDZ_XZDQActivity.class))
						xj_AM.getScreenManager().popActivity(xj_SHDZ_XZDQActivity.class);
				}
				break;
	
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__shdz__xzdq);

		// 添加至管理器
		xj_AM.getScreenManager().pushActivity(this);

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(clickListener);

		// 获取ID
		lv_main = (ListView) findViewById(R.id.lv_main);

		// 跳转进来的
		Bundle bd = this.getIntent().getExtras();
		// Extras are null when the picker is opened from the add form, which selects the top
		// level; child pickers pass upid explicitly.
		if (bd != null) {
			// 取出id
			upid = bd.getString("upid");
		}
		// 通过父级id请求列表
		new Thread(run_one).start();
	}

	private Runnable run_one = new Runnable() {
		public void run() {
			// Any failed request or parse is only logged, so the list stays empty and no click
			// listener is attached.
			try {
				// 请求地区列表
				String url = MyCommon.getDjmHost + "app/get_area_list?upid="
						+ upid;

				InputStream ins = MyCom.requestData(url);
				// 返回内容
				String rv = MyCom.inputstreamToString(ins);

				Object data_rv = MyCommon.getMapForJson(rv).get("data");
				List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv
						.toString());
				adapter_one = new Adapter_One(xj_SHDZ_XZDQActivity.this, data);// 新建listdata
																				// adapter
				handler.post(one_next);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable one_next = new Runnable() {
		public void run() {
			// 设置适配器
			lv_main.setAdapter(adapter_one);
			// 添加item点击事件
			lv_main.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListView myListView = (ListView) parent;
					HashMap<String, Object> item = (HashMap<String, Object>) myListView
							.getItemAtPosition(position);
					// 获取对应内容
					String idd = item.get("id").toString();
					String name = item.get("name").toString();
					String level = item.get("level").toString();

					// 忽略return,只传递数据
					Message message = Message.obtain();

					Bundle data = new Bundle();
					data.putString("areaId", idd);
					data.putString("areaName", name);
					data.putString("level", level);
					data.putString("tag", "item_click");
					message.setData(data);
					// The tap is passed on as an "item_click" message so that myHandler does the
					// saving, the broadcast and the navigation.
					myHandler.sendMessage(message);
				}
			});
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			}
		}
	};

	/**
	 * Binds only each area's name into a recycled row view; the id and level are read from the
	 * item map when a row is tapped.
	 */
	public class Adapter_One extends SimpleAdapter {// 继承simpleAdapter

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;

		public Adapter_One(Context context, List<Map<String, Object>> data) {
			super(context, data, 0, null, null);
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_xj__shdz__xzdq_list_item, null);

				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText((String) mData.get(position).get("name"));

			return convertView;
		}

		class ViewHolder {
			public TextView tv_title;
		}
	}

}
