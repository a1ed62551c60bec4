/*
 * Title-only page whose titleId override fixes the title, so it needs no TITLE extra.
 */
package com.obvevex.jiadian.model.shopcar.activities;

import com.dalmerel.R;
import com.obvevex.jiadian.util.PlainActivity;

/** 提交订单: 本工程没有它的内容, 只有标题栏 */
public class SubmitMyOrderActivity extends PlainActivity {

	@Override
	protected int titleId() {
		return R.string.submit_order;
	}
}
