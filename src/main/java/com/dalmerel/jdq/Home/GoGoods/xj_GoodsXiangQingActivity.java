/*
 * Page showing the goods detail layout, closed by its back button.
 */
package com.dalmerel.jdq.Home.GoGoods;

import com.dalmerel.R;
import com.dalmerel.jdq.Plain_Activity;

public class xj_GoodsXiangQingActivity extends Plain_Activity {

	@Override
	protected int layoutId() {
		return R.layout.activity_xj__goods_xiang_qing;
	}
}
