/*
 * Base activity whose back key at first only shows an exit hint; a second press within two seconds
 * ends the process.
 */
package com.dalmerel.jdq;

import android.widget.Toast;

public class MainBase_Activity extends Base_Activity {

	//  两次按返回键后，关闭程序的逻辑（配合   showConfirmToast() 函数）
	private long mExitTime;

	@Override
	public void onBackPressed() {

		boolean isReturn = showConfirmToast();
		if(!isReturn){
			//2.退出程序
			System.exit(0);
			super.onBackPressed();
		}
	}

	 /**
     * 再按一次，关闭程序
     * showConfirmToast
     * @return	true，已经在提示中
     */
	  public boolean showConfirmToast(){
		  boolean hintShown = false;
		  //双击，关闭程序的逻辑
			//1.两次按键时间差
		     long secondtime = System.currentTimeMillis();
		     // More than 2000 ms since the last hint shows a new hint and returns true; e.g.
		     // presses at t and t+1500 ms exit on the second one.
		     if (secondtime - mExitTime > 2000) 
		     {
		    	 //提示要退出
		    	Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show(); 
		        //2.把第二次的时间赋值给第一次
		    	mExitTime = secondtime;
		    	hintShown = true;
		     }
		     return hintShown;
	  }

}
