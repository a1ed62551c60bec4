/*
 * Main screen whose only code here supplies a new HomeFragment whenever the MainBase_Activity base
 * calls createFragment.
 */
package com.obvevex.jiadian.model.home.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.MainBase_Activity;
import com.obvevex.jiadian.model.home.fragment.HomeFragment;

/** 首页, 按两次返回键退出 (HomeFragment) */
public class HomeActivity extends MainBase_Activity {

	@Override
	protected Fragment createFragment() {
		return new HomeFragment();
	}
}
