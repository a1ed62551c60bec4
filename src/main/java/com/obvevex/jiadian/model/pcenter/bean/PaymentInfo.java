/*
 * Three strings copied from the payment reply's data object by PaymentParser; each is an empty
 * string when its key is missing.
 */
package com.obvevex.jiadian.model.pcenter.bean;

/**
 * 支付页的参数
 */
public class PaymentInfo {
	private String mGuide;
	private String mUserIdBuy;
	private String mOidStr;

	public String getmGuide() {
		return mGuide;
	}

	public void setmGuide(String mGuide) {
		this.mGuide = mGuide;
	}

	public String getmUserIdBuy() {
		return mUserIdBuy;
	}

	public void setmUserIdBuy(String mUserIdBuy) {
		this.mUserIdBuy = mUserIdBuy;
	}

	public String getmOidStr() {
		return mOidStr;
	}

	public void setmOidStr(String mOidStr) {
		this.mOidStr = mOidStr;
	}
}
