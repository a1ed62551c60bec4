/*
 * Customer service page with a fixed layout and a back button.
 */
package com.dalmerel.jdq.Home.GoGoods;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_KeFuActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__ke_fu;
	}
}
