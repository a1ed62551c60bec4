/*
 * Hosts CityListFragment for picking a region.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.CityListFragment;

/** 选择地区 (CityListFragment): 选好后带回 "province", "city", "district" */
public class CityListActivity extends Base_Activity {

	public static final int REQUEST_CODE = 1;

	/**
	 * Starting from the fragment rather than its activity makes the result come back to that
	 * fragment's onActivityResult with REQUEST_CODE 1.
	 */
	public static void startForResult(Fragment fragment) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), CityListActivity.class), REQUEST_CODE);
	}

	@Override
	protected Fragment createFragment() {
		return new CityListFragment();
	}
}
