/*
 * Refund screen whose createFragment returns a new ApplyRefundFragment;
 * UIHelper.toApplyRefundActivity opens it with the Order as an extra.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.ApplyRefundFragment;

/** 申请退款 (ApplyRefundFragment) */
public class ApplyRefundActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new ApplyRefundFragment();
	}
}
