/*
 * Order-closing screen; createFragment, its only override, supplies a new CloseReasonFragment on
 * each call.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.CloseReasonFragment;

/** 关闭订单 (CloseReasonFragment) */
public class CloseReasonActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new CloseReasonFragment();
	}
}
