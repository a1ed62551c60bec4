/*
 * Shows three balance figures. onCreate requires a stored FrontId: without one it opens login and
 * finishes, and with one it starts fetchMoneyRunnable on a new thread. That thread requests
 * user/get_money_app for the id and parses the JSON. When status is "ok", it copies money_all,
 * money_use and money_die into fields, then posts showMoneyRunnable to the main-thread handler,
 * which writes each value into its matching TextView.
 */
package com.dalmerel.jdq.User.ZiChan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.xj_LoginActivity;

import java.io.InputStream;
import java.util.Map;

public class xj_YuEActivity extends Activity {

	/**
	 * These three fields are shared between the worker, which sets all of them before posting, and
	 * showMoneyRunnable, which reads them on the main thread.
	 */
	private String money_all;
	private String money_use;
	private String money_die;
	private TextView tv_money_all;
	private TextView tv_money_use;
	private TextView tv_money_die;
	private Handler handler = new Handler();
	MyCommon MyCom = MyCommon.sharedInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__yu_e);

		// 返回事件
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				xj_YuEActivity.this.finish();

			}

		});

		tv_money_all = (TextView) findViewById(R.id.tv_money_all);
		tv_money_use = (TextView) findViewById(R.id.tv_money_use);
		tv_money_die = (TextView) findViewById(R.id.tv_money_die);

		SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
		String fd = sp.getString("FrontId", "");
		if (!sp.equals(null) && !fd.equals("")) {
			new Thread(fetchMoneyRunnable).start();
		} else {
			Intent it = new Intent(xj_YuEActivity.this, xj_LoginActivity.class);
			xj_YuEActivity.this.startActivity(it);
			// finish() follows startActivity so the login screen replaces this one and back does
			// not return to an empty balance view.
			this.finish();
		}
	}

	private Runnable fetchMoneyRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("FrontUser",
					MODE_PRIVATE);
			String fd = sp.getString("FrontId", "");

			String url = MyCommon.getDjmHost
					+ "user/get_money_app?userid="
					+ fd;
			InputStream ins = MyCom.requestData(url);
			String rv = MyCom.inputstreamToString(ins);

			Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
			Object status_rv = map_rv.get("status");
			if (status_rv.toString().equals("ok")) {
				money_all = map_rv.get("money_all").toString();
				money_use = map_rv.get("money_use").toString();
				money_die = map_rv.get("money_die").toString();

				// This is posted only after all three values are set, so the UI update sees a
				// complete set; a non-ok status posts nothing, and the views keep their layout
				// text.
				handler.post(showMoneyRunnable);
			}
		}
	};

	private Runnable showMoneyRunnable = new Runnable() {
		@Override
		public void run() {
			tv_money_all.setText(money_all);
			tv_money_use.setText(money_use);
			tv_money_die.setText(money_die);
		}
	};
}
