/*
 * Plain mutable holder for one item to be added, with no checks in any setter. mCmName, mYsName
 * and mImg can be set here but have no getter in this class.
 */
package com.obvevex.jiadian.model.mall.bean;

/**
 * 要加入预约单的商品 (ProductUpdateView 的数量与加入预约单用它).
 * mType: 1 为已有商品 (have), 0 为帮我买的商品 (nohave, 只有品牌、型号)
 */
public class Product {
	/**
	 * Plain int with default 0; nothing in this class compares a quantity against it.
	 */
	private int max;
	private String mId;
	private int mType;
	private String mImg;
	private String mName;
	/**
	 * Held as a float, unlike the string prices in ColorItem and ProductDetail, so callers convert
	 * when they build a Product.
	 */
	private float mPrice;
	private int mSellUserId;
	private String mGuid;
	/**
	 * Kept as a string, like YsggItem's cmid and ysid, so it can be matched against those entries
	 * with string equality.
	 */
	private String mCmId;
	private String mCmName;
	private String mYsId;
	private String mYsName;
	private String mPinPai;
	private String mXinghao;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmImg(String mImg) {
		this.mImg = mImg;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public float getmPrice() {
		return mPrice;
	}

	public void setmPrice(float mPrice) {
		this.mPrice = mPrice;
	}

	public int getmSellUserId() {
		return mSellUserId;
	}

	public void setmSellUserId(int mSellUserId) {
		this.mSellUserId = mSellUserId;
	}

	public String getmGuid() {
		return mGuid;
	}

	public void setmGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getmCmId() {
		return mCmId;
	}

	public void setmCmId(String mCmId) {
		this.mCmId = mCmId;
	}

	public void setmCmName(String mCmName) {
		this.mCmName = mCmName;
	}

	public String getmYsId() {
		return mYsId;
	}

	public void setmYsId(String mYsId) {
		this.mYsId = mYsId;
	}

	public void setmYsName(String mYsName) {
		this.mYsName = mYsName;
	}

	public String getmPinPai() {
		return mPinPai;
	}

	public void setmPinPai(String mPinPai) {
		this.mPinPai = mPinPai;
	}

	public String getmXinghao() {
		return mXinghao;
	}

	public void setmXinghao(String mXinghao) {
		this.mXinghao = mXinghao;
	}
}
