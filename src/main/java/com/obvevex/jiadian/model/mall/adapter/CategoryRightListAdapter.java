/*
 * Right column showing ProductCategory names in the right-row layout; that layout has no red
 * divider, so no selection styling is applied.
 */
package com.obvevex.jiadian.model.mall.adapter;

import android.content.Context;

import com.obvevex.jiadian.R;
import com.obvevex.jiadian.model.mall.bean.ProductCategory;

import java.util.ArrayList;

/**
 * 商城二级分类 (右栏)
 */
public class CategoryRightListAdapter extends NameListAdapter<ProductCategory> {

	public CategoryRightListAdapter(ArrayList<ProductCategory> data, Context context) {
		super(data, context, R.layout.category_right_list_item);
	}

	@Override
	String nameOf(ProductCategory item) {
		return item.getName();
	}
}
