/*
 * Gives Plain_Activity the layout resource activity_xj__yu_gou_ok by overriding layoutId.
 */
package com.dalmerel.jdq.YuGou;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_YuGouOkActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__yu_gou_ok;
	}
}
