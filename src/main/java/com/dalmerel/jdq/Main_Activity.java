/*
 * Main screen with a five-tab bottom bar: five fragments from the layout are held in mFragments,
 * and one is shown at a time. Each tab click goes through setChioceItem, which starts a
 * transaction hiding all five, resets every icon and label to grey, then highlights and shows the
 * chosen one. onCreate also starts a background version check whose result comes back to the main
 * thread through myHandler. Back needs two presses within two seconds, and then clears
 * notifications before closing.
 */
package com.dalmerel.jdq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.common.UpdateManager;
import com.dalmerel.jdq.User.xj_LoginActivity;

public class Main_Activity extends FragmentActivity {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

    private Fragment fragment_one, fragment_two, fragment_three, fragment_four, fragment_five;
    /**
     * Indexes 0 to 4 follow the tabs in order, and setChioceItem relies on that order.
     */
    private Fragment[] mFragments;
    private RelativeLayout one_layout, two_layout, three_layout, four_layout,
            five_layout;
    private ImageView one_image, two_image, three_image, four_image,
            five_image;
    private TextView one_text, two_text, three_text, four_text, five_text;
    /**
     * Local version as a float for comparison with the server's; Float.parseFloat throws if
     * getVersion does not return a number.
     */
    private float thisVerName;
	UpdateManager mUpdateManager;
	private long mExitTime;
	MyCommon MyCom = MyCommon.sharedInstance();
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xj__main);
		 // Main tag "1" marks the main screen as open. MessageService.notifyAdv reads it to pick the
		 // advert activity, and onBackPressed resets it to "0".
		 MyCom.set_main_tag("1");
		
		// The server request runs on its own thread, so onCreate goes on to set up the fragments
		// without waiting.
		go_update_check(); //---------------------------------------------更新检查  ----
		
		//获取 xml  ----------------------------------------  五个 fragement -----
		mFragments = new Fragment[5];
		fragmentManager = getSupportFragmentManager();
		fragment_one = fragmentManager.findFragmentById(R.id.fragement_one);
		fragment_two = fragmentManager.findFragmentById(R.id.fragement_two);
		fragment_three = fragmentManager.findFragmentById(R.id.fragement_three);
		fragment_four = fragmentManager.findFragmentById(R.id.fragement_four);
		fragment_five = fragmentManager.findFragmentById(R.id.fragement_five);
		mFragments[0] = fragment_one;
		mFragments[1] = fragment_two;
		mFragments[2] = fragment_three;
		mFragments[3] = fragment_four;
		mFragments[4] = fragment_five;
		// Hides all five and then shows the first, so the home tab's fragment is visible at start.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]);
      	fragmentTransaction.show(mFragments[0]).commit();
      	//----------------------------------------------------------
		
		one_image = (ImageView) findViewById(R.id.one_image);
		two_image = (ImageView) findViewById(R.id.two_image);
		three_image = (ImageView) findViewById(R.id.three_image);
		four_image = (ImageView) findViewById(R.id.four_image);
		five_image = (ImageView) findViewById(R.id.five_image);

		one_text = (TextView) findViewById(R.id.one_text);
		two_text = (TextView) findViewById(R.id.two_text);
		three_text = (TextView) findViewById(R.id.three_text);
		four_text = (TextView) findViewById(R.id.four_text);
		five_text = (TextView) findViewById(R.id.five_text);

		one_layout = (RelativeLayout) findViewById(R.id.one_layout);
		two_layout = (RelativeLayout) findViewById(R.id.two_layout);
		three_layout = (RelativeLayout) findViewById(R.id.three_layout);
		four_layout = (RelativeLayout) findViewById(R.id.four_layout);
		five_layout = (RelativeLayout) findViewById(R.id.five_layout);
		one_layout.setOnClickListener(clickListener);
		two_layout.setOnClickListener(clickListener);
		three_layout.setOnClickListener(clickListener);
		four_layout.setOnClickListener(clickListener);
		five_layout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.one_layout:
				setChioceItem(0);
				break;
			case R.id.two_layout:
				setChioceItem(1);
				break;
			case R.id.three_layout:
				setChioceItem(2);
				break;
			case R.id.four_layout:
			{
				// A non-empty FrontId in the FrontUser preferences counts as logged in; otherwise
				// the login screen opens and the fifth tab is selected beneath it.
				SharedPreferences sp = getSharedPreferences("FrontUser", MODE_PRIVATE);
				String fd = sp.getString("FrontId", "");
				if (!sp.equals(null) && !fd.equals("")) {
					setChioceItem(3);
				}
				else {
					Intent it = new Intent(Main_Activity.this,xj_LoginActivity.class);
					startActivity(it);
					setChioceItem(4);
				}
			}
				
				break;
			case R.id.five_layout:
				setChioceItem(4);
				break;

			default:
				break;
			}

		}

	};

	// 清除按钮样式
	public void clearChioce() {

		one_image.setImageResource(R.drawable.ic_home_normal);
        one_text.setTextColor(Color.GRAY);
        two_image.setImageResource(R.drawable.yugou_init);
        two_text.setTextColor(Color.GRAY);
        three_image.setImageResource(R.drawable.haiqiang_init);
        three_text.setTextColor(Color.GRAY);
        four_image.setImageResource(R.drawable.jilu_init);
        four_text.setTextColor(Color.GRAY);
        five_image.setImageResource(R.drawable.ic_pcenter_normal);
        five_text.setTextColor(Color.GRAY);
		
	}

	// 按钮点击事件
	public void setChioceItem(int index) {
		// A new transaction per call; only one of the cases below commits it, so an index outside
		// 0 to 4 leaves the fragments as they were and only greys out every icon.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]);
		clearChioce(); // 清空, 重置选项, 隐藏所有Fragment
		 
		switch (index) {
        case 0:
            one_image.setImageResource(R.drawable.ic_home_focus);
            one_text.setTextColor(Color.parseColor("red"));
            fragmentTransaction.show(mFragments[0]).commit();
            break;
        case 1:
            two_image.setImageResource(R.drawable.yugou_cur);
            two_text.setTextColor(Color.parseColor("red"));
            fragmentTransaction.show(mFragments[1]).commit();
            break;
        case 2:
            three_image.setImageResource(R.drawable.haiqiang_cur);
            three_text.setTextColor(Color.parseColor("red"));
            fragmentTransaction.show(mFragments[2]).commit();
            break;
        case 3:
            four_image.setImageResource(R.drawable.jilu_cur);
            four_text.setTextColor(Color.parseColor("red"));
            fragmentTransaction.show(mFragments[3]).commit();
            break;
        case 4:
            five_image.setImageResource(R.drawable.ic_pcenter_focus);
            five_text.setTextColor(Color.parseColor("red"));
            fragmentTransaction.show(mFragments[4]).commit();
            break;
        default:
            break;
		}
		
	}
	
	//检查更新
	public void go_update_check() {
		mUpdateManager = new UpdateManager(this);
		thisVerName = Float.parseFloat( mUpdateManager.getVersion());
		//启动多线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				float newVerName =  mUpdateManager.getServerVer();
				// A server version of 0 sends no message at all; otherwise versions compare as
				// floats, e.g. local 1.2 and server 1.3 send "new", while server 1.2 sends
				// "nonew".
				if (newVerName!=0) {
					if (newVerName>thisVerName ) {
						Message	message = Message.obtain();
						Bundle data = new Bundle();
						data.putString("rv", "");
						data.putString("tag", "new");
						message.setData(data);
						// The Handler carries the result back to the UI thread, where
						// UpdateManager work can run.
						myHandler.sendMessage(message);
					}else {
						Message	message = Message.obtain();
						Bundle data = new Bundle();
						data.putString("rv", "");
						data.putString("tag", "nonew");
						message.setData(data);
						myHandler.sendMessage(message);
					}
				}
			}
			
		}).start();
	}
		 
	// 接收线程传过来的数据
	    //处理服务端返回的结果
		@SuppressLint("HandlerLeak")
	    private	Handler	myHandler = new Handler(){
			@Override
			public	void    handleMessage(Message   msg)   {
				Bundle	data = msg.getData();
				String rv = data.getString("rv");
				String tag = data.getString("tag"); 
				// Only the "new" tag does anything: a fresh UpdateManager bound to this activity
				// runs checkUpdateInfo.
				switch (tag) {
				case "new": //有新版本
					mUpdateManager = new UpdateManager(Main_Activity.this);
					mUpdateManager.checkUpdateInfo();
					break;
				case "nonew": //无新版本
					 
					break;
				default:
					break;
				} 
			}
		};

		@Override
		public void onBackPressed() {

			boolean isReturn = showConfirmToast();
			if (!isReturn) {
				//退出之前，清除所有通知
				MyCom.set_main_tag("0");
				// Resetting the main tag makes later advert notifications open the other advert
				// activity, and every posted notification is cancelled before leaving.
				MessageService.getScreenManager(Main_Activity.this).clear();
				super.onBackPressed();
			}
		}

		/**
	     * 再按一次，关闭程序
	     * showConfirmToast
	     * @return	true，已经在提示中
	     */
		  public boolean showConfirmToast() {
			  boolean hintShown = false;
			  //双击，关闭程序的逻辑
				//1.两次按键时间差
			     long secondtime = System.currentTimeMillis();
			     // Same two-second window as in MainBase_Activity: the first press returns true
			     // and only records the time.
			     if (secondtime - mExitTime > 2000) {
			    	 //提示要退出
			    	Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show(); 
			        //2.把第二次的时间赋值给第一次
			    	mExitTime = secondtime;
			    	hintShown = true;
			     }
			     return hintShown;
		  }

}
