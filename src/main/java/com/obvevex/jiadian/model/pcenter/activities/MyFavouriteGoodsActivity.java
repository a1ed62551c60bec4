/*
 * Favourite goods screen; its only override, createFragment, returns a new
 * MyFavouriteGoodsFragment each time it is called.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyFavouriteGoodsFragment;

/** 收藏的商品 (MyFavouriteGoodsFragment) */
public class MyFavouriteGoodsActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyFavouriteGoodsFragment();
	}
}
