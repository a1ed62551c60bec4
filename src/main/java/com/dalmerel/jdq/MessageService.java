/*
 * Polls the server once a second on a background thread and posts a notification whenever the
 * reply reports a message, and posts advert notifications on request through notifyAdv. It is
 * reached through getScreenManager, which keeps one instance built with a caller's context; that
 * context supplies the notification and activity managers. begin starts the polling thread, and
 * onDestroy stops it by clearing its isRunning flag.
 */
package com.dalmerel.jdq;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalmerel.R;
import com.dalmerel.common.MyCommon;
import com.dalmerel.jdq.Home.GoOther.xj_Adv2Activity;
import com.dalmerel.jdq.Home.GoOther.xj_AdvActivity;
import com.dalmerel.jdq.User.ZiChan.xj_JiFenActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class MessageService		extends	Service{
    public MessageService(Context context) {
    	this.context = context;
	}

	MyCommon MyCom = MyCommon.sharedInstance();
	//消息线程中 Looper 是否已准备
	private   int looperReady = 0; 
	private MessageThread   messageThread = null;
	/**
	 * First notification ID; it is raised after each post so that a new notification does not
	 * replace an earlier one.
	 */
	private int messageNotificationID = 1000;
	/**
	 * Request code for advert PendingIntents; raising it after each post keeps FLAG_CANCEL_CURRENT
	 * from cancelling an earlier advert's intent.
	 */
	private int pendt_rc = 100;
	
    private static MessageService instance;
    private Context context;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		 
	}
	/**
	 * Builds the instance with the first caller's context; contexts passed on later calls are
	 * ignored.
	 */
	public static MessageService getScreenManager(Context	context)
	{
		if (instance == null)
		{
			instance = new MessageService(context);
		}
		return instance;
	}
	public void begin()
	{
		 // Each call starts a new thread and replaces this reference, so onDestroy reaches only
		 // the thread started last.
		 messageThread = new MessageThread();
		 messageThread.isRunning = true;
		 messageThread.start();
	}
	
	public void clear()
	{
		NotificationManager	mNotifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifiManager.cancelAll(); //	清空所有的通知
	}
	@Override
	public void onDestroy()
	{
		messageThread.isRunning = false;
	}
	
	//广告推送使用
	public void notifyAdv(String title,String href)
	{    
		try
		{
			// If decoding fails, the title stays as it was received; the href below is handled the
			// same way.
			title = URLDecoder.decode(title,"utf-8");
		}catch(Exception e){}
		try
		{
			href = URLDecoder.decode(href,"utf-8");
		}catch(Exception e){}
		//拼成全路径
		String adv_href = MyCommon.getDjmMobileHost+href;
		// The relative href is appended to the mobile host. With main tag "1" the notification
		// opens xj_AdvActivity, otherwise xj_Adv2Activity; both branches are otherwise identical.
		if(MyCom.get_main_tag().equals("1"))
		{
			NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent;
			notificationIntent = new Intent(context,xj_AdvActivity.class);
			//把广告名称
			notificationIntent.putExtra("title", title);
			//把跳转链接
			notificationIntent.putExtra("href", adv_href);
			PendingIntent 	contentIntent = PendingIntent.getActivity(context, pendt_rc, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification.Builder(context)
	        .setAutoCancel(true)
	        .setTicker(title)
	        .setContentTitle(title)
	        .setContentIntent(contentIntent)
	        .setSmallIcon(R.drawable.noti)
	        .setWhen(System.currentTimeMillis())
	        .build();
			mNotificationManager.notify(messageNotificationID, notification); 
			pendt_rc	=	pendt_rc + 1;
			messageNotificationID	=	messageNotificationID + 1;
		}else
		{
			NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent;

			notificationIntent = new Intent(context,xj_Adv2Activity.class);

			//把广告名称
			notificationIntent.putExtra("title", title);
			//把跳转链接
			notificationIntent.putExtra("href", adv_href);
			PendingIntent 	contentIntent = PendingIntent.getActivity(context, pendt_rc, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification.Builder(context)
	        .setAutoCancel(true)
	        .setTicker(title)
	        .setContentTitle(title)
	        .setContentIntent(contentIntent)
	        .setSmallIcon(R.drawable.noti)
	        .setWhen(System.currentTimeMillis())
	        .build();
			mNotificationManager.notify(messageNotificationID, notification); 
			pendt_rc	=	pendt_rc + 1;
			messageNotificationID	=	messageNotificationID + 1;
		}
	}
	 
    /**
     * getLauncherCount --- 返回任务列表个数 
     * @return
     */
    private int getLauncherCount(){
    	ActivityManager manager = (ActivityManager) context.getSystemService(Service.ACTIVITY_SERVICE);
        // Asks for up to 1000 running tasks and returns how many came back.
        List<ActivityManager.RunningTaskInfo> la = manager.getRunningTasks(1000);
        return la.size();
    }
    
    //输出任务列表中各任务顶部的 Activity，总是返回 false
    private  boolean isInLauncher(){
    	ActivityManager manager = (ActivityManager) context.getSystemService(Service.ACTIVITY_SERVICE);
    	Log.e("ddd", "" + manager.getRunningTasks(1000).size());
    	List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1000);
    	for (int i = 0; i < list.size(); i++) {
    		String className = list.get(i).topActivity.getClassName();
            Log.e("ddd", className);
    	}
    	return false;
    }
	
	class MessageThread extends		Thread
	{
		 public boolean isRunning = true;
		@Override
		public void  run()
		{
			// The flag is checked once per pass, so after isRunning is cleared the thread finishes
			// its current pass before leaving.
			while(isRunning)
			{	
				//延迟 1000 毫秒，避免循环过快
				try {
					Thread.sleep(1000);
					String rv = "";
					// Gives this thread a Looper only on the first pass; calling prepare a second
					// time on the same thread would throw.
					if(looperReady == 0)
					{
						Looper.prepare();
						looperReady = 1;
					}
					String url = MyCommon.getDjmHost + "app/get_message";
					InputStream	ins = MyCom.requestData(url);
					rv = MyCom.inputstreamToString(ins);
					 Log.e("rv", rv);
					Map<String, Object> map_rv = MyCommon.getMapForJson(rv);
					// Notifies only when "data" is "ok"; "str" then gives the title. A failed request
					// or a missing key throws; it is caught below and the next pass tries again.
					Object data_rv = map_rv.get("data");
					if(data_rv.toString().equals("ok"))
					{	
						String ct = map_rv.get("str").toString();
						NotificationManager	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent resultIntent = new Intent();
						resultIntent.setAction("abc");
						PendingIntent contentIntents = PendingIntent.getBroadcast(context, 0, resultIntent, 0);
						Intent notificationIntent = new Intent(context,xj_JiFenActivity.class);
						// Request code 0 with flags 0 yields the same PendingIntent for every
						// message, and each one opens xj_JiFenActivity.
						PendingIntent 	contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
						Notification notification = new Notification.Builder(context)
				        .setAutoCancel(true)
				        .setTicker("the notification: setTicker")
				        .setContentTitle(ct)
				        .setContentText("describe")
				        .setContentIntent(contentIntent)
				        .setSmallIcon(R.drawable.ic_about_us)
				        .setWhen(System.currentTimeMillis())
				        .build();
				        mNotificationManager.notify(messageNotificationID, notification); 
				        // Shares the ID counter with notifyAdv, so adverts and messages never reuse an
				        // ID.
				        messageNotificationID	=	messageNotificationID + 1;
					}
					
				} catch (Exception e) {
					// Any failure is printed, and the loop goes on after the next one-second
					// sleep.
					e.printStackTrace();  
				}
			}
		}
	}
}
