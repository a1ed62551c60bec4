/*
 * Hosts the bought-goods order list: createFragment, its only override, returns a fresh
 * AllOrderFragment on each call.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.AllOrderFragment;

/** 我买的商品 (AllOrderFragment) */
public class BuyProductActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new AllOrderFragment();
	}
}
