/*
 * Asks the server at MyCommon.getDjmHost to send a verification code to the given phone by GET. It
 * starts the owning activity's TimeCount only when the reply is exactly "ok", and dismisses the
 * activity's progress dialog on both the normal and the exception path.
 */
package com.dalmerel.jdq.User.Register;

import android.util.Log;

import com.dalmerel.common.MyCommon;

class YzmSendRunnable implements Runnable {
    private final xj_Register_YZMActivity activity;
    private final String phone;
    YzmSendRunnable(xj_Register_YZMActivity activity,String phone){
        this.activity=activity;
        this.phone=phone;
    }
    @Override
    public void run() {
        try {
            String url = MyCommon.getDjmHost + "ajax/yzm_phone_send?phone=" + phone;
            String rv = activity.MyCom.sendGet_Str(url);
            Log.e("b", "b");
            if (rv.equals("ok")) {
                Log.e("a", "a");

                activity.getTimeCount().start();
            }
            // Dismissed whatever the reply was; the catch repeats the call for a failed request.
            activity.getProgressDialog().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            activity.getProgressDialog().dismiss();
        }
    }
}
