/*
 * Delivery address list screen; its only override, createFragment, returns a new
 * MyAddressesFragment on each call.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyAddressesFragment;

/** 收货地址 (MyAddressesFragment) */
public class MyAddressesActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyAddressesFragment();
	}
}
