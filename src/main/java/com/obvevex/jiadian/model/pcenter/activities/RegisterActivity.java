/*
 * Phone registration screen built on RegisterFragment, which can hand over to the email
 * registration activity.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.dalmerel.jdq.User.Register.xj_Register_EmailActivity;
import com.obvevex.jiadian.model.pcenter.fragment.RegisterFragment;

/** 手机注册 (RegisterFragment); 邮箱注册是 xj_Register_EmailActivity */
public class RegisterActivity extends Base_Activity {

	public enum FRAGMENT_FLAG {
		FRAGMENT_FLAG_EMAIL
	}

	@Override
	protected Fragment createFragment() {
		return new RegisterFragment();
	}

	/**
	 * Email registration opens as a new activity on top of this one instead of replacing the
	 * fragment, and a null flag does nothing.
	 */
	public void changeFragment(FRAGMENT_FLAG flag) {
		if (flag == FRAGMENT_FLAG.FRAGMENT_FLAG_EMAIL) {
			startActivity(new Intent(this, xj_Register_EmailActivity.class));
		}
	}
}
