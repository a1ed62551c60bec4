/*
 * Signs a user in: a button click reads the name and password fields, wraps them in an XML body
 * and posts it on a background thread. The reply goes back to the main thread as a Handler message
 * tagged "login". If the reply's root has tag "ok", the returned id and URL-encoded name are
 * stored in the "FrontUser" preferences, three broadcasts go out and the activity finishes with
 * RESULT_OK; otherwise a toast is shown. Two text links open the registration and
 * password-recovery screens.
 */
package com.dalmerel.jdq.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.MyCommonXml;
import com.dalmerel.common.xj_AM;
import com.dalmerel.jdq.User.GetPwd.xj_GetPwd_PhoneActivity;
import com.dalmerel.jdq.User.Register.xj_Register_PhoneActivity;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class xj_LoginActivity extends Activity {
	MyCommon		MyCom = MyCommon.sharedInstance();
	MyCommonXml MyComXml = MyCommonXml.sharedInstance();
	private ProgressDialog	pd;
	/**
	 * The handler is created while the activity is constructed on the main thread, so its UI work
	 * and finish() run there, not on the network thread. Each message bundle carries the raw reply
	 * under "rv" and a routing key under "tag".
	 */
	private Handler myHandler = new Handler(){  
        public void handleMessage(Message msg) {
		  Bundle data = msg.getData();
		  String rv = data.getString("rv");
          String  tag = data.getString("tag") ;
		  switch (tag){
          case "login":
			    Document dom=MyComXml._dom(rv);
	            Element root=dom.getDocumentElement();
	            String str_tag=root.getAttribute("tag");
	            // Success depends only on the root element's tag attribute equalling "ok"; every
	            // other value goes to the error toast.
	            if(str_tag.equals("ok")){
	            	String id=root.getAttribute("id");
	            	String name_rv=root.getAttribute("name");
	            	try {
	            		// The name is stored URL-encoded, so "A B" is saved as "A+B"; if encoding
	            		// throws, the raw name is kept.
	            		name_rv=URLEncoder.encode(name_rv,"utf-8");
	        		} 
					catch (Exception e) {}
	            	SharedPreferences sp =getSharedPreferences("FrontUser",MODE_PRIVATE);
	          		SharedPreferences.Editor editor = sp.edit();
	          		editor.putString("FrontId", id);
	          		editor.putString("FrontName", name_rv);
	          		// The preferences are written before the broadcasts go out, which matters
	          		// because the denglu_ok receiver in xj_UserFragment reads FrontId from them.
	          		editor.commit();
	          		Intent mIntent=new Intent("denglu_ok");  
	              	sendBroadcast(mIntent);
	              	Intent it2 = new Intent("submit_ok");    
	                sendBroadcast(it2);  
	                Intent it3 = new Intent("JiLuRight_XiuGai");    
	                sendBroadcast(it3);
	              	setResult(RESULT_OK); // SubmitHelpbuyFragment 等在 onActivityResult 里看登录成功
	              	finish();
	            }
	            else{
	            	// Any reply whose tag is not "ok" lands here.
	            	Toast.makeText(xj_LoginActivity.this, "用户名或者密码错误！",Toast.LENGTH_SHORT).show();
	            }
            break;
          default:
            break;
          }
}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__login);
		xj_AM.getScreenManager().pushActivity(this);
		ImageButton ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		Button btn_dl = (Button) findViewById(R.id.btn_denglu);
		btn_dl.setOnClickListener(new View.OnClickListener() {
			 
     		@Override
     		public void onClick(View v) {
     			// Both fields are read on each click, so the request always uses the current text.
     			EditText et_name = (EditText) findViewById(R.id.et_name);
     			EditText et_pwd = (EditText) findViewById(R.id.et_pwd);
     			final String name=et_name.getText().toString();
     			final String pwd=et_pwd.getText().toString();
     			final String url= MyCommon.getMainHost + "ajax/login";
     			// The values sit inside CDATA sections, so characters such as < or & in them are
     			// not parsed as markup; the name field is sent as the email element.
     			final String params = "<root><email><![CDATA[" +name+ "]]></email><pwd><![CDATA["+ pwd +"]]></pwd></root>";
     			// The dialog is dismissed by the worker thread on both the success path and the
     			// exception path. On an exception no message is sent, so the handler never runs.
     			pd =ProgressDialog.show(xj_LoginActivity.this, "", "登录中...");
     			Thread thread= new Thread(new Runnable(){
        			@Override
        			public void run() {
        				try {
        				   // The request runs off the main thread because Android refuses network
        				   // calls on it.
        				   String rv=MyCom.SendPost(url, params, "utf-8");
                           Message  message = Message.obtain();
                           Bundle  data = new Bundle();
          		           data.putString("rv", rv);
                           data.putString("tag", "login");
                           message.setData(data);
                           // The "login" tag selects the matching case in myHandler.
                           myHandler.sendMessage(message);
                           pd.dismiss();
        				} catch (Exception e) {
        					e.printStackTrace();
        					pd.dismiss();
        				}
        			}
        		});
        		thread.start();
     		}
     	});
		TextView tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
		tv_zhuce.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			Intent it = new Intent();
     			it.setClass(xj_LoginActivity.this,xj_Register_PhoneActivity.class);
     			startActivity(it);
     		}
     	});
		TextView tv_getpwd = (TextView) findViewById(R.id.tv_getpwd);
		tv_getpwd.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			Intent it = new Intent();
     			it.setClass(xj_LoginActivity.this,xj_GetPwd_PhoneActivity.class);
     			startActivity(it);
     		}
     	});
	}
}
