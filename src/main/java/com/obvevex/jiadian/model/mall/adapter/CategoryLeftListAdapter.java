/*
 * Left column of the mall category picker, showing ProductCategory names in the left-row layout,
 * whose red divider turns on selection styling. changeSelect is a typed entry point to the shared
 * select, which highlights one row and fills the given right adapter.
 */
package com.obvevex.jiadian.model.mall.adapter;

import android.content.Context;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.model.mall.bean.ProductCategory;

import java.util.ArrayList;

/**
 * 商城一级分类 (左栏)
 */
public class CategoryLeftListAdapter extends NameListAdapter<ProductCategory> {

	public CategoryLeftListAdapter(ArrayList<ProductCategory> data, Context context) {
		super(data, context, R.layout.category_left_list_item);
	}

	@Override
	String nameOf(ProductCategory item) {
		return item.getName();
	}

	/** 选中第 position 个一级分类, 右栏换成它的子分类 */
	public void changeSelect(int position, ArrayList<ProductCategory> children, CategoryRightListAdapter right) {
		select(position, children, right);
	}
}
