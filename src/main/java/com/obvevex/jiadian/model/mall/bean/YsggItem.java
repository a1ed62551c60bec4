/*
 * Stock for one combination, keyed by the string pair mCmid and mYsid read from a "ysgg" element;
 * each string is empty and mNumber is 0 when its key is missing.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;

/**
 * 颜色 + 规格组合的库存
 */
public class YsggItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mCmid;
	private String mYsid;
	private int mNumber;

	public String getmCmid() {
		return mCmid;
	}

	public void setmCmid(String mCmid) {
		this.mCmid = mCmid;
	}

	public String getmYsid() {
		return mYsid;
	}

	public void setmYsid(String mYsid) {
		this.mYsid = mYsid;
	}

	public int getmNumber() {
		return mNumber;
	}

	public void setmNumber(int mNumber) {
		this.mNumber = mNumber;
	}
}
