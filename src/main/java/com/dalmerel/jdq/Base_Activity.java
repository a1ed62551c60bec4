package com.dalmerel.jdq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 基类: MainBase_Activity 与 SheZhi_Activity 继承它.
 * 也是 obvevex 页面的宿主: 子类的 createFragment() 给出的 Fragment 占满整个页面, intent 的 extras 作为它的 arguments.
 */
public class Base_Activity extends FragmentActivity {

	/** 要显示的 Fragment; null 时什么也不加 (自己 setContentView 的子类) */
	protected Fragment createFragment() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = createFragment();
		if (fragment != null && savedInstanceState == null) {
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
