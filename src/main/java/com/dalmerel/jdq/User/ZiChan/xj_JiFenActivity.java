/*
 * Shows the user's points total. onCreate checks for a stored FrontId: if there is one, it starts
 * a background thread that requests the points from the server; if not, it opens login and closes
 * this screen. The worker parses the JSON reply, and only when status is "ok" does it store the
 * "all" value in jifen and post a second runnable to the main-thread handler, which copies the
 * value into tv_jifen.
 */
package com.dalmerel.jdq.User.ZiChan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class xj_JiFenActivity extends Activity {

	private String jifen;
	private TextView tv_jifen;
	/**
	 * The handler is created on the main thread while the activity is constructed, so it is bound
	 * to the main looper and lets the worker hand UI updates back to it.
	 */
	private Handler handler = new Handler();
	MyCommon MyCom = MyCommon.sharedInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__ji_fen);

		// 返回
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				xj_JiFenActivity.this.finish();
			}
		});

		tv_jifen = (TextView) findViewById(R.id.tv_jifen);

		SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
		String fd = sp.getString("FrontId", "");
		if (!sp.equals(null) && !fd.equals("")) {
			new Thread(fetchJiFenRunnable).start();
		} else {
			Intent it = new Intent(xj_JiFenActivity.this,
					xj_LoginActivity.class);
			xj_JiFenActivity.this.startActivity(it);
			this.finish();
		}
	}

	private boolean isInLauncher() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		Log.e("ddd", manager.getRunningTasks(1000).size() + "");
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1000);
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).topActivity.getClassName();
			Log.e("ddd", name);
		}
		return false;
	}

	private Runnable fetchJiFenRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("FrontUser",
					MODE_PRIVATE);
			// FrontId is read again on the worker rather than passed in, and it is appended to the
			// query as is; for example, id 42 gives user/get_jifen_app?userid=42.
			String fd = sp.getString("FrontId", "");

			String url = MyCommon.getDjmHost
					+ "user/get_jifen_app?userid=" + fd;
			InputStream ins = MyCom.requestData(url);
			String rv = MyCom.inputstreamToString(ins);

			Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
			Object status_rv = map_rv.get("status");
			if (status_rv.toString().equals("ok")) {
				// jifen is written here and read later by showJiFenRunnable, which is posted only
				// after the write; a reply whose status is not "ok" leaves the text view
				// unchanged.
				jifen = map_rv.get("all").toString();

				handler.post(showJiFenRunnable);
			}
		}
	};

	private Runnable showJiFenRunnable = new Runnable() {
		@Override
		public void run() {
			tv_jifen.setText(jifen);
		}
	};
}
