/*
 * Profile page that loads the nickname on a worker thread and shows it in tv_nc.
 * fetchZiLiaoRunnable calls app/get_ziliao with the FrontId saved in the "FrontUser" preferences,
 * keeps the raw name to pass on and a URL-decoded copy to display, then posts updateNameRunnable
 * to the main-thread Handler. The fetch runs at creation and again for every "nicheng_update_ok"
 * broadcast received while the page exists.
 */
package com.dalmerel.jdq.User.ZiLiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;
import com.dalmerel.common.MyCommon;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 个人资料: shows the nickname from app/get_ziliao; its row opens xj_NiChengActivity.
 */
public class xj_ZiLiaoActivity extends Plain_Activity {

	MyCommon MyCom = MyCommon.sharedInstance();
	private Handler handler = new Handler();
	private TextView tv_nc;
	// 昵称: as received (URL-encoded) and decoded
	private String str_name = "", str_nc = "";

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("nicheng_update_ok")) {
				// Each broadcast starts its own thread, so close repeats can fetch in parallel and
				// the last one to finish sets the text.
				new Thread(fetchZiLiaoRunnable).start();
			}
		}
	};

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__zi_liao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("nicheng_update_ok");
		// Registered here and removed in onDestroy, so broadcasts are only handled while the page
		// exists.
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		tv_nc = (TextView) findViewById(R.id.tv_nc);
		// 昵称
		LinearLayout ll_nc = (LinearLayout) findViewById(R.id.ll_nc);
		ll_nc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(xj_ZiLiaoActivity.this, xj_NiChengActivity.class);
				// Passes the raw, still URL-encoded name, not the decoded text on screen.
				it.putExtra("name", str_name);
				startActivity(it);
			}
		});

		new Thread(fetchZiLiaoRunnable).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private Runnable fetchZiLiaoRunnable = new Runnable() {
		public void run() {
			try {
				SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
				// Without a saved FrontId the request is still sent, with an empty userid.
				String frontId = sp.getString("FrontId", "");
				String url = MyCommon.getDjmHost + "app/get_ziliao?userid=" + frontId;
				InputStream ins = MyCom.requestData(url);
				String rv = MyCom.inputstreamToString(ins);
				// A failed request gives null text and an empty map, so data_rv is null and its
				// toString throws; the outer catch ends the fetch and the old text stays.
				Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
				Object data_rv = map_rv.get("data");
				if (data_rv.toString().equals("ok")) {
					str_name = map_rv.get("name").toString();
					str_nc = str_name;
					try {
						// Decoding turns "a%20b" or "a+b" into "a b"; if it fails, str_nc keeps
						// the raw name.
						str_nc = URLDecoder.decode(str_name, "utf-8");
					} catch (Exception e) {
					}
					// TextViews may only be changed on the main thread, so the update is posted to
					// the Handler created with the activity.
					handler.post(updateNameRunnable);
				}
			} catch (Exception e) {
			}
		}
	};

	private Runnable updateNameRunnable = new Runnable() {
		public void run() {
			tv_nc.setText(str_nc);
		}
	};
}
