/*
 * First-level store category: a name in mClass1 and a list of second-level entries that starts
 * empty and can only be filled through the list returned by its getter.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店铺一级分类 (mClass1 为分类名)
 */
public class StoreCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mClass1;
	private List<StoreSecondCate> mItemList = new ArrayList<StoreSecondCate>();

	public String getmClass1() {
		return mClass1;
	}

	public void setmClass1(String mClass1) {
		this.mClass1 = mClass1;
	}

	public List<StoreSecondCate> getmItemList() {
		return mItemList;
	}
}
