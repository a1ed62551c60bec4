/*
 * Color option read from a "yanse" element: id, name and price stay strings, and mNumber is this
 * color's stock, 0 when absent. It is Serializable so it can travel inside ProductDetail.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;

/**
 * 颜色及其价格、库存
 */
public class ColorItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;
	private String mPrice;
	private int mNumber;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public int getmNumber() {
		return mNumber;
	}

	public void setmNumber(int mNumber) {
		this.mNumber = mNumber;
	}
}
