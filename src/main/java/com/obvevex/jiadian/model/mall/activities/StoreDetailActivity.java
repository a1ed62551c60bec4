/*
 * Screen that hosts StoreDetailFragment, returning a new one each time the base calls
 * createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.StoreDetailFragment;

/** 店铺详情 (StoreDetailFragment) */
public class StoreDetailActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new StoreDetailFragment();
	}
}
