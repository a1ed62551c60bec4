/*
 * Category node. ProductCategoryParser yields a flat list with every mChildCategory empty, so
 * callers must group children under the parent whose id equals their parentId.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.util.ArrayList;

/**
 * 商品分类 (parentId 为 0 是一级分类)
 */
public class ProductCategory {
	private int id;
	private int parentId;
	private String name;
	/**
	 * Starts as an empty list and stays non-null unless setmChildCategory is given null.
	 */
	private ArrayList<ProductCategory> mChildCategory = new ArrayList<ProductCategory>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ProductCategory> getmChildCategory() {
		return mChildCategory;
	}

	public void setmChildCategory(ArrayList<ProductCategory> mChildCategory) {
		this.mChildCategory = mChildCategory;
	}
}
