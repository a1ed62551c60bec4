/*
 * Screen that hosts ProductDetailFragment, returning a new one each time its Base_Activity base
 * calls createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.ProductDetailFragment;

/** 商品详情 (ProductDetailFragment) */
public class ProductInfoActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new ProductDetailFragment();
	}
}
