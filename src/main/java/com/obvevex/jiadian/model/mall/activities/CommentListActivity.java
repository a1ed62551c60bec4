/*
 * Screen that hosts CommentListFragment, returning a new one each time the base calls
 * createFragment.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.CommentListFragment;

/** 商品评价 (CommentListFragment) */
public class CommentListActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new CommentListFragment();
	}
}
