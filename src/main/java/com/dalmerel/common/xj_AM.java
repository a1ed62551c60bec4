/*
 * Keeps a process-wide stack of open activities so any screen can finish others by instance or by
 * class. pushActivity adds each activity only once, and the pop methods both finish the activity
 * and remove it. The stack is created lazily by pushActivity or popActivity. currentActivity,
 * popAllActivity, popAllActivityExceptOne and haveActivity use it without that check, so
 * pushActivity must have run first.
 */
package com.dalmerel.common;

import android.app.Activity;

import java.util.Stack;

//保存所有的Activity
public class xj_AM
{
	
	/**
	 * Static, so every caller shares one stack; the newest activity is at the end.
	 */
	private static Stack<Activity> activityStack;
	private static xj_AM instance;
	private xj_AM()
	{ 
		
	}

	//单例模式
	public static xj_AM getScreenManager()
	{
		if (instance == null)
		{
			instance = new xj_AM();
		}
		return instance;
	}
	
	//取得所有的 Activity
	public Stack<Activity> getActivitys()
	{
		return activityStack;
	}

	//从堆栈中移除指定的Activity
	public void popActivity(Activity activity)
	{
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		if (activity != null)
		{
			activity.finish();
			activityStack.remove(activity);
		}
	}
	
	//从堆栈中移除指定的Activity  cls=Activity.class
	public void popActivity(Class cls)
	{
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		//取堆栈中所有的 activity
		int lastIndex = activityStack.size() - 1;
		// Scans from the newest entry and stops after the first match, so only the most recently
		// pushed activity of that class is finished.
		for (int i = lastIndex; i >= 0; i--)
		{
			Activity actt = activityStack.get(i);
			if (actt.getClass().equals(cls))
			{
				popActivity(actt); //移出指定的 activity
				break;
			}
		}
	}
	
	//返回堆栈中最后一个Activity(当前的 Activity 实例)
	public Activity currentActivity()
	{
		Activity activity = null;
		if (!activityStack.empty())
		{
			activity = activityStack.lastElement();
		}
		return activity;
	}
	
	//将当前Activity推入堆栈
	public void pushActivity(Activity activity)
	{
		//如果初始堆栈不存在，则先初始化堆栈
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// A second push of the same instance is ignored, so each activity appears at most once.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void popAllActivity()
	{
		//取堆栈中所有的 activity
		int lastIndex = activityStack.size() - 1;
		// Walks from the top down because popActivity removes entries, and removing from the end
		// keeps the lower indexes valid.
		for (int i = lastIndex; i >= 0; i--)
		{
			Activity actt = activityStack.get(i);
			if (actt != null)
			{
				popActivity(actt);
			}
		}
	}
	
	//将类型为 cls 的 Activity 以外的所有 Activity 逐一弹出
	public void popAllActivityExceptOne(Class cls)
	{
		//取堆栈中所有的 activity
		int lastIndex = activityStack.size() - 1;
		// Every activity whose class differs from cls is finished, so all instances of cls stay,
		// not just one.
		for (int i = lastIndex; i >= 0; i--)
		{
			Activity actt = activityStack.get(i);
			if (!actt.getClass().equals(cls))
			{
				popActivity(actt);  //除外，其它全部 Pop
			}
		}
	}
	
	//堆栈中是否有指定的 Activity
	public Boolean haveActivity(Class cls)
	{
		//取堆栈中所有的 activity
		int lastIndex = activityStack.size() - 1;
		for (int i = lastIndex; i >= 0; i--)
		{
			Activity actt = activityStack.get(i);
			if (actt.getClass().equals(cls))
			{   //Class 相同,堆栈中存在
				return true;
			}
		}
		return false;
	}

}
