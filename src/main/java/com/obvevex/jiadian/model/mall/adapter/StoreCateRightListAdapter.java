/*
 * Right column showing each StoreSecondCate's mClass1 name in the right-row layout, which gets no
 * selection styling.
 */
package com.obvevex.jiadian.model.mall.adapter;

import android.content.Context;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.model.mall.bean.StoreSecondCate;

import java.util.ArrayList;

/**
 * 店铺二级分类 (右栏)
 */
public class StoreCateRightListAdapter extends NameListAdapter<StoreSecondCate> {

	public StoreCateRightListAdapter(ArrayList<StoreSecondCate> data, Context context) {
		super(data, context, R.layout.category_right_list_item);
	}

	@Override
	String nameOf(StoreSecondCate item) {
		return item.getmClass1();
	}
}
