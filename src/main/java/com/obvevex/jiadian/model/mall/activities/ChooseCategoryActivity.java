/*
 * Screen that hosts ChooseStoreCategoryFragment, returning a new one each time its Base_Activity
 * base calls createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.ChooseStoreCategoryFragment;

/** 店铺分类 (ChooseStoreCategoryFragment) */
public class ChooseCategoryActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new ChooseStoreCategoryFragment();
	}
}
