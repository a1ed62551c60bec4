/*
 * Screen that hosts ProductSpecFragment, returning a new one each time the base calls
 * createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.ProductSpecFragment;

/** 商品规格 (ProductSpecFragment) */
public class ProductSpecActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new ProductSpecFragment();
	}
}
