/*
 * Favourite stores screen; its only override, createFragment, returns a new
 * MyFavouriteStoreFragment each time it is called.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyFavouriteStoreFragment;

/** 收藏的店铺 (MyFavouriteStoreFragment) */
public class MyFavouriteStoreActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyFavouriteStoreFragment();
	}
}
