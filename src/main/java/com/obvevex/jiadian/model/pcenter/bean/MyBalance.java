/*
 * Pairs the integer code and the data string of a reply; MyBalanceParser fills it, leaving data
 * empty when it is absent.
 */
package com.obvevex.jiadian.model.pcenter.bean;

/**
 * code + data 的结果 (邮箱检查也用它)
 */
public class MyBalance {
	private int mCode;
	private String mData;

	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}

	public String getmData() {
		return mData;
	}

	public void setmData(String mData) {
		this.mData = mData;
	}
}
