/*
 * Shows the signed-in user's shipping addresses and lets them set one as the default, delete one,
 * or open the add screen. fetchDizhiRunnable runs on a worker thread and reads FrontId from the
 * "FrontUser" preferences. It then requests the list, parses the "data" array into maps, builds a
 * MyAdapter into the shared myAdapter field, and posts setadapter so the ListView is updated on
 * the UI thread. The select and delete buttons each send a request on a new thread and, on an "ok"
 * reply, start fetchDizhiRunnable again. The list is also fetched again when the "area_add_ok"
 * broadcast arrives, which xj_SHDZAddActivity sends after a save.
 */
package com.dalmerel.jdq.User.GoSHDZ;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class xj_SHDZActivity extends Activity {

	private ListView lv_main;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * anything posted here runs on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Written by the worker in fetchDizhiRunnable and read by setadapter on the UI thread; each
	 * fetch replaces it with a new adapter.
	 */
	private MyAdapter myAdapter;

	/**
	 * Shared by the set-default and delete flows; it holds whichever progress dialog was shown
	 * most recently, and the worker that follows dismisses it.
	 */
	private ProgressDialog pd;

	MyCommon MyCom = MyCommon.sharedInstance();

	/**
	 * Runs fetchDizhiRunnable again after xj_SHDZAddActivity reports a saved address, so a new
	 * entry shows up when the user returns to this list.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("area_add_ok")) {
				// 有值
				update_dizhi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__shdz);

		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as this activity.
		myIntentFilter.addAction("area_add_ok");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(clickListener);
		Button btn_new = (Button) findViewById(R.id.btn_new);
		btn_new.setOnClickListener(clickListener);

		// 获取ID
		lv_main = (ListView) findViewById(R.id.lv_main);

		// 请求收货地址list
		new Thread(fetchDizhiRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	// 更新地址
	protected void update_dizhi() {
		// Each call starts a fresh worker, the same way onCreate does the first fetch.
		new Thread(fetchDizhiRunnable).start();
	}

	// 在UI线程提示
	private void tell(final String text) {
		// tell is called from worker threads, so the toast is posted to the UI-thread handler
		// instead of being shown directly.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(xj_SHDZActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Runnable fetchDizhiRunnable = new Runnable() {
		public void run() {
			// FrontId is read again on every run instead of being cached; if it is missing, the
			// userid parameter is sent empty.
			SharedPreferences sp = getSharedPreferences("FrontUser",
					Activity.MODE_PRIVATE);
			String fd = sp.getString("FrontId", "");
			// 请求收货地址列表
			String url = MyCommon.getDjmHost + "app/get_dizhi_list?userid="
					+ fd;

			InputStream ins = MyCom.requestData(url);
			// 返回内容
			String rv = MyCom.inputstreamToString(ins);
			// 取json中data
			Object data_rv = MyCommon.getMapForJson(rv).get("data");
			// On this early return myAdapter and the ListView are left untouched, so any list
			// already on screen stays visible.
			if (data_rv == null) {
				// 请求失败或应答无data
				tell("加载失败，请稍后重试");
				return;
			}
			// Each map is expected to carry the keys sjr_sj, def, dizhi and guid, which getView
			// and the button listeners read.
			List<Map<String, Object>> data = MyCommon.getlistForJson(data_rv
					.toString());
			// The adapter is built off the UI thread but attached only in setadapter, because the
			// ListView may only be touched on the UI thread.
			myAdapter = new MyAdapter(xj_SHDZActivity.this, data);// 新建listdata
																	// adapter
			handler.post(setadapter);
		}
	};

	private Runnable setadapter = new Runnable() {
		public void run() {
			// 设置适配器
			lv_main.setAdapter(myAdapter);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			// Opens the add screen. When it saves, its "area_add_ok" broadcast causes this list to
			// be fetched again.
			case R.id.btn_new:
				Intent it = new Intent(xj_SHDZActivity.this,
						xj_SHDZAddActivity.class);
				startActivity(it);
				break;
			}
		}
	};

	/**
	 * Overrides getCount, getItem and getView, so SimpleAdapter's own column binding is bypassed.
	 */
	public class MyAdapter extends SimpleAdapter {// 继承simpleAdapter

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mData;

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			// Passes resource 0 and null from/to mappings because all row binding is done in
			// getView.
			super(context, data, 0, null, null);
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		public int getCount() {
			// A null list is shown as zero rows instead of throwing.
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
			// A row view is inflated only when there is no recycled view; the ViewHolder stored in
			// its tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_xj__shdz_list_item, null);

				holder.tv_sjr = (TextView) convertView.findViewById(R.id.tv_sjr);
				holder.tv_mrdz = (TextView) convertView
						.findViewById(R.id.tv_mrdz);
				holder.tv_xxdz = (TextView) convertView
						.findViewById(R.id.tv_xxdz);
				holder.btn_select = (Button) convertView
						.findViewById(R.id.btn_select);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_sjr.setText((String) mData.get(position).get("sjr_sj"));
			// An empty def marks a non-default address: the default label is hidden and the select
			// button is enabled. Any other value marks the default: the label is shown and the
			// button is disabled. For example, def="" gives a hidden label and a clickable button.
			if (((String) mData.get(position).get("def")).equals("")) {
				holder.tv_mrdz.setVisibility(View.GONE);
				holder.btn_select.setBackgroundResource(R.drawable.selected);
				holder.btn_select.setEnabled(true);
			} else {
				holder.tv_mrdz.setVisibility(View.VISIBLE);
				holder.btn_select.setBackgroundResource(R.drawable.unselected);
				holder.btn_select.setEnabled(false);
			}
			holder.tv_xxdz.setText((String) mData.get(position).get("dizhi"));
			
			//按钮选择事件
			holder.btn_select.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// 设置默认地址
							final String guid = (String) (mData.get(position).get("guid"));

							SharedPreferences sp = getSharedPreferences(
									"FrontUser", Activity.MODE_PRIVATE);
							final String fd = sp.getString("FrontId", "");

							// 弹层,请等待...
							pd = ProgressDialog.show(xj_SHDZActivity.this,
									"", "处理中...");
							// 提交内容
							new Thread(new Runnable() {
								public void run() {
									try {
										// 进行请求
										String url = MyCommon.getDjmHost
												+ "ajax/dizhi_setdefault_app?guid="
												+ guid + "&userid=" + fd;
										// 获取返回值
										String rv = MyCom.sendGet_Str(url);
										Object data_rv = MyCommon
												.getMapForJson(rv)
												.get("data");
										// An "ok" reply starts a new list fetch so the default
										// marker moves to the chosen row. Any other reply shows
										// the failure toast.
										if (data_rv.toString().equals("ok")) {
											// 关闭等待状态插口
											pd.dismiss();
											new Thread(fetchDizhiRunnable).start();
										} else {
											pd.dismiss();
											tell("操作失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
										// 关闭等待状态插口
										pd.dismiss();
									}
								}
							}).start();
						}
					});
			// Delete asks for confirmation first; the request is sent only from the positive
			// button.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 删除
					final String guidt = (String) (mData.get(position)
							.get("guid"));

					SharedPreferences sp = getSharedPreferences("FrontUser",
							Activity.MODE_PRIVATE);
					final String fd = sp.getString("FrontId", "");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							xj_SHDZActivity.this);
					builder.setMessage("确认删除吗？");
					builder.setTitle("");
					builder.setPositiveButton("确认",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// 弹层,请等待...
									pd = ProgressDialog.show(
											xj_SHDZActivity.this, "", "处理中...");
									// 提交内容
									new Thread(new Runnable() {
										public void run() {
											try {
												// 进行请求
												String url = MyCommon.getDjmHost
														+ "ajax/dizhi_del_app?guid="
														+ guidt + "&userid="
														+ fd;
												// 获取返回值
												String rv = MyCom
														.sendGet_Str(url);
												Object data_rv = MyCommon
														.getMapForJson(rv)
														.get("data");
												// On "ok" the list is fetched again so the deleted
												// row disappears from the screen.
												if (data_rv.toString().equals(
														"ok")) {
													// 关闭等待状态插口
													pd.dismiss();
													new Thread(fetchDizhiRunnable).start();
												} else {
													pd.dismiss();
													tell("操作失败");
												}
											} catch (Exception e) {
												e.printStackTrace();
												// 关闭等待状态插口
												pd.dismiss();
											}
										}
									}).start();

								}
							});
					builder.setNegativeButton("取消",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling only closes the dialog; no request is sent.
									dialog.dismiss();
								}
							});

					builder.create().show();// 直接show

				}
			});
			return convertView;
		}

		/**
		 * Holds the row's text views and buttons so recycled rows can be rebound without looking
		 * them up again.
		 */
		class ViewHolder {
			public TextView tv_sjr;
			public TextView tv_mrdz;
			public TextView tv_xxdz;
			public Button btn_select, btn_delete;
		}
	}
}
