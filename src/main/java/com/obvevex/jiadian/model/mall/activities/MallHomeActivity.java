/*
 * Screen that hosts MallHomeFragment, returning a new one each time the base calls createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.MallHomeFragment;

/** 商城分类 (MallHomeFragment) */
public class MallHomeActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MallHomeFragment();
	}
}
