/*
 * Second-level store category holding only its name; Serializable so it can travel inside
 * StoreCategory.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;

/**
 * 店铺二级分类 (mClass1 为分类名)
 */
public class StoreSecondCate implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mClass1;

	public String getmClass1() {
		return mClass1;
	}

	public void setmClass1(String mClass1) {
		this.mClass1 = mClass1;
	}
}
