/*
 * Shows the user tab: a sign-in button, an avatar and a set of links, each opening another
 * activity. The "FrontUser" preferences are checked when the view is created and again whenever a
 * "denglu_ok" broadcast arrives. When they hold a non-empty FrontId, the button is disabled and
 * profile data is fetched on a worker thread. The worker then posts one of two Runnables to the
 * main-thread handler: one shows the nickname and loads the avatar, the other restores the sign-in
 * state. The fields str_imghead and str_nc carry the fetched values from the worker to the UI
 * runnable.
 */
package com.dalmerel.jdq.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmerel.R;
import com.dalmerel.common.CircleImage;
import com.dalmerel.common.ImageLoaderConfig;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.User.DingDan.xj_DDAllActivity;
import com.dalmerel.jdq.User.DingDan.xj_RefundActivity;
import com.dalmerel.jdq.User.DingDan.xj_WaitCommentActivity;
import com.dalmerel.jdq.User.DingDan.xj_WaitPayActivity;
import com.dalmerel.jdq.User.DingDan.xj_WaitReceiveActivity;
import com.dalmerel.jdq.User.DingDan.xj_WaitSendActivity;
import com.dalmerel.jdq.User.Help.xj_HelpActivity;
import com.dalmerel.jdq.User.Other.xj_ShouCangActivity;
import com.dalmerel.jdq.User.Other.xj_ZuJiActivity;
import com.dalmerel.jdq.User.SheZhi.xj_SheZhiHomeActivity;
import com.dalmerel.jdq.User.ZiChan.xj_JiFenActivity;
import com.dalmerel.jdq.User.ZiChan.xj_YouHuiQuanActivity;
import com.dalmerel.jdq.User.ZiChan.xj_YuEActivity;
import com.dalmerel.jdq.User.ZiLiao.xj_ZiLiaoActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

public class xj_UserFragment extends Fragment {
	MyCommon		MyCom = MyCommon.sharedInstance();
	/**
	 * This handler is created on the main thread, so Runnables posted to it from the fetch thread
	 * run where views may be touched.
	 */
	private Handler handler= new Handler();  
	private Button btn_denglu;
    private CircleImage ci_head;
    //用户头像、名称
    private String str_imghead,str_nc;
    /**
     * The receiver is registered in onCreateView and unregistered in onDestroy. It re-reads the
     * stored id instead of trusting the broadcast, so the same action refreshes the header when
     * FrontId is set and resets it when FrontId is empty.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    	//当接收到Intent时就会调用这个函数。
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("denglu_ok")){
        		SharedPreferences sp =getActivity().getSharedPreferences("FrontUser",getActivity().MODE_PRIVATE);
	        	// The empty-string default makes a missing key and a cleared id both count as
	        	// signed out.
	        	if(sp!=null&&!sp.getString("FrontId","").equals("")){
	        		// The button stays disabled while fetching so a tap cannot open the login
	        		// screen. Only loginAgainRunnable re-enables it; after a successful fetch it
	        		// stays disabled and shows the nickname.
	        		btn_denglu.setEnabled(false);
	           		new Thread(fetchUserInfoRunnable).start();
	        	}
	        	else{
	        		btn_denglu.setText("点击登录");
	       			btn_denglu.setEnabled(true);
	       			ci_head.setImageResource(R.drawable.app_icon);
	        	}
        	}
      }
    };  
    @Override
	public void onDestroy() {
        // Unregistering here stops the host activity from delivering broadcasts to this fragment
        // once it is destroyed.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
	}
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState) {  
		 Log.e("user", "user");
		 IntentFilter myIntentFilter = new IntentFilter();    
	      myIntentFilter.addAction("denglu_ok"); 
	      // The receiver is registered on the host activity, so it only gets broadcasts while that
	      // activity has it registered.
	      getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	      View view = inflater.inflate(R.layout.fragment_xj__user, container, false);
	      ci_head=(CircleImage)view.findViewById(R.id.ci_head);
	      ci_head.setOnClickListener(clickListener);
	      LinearLayout ll_sc = (LinearLayout) view.findViewById(R.id.ll_sc);
	      ll_sc.setOnClickListener(clickListener);
	      LinearLayout ll_zuji = (LinearLayout) view.findViewById(R.id.ll_zuji);
	      ll_zuji.setOnClickListener(clickListener);
	
	      TextView tv_all_dd = (TextView) view.findViewById(R.id.tv_all_dd);
	      tv_all_dd.setOnClickListener(clickListener);
	      LinearLayout ll_dfk = (LinearLayout) view.findViewById(R.id.ll_dfk);
	      ll_dfk.setOnClickListener(clickListener);
	      LinearLayout ll_dfh = (LinearLayout) view.findViewById(R.id.ll_dfh);
	      ll_dfh.setOnClickListener(clickListener);
	      LinearLayout ll_dsh = (LinearLayout) view.findViewById(R.id.ll_dsh);
	      ll_dsh.setOnClickListener(clickListener);
	      LinearLayout ll_dpj = (LinearLayout) view.findViewById(R.id.ll_dpj);
	      ll_dpj.setOnClickListener(clickListener);
	      LinearLayout ll_sh = (LinearLayout) view.findViewById(R.id.ll_sh);
	      ll_sh.setOnClickListener(clickListener);
	      
	      LinearLayout ll_yue = (LinearLayout) view.findViewById(R.id.ll_yue);
	      ll_yue.setOnClickListener(clickListener);
	      LinearLayout ll_yhq = (LinearLayout) view.findViewById(R.id.ll_yhq);
	      ll_yhq.setOnClickListener(clickListener);
	      LinearLayout ll_jifen = (LinearLayout) view.findViewById(R.id.ll_jifen);
	      ll_jifen.setOnClickListener(clickListener);
	      Button btn_help=(Button) view.findViewById(R.id.btn_help);
	      btn_help.setOnClickListener(clickListener);
	      
	      btn_denglu=(Button) view.findViewById(R.id.btn_denglu);
	      btn_denglu.setOnClickListener(clickListener);
	      // This runs the same check as the receiver, so a user already signed in when the tab is
	      // built gets the header loaded without waiting for a broadcast. With no id, the button
	      // keeps its layout text.
	      SharedPreferences sp =getActivity().getSharedPreferences("FrontUser",getActivity().MODE_PRIVATE);
        	if(sp!=null&&!sp.getString("FrontId","").equals("")){
        		btn_denglu.setEnabled(false);
           		new Thread(fetchUserInfoRunnable).start();
        	}
        	
	      
	      Button btn_shezhi=(Button) view.findViewById(R.id.btn_shezhi);
	      btn_shezhi.setOnClickListener(clickListener);
	      
	        return view;  
	    }  
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
		}
	/**
	 * This runs on a worker thread. With FrontId "42", the URL becomes getDjmHost +
	 * "app/get_ziliao?userid=42". The JSON reply must have "data" equal to "ok", and then "image"
	 * and "name" are read. If a key is missing, toString throws and the catch posts
	 * loginAgainRunnable, as it does for any network or parse failure.
	 */
	private Runnable fetchUserInfoRunnable=new Runnable(){
		public void run() {
			try {
				SharedPreferences sp =getActivity().getSharedPreferences("FrontUser",getActivity().MODE_PRIVATE);
				String frontId="";
				if(!sp.equals(null)){
					frontId=sp.getString("FrontId", "");
				}
				String url=MyCommon.getDjmHost + "app/get_ziliao?userid="+frontId;
				InputStream ins = MyCom.requestData(url);
				String rv=MyCom.inputstreamToString(ins);
				Map<String, Object> map_rv=MyCommon.getMapForJson(rv);
				Object data_rv=map_rv.get("data");
				if(data_rv.toString().equals("ok")){
					str_imghead=map_rv.get("image").toString();
					str_nc=map_rv.get("name").toString();
					try {
						// The server sends the name URL-encoded, so "A+B" becomes "A B". If
						// decoding fails, the encoded form is kept.
						str_nc=URLDecoder.decode(str_nc,"utf-8");
					} 
					catch (Exception e) {}
					// Both fields are written before the post, so updateHeaderRunnable sees them
					// when the main thread runs it.
					handler.post(updateHeaderRunnable);
					}
				else{
					// The fields are cleared so values from an earlier successful fetch are not
					// reused.
					str_nc="";
					str_imghead="";
					handler.post(loginAgainRunnable);
				}
			} 
			catch (Exception e) {handler.post(loginAgainRunnable);}
		}	
	};
	//读不到用户信息: 可重新登录
	private Runnable loginAgainRunnable=new Runnable(){
		// These are the same three steps as the receiver's signed-out branch, bringing back the
		// label, the enabled button and the default icon.
		public void run() {
			btn_denglu.setText("点击登录");
			btn_denglu.setEnabled(true);
			ci_head.setImageResource(R.drawable.app_icon);
		}
	};
	private Runnable updateHeaderRunnable=new Runnable(){
		public void run() {
			btn_denglu.setText(str_nc);
			// An empty image URL leaves the current icon in place instead of starting a load.
			if(!str_imghead.equals("")){
				ImageLoader.getInstance().displayImage(str_imghead, ci_head, ImageLoaderConfig.mHallIconLoaderOptions);
			}
		}
	};
    /**
     * One listener serves every clickable view and dispatches on view id. The avatar opens
     * xj_ZiLiaoActivity whatever the sign-in state.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ci_head:
			Intent it_zl = new Intent();
			it_zl.setClass(getActivity(),xj_ZiLiaoActivity.class);
			startActivity(it_zl);
		break;
		// This is only reachable while the button is enabled. The login screen is started without
		// a result request, so its RESULT_OK is not seen here; the header updates through the
		// denglu_ok broadcast instead.
		case R.id.btn_denglu:
			Intent it_denglu = new Intent();
			it_denglu.setClass(getActivity(),xj_LoginActivity.class);
			startActivity(it_denglu);
		break;
		case R.id.btn_shezhi:
				Intent it = new Intent(getActivity(),xj_SheZhiHomeActivity.class);
				startActivity(it);
		break;
		case R.id.btn_help:
				Intent it2 = new Intent(getActivity(),xj_HelpActivity.class);
				startActivity(it2);
			break;
		case R.id.ll_yue:
				Intent it3 = new Intent(getActivity(),xj_YuEActivity.class);
				startActivity(it3);
			break;
		case R.id.ll_yhq:
				Intent it4 = new Intent(getActivity(),xj_YouHuiQuanActivity.class);
				startActivity(it4);
			break;
		case R.id.ll_jifen:
				Intent it5 = new Intent(getActivity(),xj_JiFenActivity.class);
				startActivity(it5);
			break;
		case R.id.ll_dfk:
			Intent it6 = new Intent(getActivity(),xj_WaitPayActivity.class);
			startActivity(it6);
			break;
		case R.id.ll_dfh:
			Intent it7 = new Intent(getActivity(),xj_WaitSendActivity.class);
			startActivity(it7);
			break;
		case R.id.ll_dsh:
			Intent it8 = new Intent(getActivity(),xj_WaitReceiveActivity.class);
			startActivity(it8);
			break;
		case R.id.ll_dpj:
			Intent it9 = new Intent(getActivity(),xj_WaitCommentActivity.class);
			startActivity(it9);
			break;
		case R.id.ll_sh:
			Intent it10 = new Intent(getActivity(),xj_RefundActivity.class);
			startActivity(it10);
			break;
		case R.id.ll_sc:
			Intent it11 = new Intent(getActivity(),xj_ShouCangActivity.class);
			startActivity(it11);
			break;
		case R.id.ll_zuji:
			Intent it12 = new Intent(getActivity(),xj_ZuJiActivity.class);
			startActivity(it12);
			break;
		case R.id.tv_all_dd:
			Intent it13 = new Intent(getActivity(),xj_DDAllActivity.class);
			startActivity(it13);
			break;
			}
		}
		};
	}
