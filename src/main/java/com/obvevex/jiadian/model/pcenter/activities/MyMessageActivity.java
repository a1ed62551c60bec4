/*
 * Message list screen; createFragment, its only override, returns a new MyMessageFragment on each
 * call.
 */
package com.obvevex.jiadian.model.pcenter.activities;

import android.support.v4.app.Fragment;

import com.dalmerel.jdq.Base_Activity;
import com.obvevex.jiadian.model.pcenter.fragment.MyMessageFragment;

/** 我的消息 (MyMessageFragment) */
public class MyMessageActivity extends Base_Activity {

	@Override
	protected Fragment createFragment() {
		return new MyMessageFragment();
	}
}
