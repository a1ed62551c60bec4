/*
 * Page of orders waiting for a comment, with a back button.
 */
package com.dalmerel.jdq.User.DingDan;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_WaitCommentActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__wait_comment;
	}
}
