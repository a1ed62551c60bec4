/*
 * One line of an order. Image, name and price stay as server strings, and the count is 0 when
 * absent.
 */
package com.obvevex.jiadian.model.pcenter.bean;

import java.io.Serializable;

/**
 * 订单里的一件商品
 */
public class ProductBuy implements Serializable {
	/**
	 * ProductBuy must stay Serializable because its instances sit in Order's goods list, which is
	 * written out with the Order; an unserializable element would throw NotSerializableException
	 * there.
	 */
	private static final long serialVersionUID = 1L;
	private String mProBuyImage;
	private String mProBuyName;
	private String mProBuyPrice;
	private int mProBuyCount;
	private String mOther;

	public String getmProBuyImage() {
		return mProBuyImage;
	}

	public void setmProBuyImage(String mProBuyImage) {
		this.mProBuyImage = mProBuyImage;
	}

	public String getmProBuyName() {
		return mProBuyName;
	}

	public void setmProBuyName(String mProBuyName) {
		this.mProBuyName = mProBuyName;
	}

	public String getmProBuyPrice() {
		return mProBuyPrice;
	}

	public void setmProBuyPrice(String mProBuyPrice) {
		this.mProBuyPrice = mProBuyPrice;
	}

	public int getmProBuyCount() {
		return mProBuyCount;
	}

	public void setmProBuyCount(int mProBuyCount) {
		this.mProBuyCount = mProBuyCount;
	}

	public String getmOther() {
		return mOther;
	}

	public void setmOther(String mOther) {
		this.mOther = mOther;
	}
}
