/*
 * Screen that hosts SubmitHelpbuyFragment, returning a new one each time its Base_Activity base
 * calls createFragment.
 */
package com.obvevex.jiadian.model.home.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.home.fragment.SubmitHelpbuyFragment;

/** 申请预约 (SubmitHelpbuyFragment) */
public class SubmitHelpbuyActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new SubmitHelpbuyFragment();
	}
}
