/*
 * Coupons page with a fixed layout and a back button.
 */
package com.dalmerel.jdq.User.ZiChan;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_YouHuiQuanActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__you_hui_quan;
	}
}
