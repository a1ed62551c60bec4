/*
 * First step of password recovery by phone, with a back button.
 */
package com.dalmerel.jdq.User.GetPwd;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_GetPwd_PhoneActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__get_pwd__phone;
	}
}
