/*
 * Messages page with a fixed layout and a back button.
 */
package com.dalmerel.jdq.Home.GoXiaoXi;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_XiaoXiTopActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__xiao_xi_top;
	}
}
