/*
 * Payment screen, opened by UIHelper.toPaymentActivity with the order id; createFragment returns a
 * new PaymentFragment.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.PaymentFragment;

/** 付款 (PaymentFragment) */
public class PaymentActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new PaymentFragment();
	}
}
