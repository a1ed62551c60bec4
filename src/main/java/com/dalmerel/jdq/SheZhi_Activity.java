/*
 * Runs the settings screen: a header with only a back arrow and a title, plus rows wired to one
 * click listener. go_update_check shows a progress dialog and asks UpdateManager for the server
 * version on a worker thread. The result comes back through myHandler, or through runOnUiThread on
 * failure, where the dialog is dismissed. tuichu clears stored login data and replaces every
 * activity on the xj_AM stack with the login screen.
 */
package com.dalmerel.jdq;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.jiadian.R;
import com.dalmerel.jdq.User.xj_LoginActivity;
import com.obvevex.jiadian.util.SharePreferenceUtils;
import com.dalmerel.common.xj_AM;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.UpdateManager;

public class SheZhi_Activity extends Base_Activity {

	UpdateManager mUpdateManager;
	private TextView tv_backtitle_head;
	private TextView tv_moretitle_head;
	private ImageView iv_right_head;
	private ImageView iv_left_head;
	private TextView tv_title_head;
	MyCommon MyCom = new MyCommon();

	/**
	 * Versions are held as floats, so getVersion must return text Float.parseFloat accepts, such
	 * as "1.2", or go_update_check throws before the dialog appears.
	 */
	private float thisVerName ;
	private float newVerName;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pcenter_shezhi);
		xj_AM appMgr = xj_AM.getScreenManager();
        // Pushing onto xj_AM lets tuichu's popAllActivity close this screen along with the rest.
        appMgr.pushActivity(this);
        
        initHead();
		initView();
	}

	private void initHead() {
		tv_backtitle_head = (TextView) findViewById(R.id.tv_backtitle_head);
		tv_backtitle_head.setVisibility(View.GONE);
		tv_moretitle_head = (TextView) findViewById(R.id.tv_moretitle_head);
		tv_moretitle_head.setVisibility(View.GONE);
		iv_right_head = (ImageView) findViewById(R.id.iv_right_head);
		iv_right_head.setVisibility(View.GONE);

		iv_left_head = (ImageView) findViewById(R.id.iv_left_head);
		iv_left_head.setOnClickListener(clickListener);

		tv_title_head = (TextView) findViewById(R.id.tv_title_head);
		tv_title_head.setText("设置");
	}

	private void initView() {
		

		findViewById(R.id.pcenter_aboutus).setOnClickListener(clickListener);
		findViewById(R.id.pcenter_my_account).setOnClickListener(clickListener);
		findViewById(R.id.pcenter_help_center).setOnClickListener(clickListener);
		findViewById(R.id.pcenter_other).setOnClickListener(clickListener);
		findViewById(R.id.pcenter_suggest).setOnClickListener(clickListener);
		findViewById(R.id.tv_update_check).setOnClickListener(clickListener);
		findViewById(R.id.tv_tuichu).setOnClickListener(clickListener);

	}
	
	/**
	 * Runs on the thread that built the activity; the worker posts "new" or "nonew" here so
	 * UpdateManager's prompts and the dismiss happen there, with a fresh UpdateManager per
	 * message.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getString("tag")) {
			case "new":
				mUpdateManager = new UpdateManager(SheZhi_Activity.this);
				mUpdateManager.checkUpdateInfo();
				progressDialog.dismiss();
				break;
			case "nonew":
				mUpdateManager = new UpdateManager(SheZhi_Activity.this);
				mUpdateManager.notNewVersionUpdate();
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Only the update row, back arrow and logout row act; the other rows registered in initView
	 * fall to default and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			switch (i) {
			case R.id.tv_update_check:
				go_update_check();
				break;
			case R.id.iv_left_head:
				finish();
				break;
			case R.id.tv_tuichu:
				tuichu();
				break;
			default:
				break;
			}
		}
	};
	
	public  void go_update_check(){

		mUpdateManager = new UpdateManager(SheZhi_Activity.this);
		thisVerName = Float.parseFloat(mUpdateManager.getVersion());
		progressDialog = new ProgressDialog(SheZhi_Activity.this);
		progressDialog.setTitle("");
		progressDialog.setMessage("检查中...");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A version of 0 means failure: no message is sent, and the dialog is closed with
				// a toast. Otherwise a server version of 1.3 against a local 1.2 sends "new", and
				// an equal or lower one sends "nonew".
				float ver = mUpdateManager.getServerVer();
				if (ver!=0) {
					if (ver>thisVerName) {
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
			            bundle.putString("rv",  "");
			            bundle.putString("tag", "new");
			            message.setData(bundle);
			            myHandler.sendMessage(message);
					}else{
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
			            bundle.putString("rv",  "");
			            bundle.putString("tag", "nonew");
			            message.setData(bundle);
			            myHandler.sendMessage(message);
					}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(SheZhi_Activity.this, "检查失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Logs out only when a user is stored; with no user it shows only the log_off_fail toast.
	 */
	public void tuichu(){
		if (SharePreferenceUtils.getInstance(this).getUser() != null) {
			SharePreferenceUtils.getInstance(this).clearUser();

			if (SharePreferenceUtils.getInstance(this).getAddress() != null) {
				SharePreferenceUtils.getInstance(this).clearAddress();
			}
			xj_AM appMgr = xj_AM.getScreenManager();
	        // Closes every pushed activity, this one included, before the login screen starts, so
	        // the login screen is not among those closed.
	        appMgr.popAllActivity();
			Intent it = new Intent(SheZhi_Activity.this,
					xj_LoginActivity.class);
			startActivity(it);
		} else {
			Toast.makeText(this,
					com.dalmerel.R.string.log_off_fail, Toast.LENGTH_SHORT).show();
		}
		
	}

}
