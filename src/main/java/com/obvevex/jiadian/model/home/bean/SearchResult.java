/*
 * Product list row built by SearchResultParser: the id is required in the JSON, while name, price
 * and image default to empty strings and sum (sales) to 0. The price stays the string sent by the
 * server, so display code formats it.
 */
package com.obvevex.jiadian.model.home.bean;

/**
 * 商品列表项 (店铺商品, 收藏的商品)
 */
public class SearchResult {
	private int mId;
	private String mName;
	private String mPrice;
	private int mSum;
	private String mImage;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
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

	public int getmSum() {
		return mSum;
	}

	public void setmSum(int mSum) {
		this.mSum = mSum;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}
}
