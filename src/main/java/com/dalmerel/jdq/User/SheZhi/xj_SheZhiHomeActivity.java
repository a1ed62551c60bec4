/*
 * Settings screen that wires three views to one shared click listener, which picks the action from
 * the clicked view's id. Back closes the screen. Logout wipes the FrontUser preferences,
 * broadcasts three actions for receivers elsewhere and closes. Address management opens the
 * address screen when a FrontId is stored and the login screen otherwise.
 */
package com.dalmerel.jdq.User.SheZhi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalmerel.R;
import com.dalmerel.jdq.User.GoSHDZ.xj_SHDZActivity;
import com.dalmerel.jdq.User.xj_LoginActivity;

public class xj_SheZhiHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__she_zhi_home);

		// 返回事件
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		// clickListener is a field set up during construction, before onCreate runs, so it is
		// already non-null when it is attached here.
		ib_back.setOnClickListener(clickListener);

		// 地址管理
		Button btn_shdzgl = (Button) findViewById(R.id.btn_shdzgl);
		btn_shdzgl.setOnClickListener(clickListener);

		// 退出登录
		Button btn_denglu = (Button) findViewById(R.id.btn_denglu);
		btn_denglu.setOnClickListener(clickListener);
	}

	/******************************************************************************
	 * 内部类，按钮点击监听器
	 ******************************************************************************/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				xj_SheZhiHomeActivity.this.finish();
				break;
			case R.id.btn_denglu: // 退出登录
				SharedPreferences sp = xj_SheZhiHomeActivity.this
						.getSharedPreferences("FrontUser", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// clear() drops every key in FrontUser, FrontId included, so later checks for an
				// empty FrontId treat the user as logged out; commit() writes synchronously before
				// the broadcasts go out.
				editor.clear();
				editor.commit();
				Intent mIntent = new Intent("denglu_ok");
				sendBroadcast(mIntent);
				Intent it2 = new Intent("submit_ok");
				sendBroadcast(it2);
				Intent it3 = new Intent("JiLuRight_XiuGai");
				sendBroadcast(it3);
				xj_SheZhiHomeActivity.this.finish();
				break;
			case R.id.btn_shdzgl:// 地址管理
				SharedPreferences sp1 = xj_SheZhiHomeActivity.this
						.getSharedPreferences("FrontUser", MODE_PRIVATE);
				// The empty default means a missing FrontId and a stored empty one both count as
				// not logged in.
				String fd = sp1.getString("FrontId", "");
				if (!sp1.equals(null) && !fd.equals("")) {
					Intent it = new Intent(xj_SheZhiHomeActivity.this,
							xj_SHDZActivity.class);
					xj_SheZhiHomeActivity.this
							.startActivity(it);
				} else {
					Intent it = new Intent(xj_SheZhiHomeActivity.this,
							xj_LoginActivity.class);
					xj_SheZhiHomeActivity.this
							.startActivity(it);
				}

				break;
			default:
				break;
			}
		}
	};
}
