/*
 * Left column of the store category picker, showing each StoreCategory's mClass1 name in the
 * left-row layout. changeSelect highlights a row and puts the given second-level list into the
 * right adapter through the shared select.
 */
package com.obvevex.jiadian.model.mall.adapter;

import android.content.Context;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.model.mall.bean.StoreCategory;
import com.obvevex.jiadian.model.mall.bean.StoreSecondCate;

import java.util.ArrayList;

/**
 * 店铺一级分类 (左栏)
 */
public class StoreCateLeftListAdapter extends NameListAdapter<StoreCategory> {

	public StoreCateLeftListAdapter(ArrayList<StoreCategory> data, Context context) {
		super(data, context, R.layout.category_left_list_item);
	}

	@Override
	String nameOf(StoreCategory item) {
		return item.getmClass1();
	}

	/** 选中第 position 个一级分类, 右栏换成 children */
	public void changeSelect(int position, ArrayList<StoreSecondCate> children, StoreCateRightListAdapter right) {
		select(position, children, right);
	}
}
