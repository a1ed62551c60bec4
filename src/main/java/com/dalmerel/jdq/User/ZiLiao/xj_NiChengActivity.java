/*
 * Edits the user's nickname. onCreate fills the field from the URL-encoded "name" extra after
 * decoding it. The save button wraps the trimmed input in a small XML document and posts it on a
 * background thread while a progress dialog shows. When the JSON reply's data is "ok", the name is
 * URL-encoded into FrontName in the FrontUser preferences, two broadcasts announce the change, and
 * the screen closes. An empty input shows a toast, and a missing FrontId makes the button do
 * nothing.
 */
package com.dalmerel.jdq.User.ZiLiao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class xj_NiChengActivity extends Activity {

	private EditText et_nc;
	private Button btn_baocun;
	private ProgressDialog pd;

	MyCommon MyCom = MyCommon.sharedInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__ni_cheng);

		Intent it = this.getIntent();
		String name = it.getStringExtra("name");
		et_nc = (EditText) findViewById(R.id.et_nc);
		if (!name.equals("")) {
			try {
				// A decoding failure is ignored, which leaves the raw extra in the field; when
				// decoding succeeds, "a%20b" becomes "a b".
				name = URLDecoder.decode(name, "utf-8");
			} catch (Exception e1) {
			}
			et_nc.setText(name);
		}

		// 返回事件
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				xj_NiChengActivity.this.finish();

			}

		});

		// 保存
		btn_baocun = (Button) findViewById(R.id.btn_baocun);
		btn_baocun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed, so text made only of spaces counts as empty and gets the
				// toast.
				final String name = et_nc.getText().toString().trim();
				if (!name.equals("")) {
					SharedPreferences sp = getSharedPreferences("FrontUser",
							MODE_PRIVATE);
					final String fd = sp.getString("FrontId", "");
					if (!fd.equals("")) {
						// The body is <root><name><![CDATA[...]]></name></root>; for the name
						// a]]>b, the replace splits it into two CDATA sections, which an XML
						// parser joins back into a]]>b.
						String sendStr = "<root>";
						// "]]>" in the name would end the CDATA section early
						sendStr += "<name>" + "<![CDATA["
								+ name.replace("]]>", "]]]]><![CDATA[>") + "]]>"
								+ "</name>";
						sendStr += "</root>";
						final String params = sendStr;

						pd = ProgressDialog.show(xj_NiChengActivity.this, "",
								"处理中...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String url = MyCommon.getDjmHost
											+ "app/name_save?userid=" + fd;
									String rv = MyCom.SendPost(url, params,
											"utf-8");
									Map<String, Object> map_rv = MyCommon
											.getMapForJson(rv);
									Object data_rv = map_rv.get("data");
									if (data_rv.toString().equals("ok")) {
										SharedPreferences sp = getSharedPreferences(
												"FrontUser", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp
												.edit();
										String ec_name = "";
										try {
											// URLEncoder turns a space into +, so "a b" is saved
											// as "a+b"; if encoding throws, an empty FrontName is
											// written.
											ec_name = URLEncoder
													.encode(name, "utf-8");
										} catch (Exception e) {
										}
										editor.putString("FrontName", ec_name);
										editor.commit();
										Intent mIntent = new Intent("denglu_ok");
										sendBroadcast(mIntent);
										Intent mIntent2 = new Intent(
												"nicheng_update_ok");
										sendBroadcast(mIntent2);
										xj_NiChengActivity.this.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// This runs on success, on a non-ok reply and after any
									// exception, so the dialog does not stay up once the request
									// thread ends.
									pd.dismiss();
								}
							}
						}).start();
					}
				} else {
					Toast.makeText(xj_NiChengActivity.this, "请输如昵称!",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}
}
