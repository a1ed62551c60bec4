/*
 * Screen that hosts AlbumFragment, returning a new one each time createFragment is called.
 */
package com.obvevex.jiadian.model.mall.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.mall.fragment.AlbumFragment;

/** 相册 (AlbumFragment) */
public class AlbumActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new AlbumFragment();
	}
}
