/*
 * Refund request page with a fixed layout and a back button.
 */
package com.dalmerel.jdq.User.DingDan;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_SQTuiKuanActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__sq_tui_kuan;
	}
}
