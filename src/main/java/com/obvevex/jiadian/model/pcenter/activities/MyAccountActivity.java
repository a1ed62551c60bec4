/*
 * Account screen whose createFragment override returns a new MyAccountFragment on each call.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyAccountFragment;

/** 我的账户 (MyAccountFragment) */
public class MyAccountActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyAccountFragment();
	}
}
