/*
 * Screen for adding or editing a delivery address; createFragment returns a new
 * MyAddressAddOrEditFragment each time it is called.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyAddressAddOrEditFragment;

/** 新增/编辑收货地址 (MyAddressAddOrEditFragment) */
public class MyAddressAddOrEditActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyAddressAddOrEditFragment();
	}
}
