/*
 * Base for simple pages: subclasses name a layout through layoutId, and the ib_back view in it
 * finishes the page.
 */
package com.dalmerel.jdq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalmerel.R;

/**
 * 只有标题栏的页面: 显示 layoutId() 的布局, ib_back 关闭页面.
 */
public abstract class Plain_Activity extends Activity {

	protected abstract int layoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every layoutId layout must contain ib_back; subclasses can look up their views once
		// super.onCreate returns.
		setContentView(layoutId());
		// 返回
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
