/*
 * Collects a new shipping address and submits it to the server. Picking the area opens
 * xj_SHDZ_XZDQActivity, which saves the chosen areaId in the "areaInfo" preferences and broadcasts
 * "area_select_ok". On that broadcast this screen fetches the area's title on a worker thread and
 * hands it to myHandler. myHandler puts the title on btn_xzdz and the id in the button's tag.
 * Submitting validates the fields, wraps them in CDATA-escaped XML, posts them, and on an "ok"
 * reply broadcasts "area_add_ok" and "area_add_ok2" and then finishes.
 */
package com.dalmerel.jdq.User.GoSHDZ;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;

public class xj_SHDZAddActivity extends Activity {

	// 用户信息
	private EditText et_xm, et_sjhm, et_xxdz, et_yzbm;

	private Button btn_xzdz, btn_tijiao;

	MyCommon MyCom = MyCommon.sharedInstance();

	private ProgressDialog pd;

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread; it receives the area
	 * titles fetched in update_areaid.
	 */
	private Handler myHandler = new Handler() {
		// 重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			Bundle data = msg.getData();

			String tag = data.getString("tag");

			switch (tag) {
			case "area_select_ok":

				String areaid = data.getString("areaid");
				String name_str = data.getString("name_str");
				// 只取最后所选地区的应答, 各级的应答可能乱序
				if (!areaid.equals(getSharedPreferences("areaInfo", Activity.MODE_PRIVATE).getString("areaId", ""))) {
					// Example: picking a province and then a city fires two lookups. If the
					// province reply arrives last, its areaid no longer matches the stored city
					// id, so it is dropped here.
					break;
				}
				// 设置
				btn_xzdz.setText(name_str);
				// The tag keeps the selected area id for submission, while the text shows its
				// name.
				btn_xzdz.setTag(areaid);
				break;
			}
		}
	};

	/**
	 * Fires for each level chosen in the area picker, because that screen broadcasts after every
	 * tap.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("area_select_ok")) {
				// 有值
				update_areaid();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__shdzadd);

		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(clickListener);

		// 获取id
		et_xm = (EditText) findViewById(R.id.et_xm);
		et_sjhm = (EditText) findViewById(R.id.et_sjhm);
		btn_xzdz = (Button) findViewById(R.id.btn_xzdq);
		et_xxdz = (EditText) findViewById(R.id.et_xxdz);
		et_yzbm = (EditText) findViewById(R.id.et_yzbm);
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);

		// "0" marks that no area has been chosen yet; the submit check rejects that value.
		btn_xzdz.setTag("0");
		btn_xzdz.setOnClickListener(clickListener);
		btn_tijiao.setOnClickListener(clickListener);

		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("area_select_ok");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	// 有新值更新，地区选择
	protected void update_areaid() {
		// 从SharedPreferences中取出所选地区
		SharedPreferences sp = getSharedPreferences("areaInfo",
				Activity.MODE_PRIVATE);
		if (sp != null) {
			// The id is read once and captured by the worker, then sent back with the reply so
			// myHandler can tell whether the reply is stale.
			String areaid = sp.getString("areaId", "");
			// 则请求
			// 请求新的数据
			new Thread(new Runnable() {
				public void run() {
					// 操作
					try {
						// 进行请求
						String url = MyCommon.getDjmHost
								+ "app/get_title_from_areaid?areaid=" + areaid;
						// 获取返回值
						String rv = MyCom.sendGet_Str(url);
						// 保存内容
						Object data_rv = MyCommon.getMapForJson(rv)
								.get("data");
						// 忽略return,只传递数据
						Message message = Message.obtain();

						Bundle data = new Bundle();
						data.putString("tag", "area_select_ok");
						data.putString("areaid", areaid);
						// The reply's data value becomes the button text. If the request or parse
						// throws, the error is only logged and the button keeps its old text.
						data.putString("name_str", data_rv.toString());
						message.setData(data);
						myHandler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// 转义CDATA结束符，防止输入内容破坏XML结构
	private static String cdata(String value) {
		// Splits every "]]>" across two CDATA sections. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_xzdq:
				// 选择所在地区
				Intent it = new Intent(xj_SHDZAddActivity.this,
						xj_SHDZ_XZDQActivity.class);
				startActivity(it);
				break;
			case R.id.btn_tijiao:
				// 检测数据
				String name = et_xm.getText().toString();
				String shouji = et_sjhm.getText().toString();
				String dizhi = et_xxdz.getText().toString();
				String youbian = et_yzbm.getText().toString();
				String area = btn_xzdz.getTag().toString();

				// The checks run in order, and the first one that fails shows its toast and stops
				// the submit. The postal code (youbian) is never checked and may be empty.
				if (name.equals("")) {
					Toast.makeText(xj_SHDZAddActivity.this, "请输入收件人姓名！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (shouji.equals("")) {
					Toast.makeText(xj_SHDZAddActivity.this, "请输入手机号码！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The phone format check is left to MyCommon.isMobile.
				if (MyCommon.isMobile(shouji) == false) {
					Toast.makeText(xj_SHDZAddActivity.this, "手机号码格式错误！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (area.equals("0")) {
					Toast.makeText(xj_SHDZAddActivity.this, "请选择所在地区！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (dizhi.equals("")) {
					Toast.makeText(xj_SHDZAddActivity.this, "请输入详细地址！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Every user value goes through cdata before it is placed in a CDATA section.
				// moren is always sent as 1 and dianhua always empty.
				String str = "<root>";
				str += "<area><![CDATA[" + cdata(area) + "]]></area>";
				str += "<sj><![CDATA[" + cdata(shouji) + "]]></sj>";
				str += "<lxr><![CDATA[" + cdata(name) + "]]></lxr>";
				str += "<md><![CDATA[" + cdata(dizhi) + "]]></md>";
				str += "<youbian><![CDATA[" + cdata(youbian) + "]]></youbian>";
				str += "<moren><![CDATA[1]]></moren>";
				str += "<dianhua><![CDATA[]]></dianhua>";
				str += "</root>";
				final String params = str;
				// 弹层,请等待...
				pd = ProgressDialog.show(xj_SHDZAddActivity.this, "", "处理中...");
				// 提交内容
				new Thread(new Runnable() {
					public void run() {
						try {
							// 获取id信息
							SharedPreferences sp = getSharedPreferences(
									"FrontUser", Activity.MODE_PRIVATE);
							String fd = sp.getString("FrontId", "");
							// 进行请求
							String url = MyCommon.getDjmHost
									+ "ajax/dizhi_add_save_app?userid=" + fd;
							// 获取返回值
							String rv = MyCom.SendPost(url, params, "utf-8");

							Object data_rv = MyCommon.getMapForJson(rv).get(
									"data");
							// On "ok", "area_add_ok" makes the address list screen fetch again,
							// "area_add_ok2" is sent for any other listener, and the activity
							// finishes. Any other reply only closes the dialog and leaves the form
							// as it was.
							if (data_rv.toString().equals("ok")) {

								//通知其它地方更新
								Intent mIntent = new Intent("area_add_ok");
								// 发送广播
								sendBroadcast(mIntent);
								Intent mIntent2 = new Intent("area_add_ok2");
								// 发送广播
								sendBroadcast(mIntent2);
								finish();
								
							}
							
							// 关闭等待状态插口
							pd.dismiss();

						} catch (Exception e) {
							// A failed request or parse is logged and the dialog closed; the form
							// stays open for another try.
							e.printStackTrace();

							// 关闭等待状态插口
							pd.dismiss();
							return;
						}

					}
				}).start();

				break;
			}
		}
	};

}
