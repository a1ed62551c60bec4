/*
 * Title-only page: onCreate sets tv_plain_title from titleId, which reads the TITLE extra put in
 * by UIHelper.plain and falls back to app_name.
 */
package com.obvevex.jiadian.util;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

/**
 * 只有标题栏的页面, 给本工程没有内容的目标 (订单详情, 评价, 退货, 购物车, 商品介绍):
 * 标题是 extra TITLE (字符串资源).
 */
public class PlainActivity extends Plain_Activity {

	public static final String TITLE = "title";

	@Override
	protected int layoutId() {
		return R.layout.activity_plain;
	}

	/**
	 * Subclasses override this to fix the title, and the result must be a string resource id.
	 */
	protected int titleId() {
		return getIntent().getIntExtra(TITLE, R.string.app_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_plain_title)).setText(titleId());
	}
}
