/*
 * Full product record filled by ProductDetailParser. Scalar fields are set through setters, while
 * the four lists start empty, have no setters, and are filled by appending to the lists their
 * getters return. The class and its element types are Serializable, so the whole record can be
 * passed at once.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情 (mPingLunCount: 全部,好评,中评,差评,追加)
 */
public class ProductDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	/**
	 * The seller's user id, read from "userid"; 0 when absent.
	 */
	private int mUserId;
	private String mTitle;
	private String mImage;
	private String mAreaFrom;
	/**
	 * One comma-separated string of five counts in the order the class comment gives; the parser's
	 * default "0,0,0,0,0" still splits into five zeros.
	 */
	private String mPingLunCount;
	/**
	 * All five prices stay the raw JSON strings ("" when absent), so any arithmetic needs parsing
	 * first.
	 */
	private String mPriceZhuanGui;
	private String mPriceTMall;
	private String mPriceJD;
	private String mPriceSuNing;
	private String mPriceYuYue;
	private int mFee;
	/**
	 * Per the parser's comment, 1 means the user has saved this product; a missing key gives 0.
	 */
	private int mIsStore;
	private int mCountSell;
	/**
	 * Stock from "count", while mCountSell holds the sold count; both are 0 when missing.
	 */
	private int mCount;
	/**
	 * Image URLs from "images", in the order the server sent them.
	 */
	private ArrayList<String> mImagArray = new ArrayList<String>();
	private ArrayList<ColorItem> mYanseList = new ArrayList<ColorItem>();
	private ArrayList<GuigeItem> mGuige = new ArrayList<GuigeItem>();
	/**
	 * Stock for each pairing, found by matching an entry's mCmid and mYsid with the chosen
	 * options' ids.
	 */
	private ArrayList<YsggItem> mYsGgList = new ArrayList<YsggItem>();

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmUserId() {
		return mUserId;
	}

	public void setmUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public String getmAreaFrom() {
		return mAreaFrom;
	}

	public void setmAreaFrom(String mAreaFrom) {
		this.mAreaFrom = mAreaFrom;
	}

	public String getmPingLunCount() {
		return mPingLunCount;
	}

	public void setmPingLunCount(String mPingLunCount) {
		this.mPingLunCount = mPingLunCount;
	}

	public String getmPriceZhuanGui() {
		return mPriceZhuanGui;
	}

	public void setmPriceZhuanGui(String mPriceZhuanGui) {
		this.mPriceZhuanGui = mPriceZhuanGui;
	}

	public String getmPriceTMall() {
		return mPriceTMall;
	}

	public void setmPriceTMall(String mPriceTMall) {
		this.mPriceTMall = mPriceTMall;
	}

	public String getmPriceJD() {
		return mPriceJD;
	}

	public void setmPriceJD(String mPriceJD) {
		this.mPriceJD = mPriceJD;
	}

	public String getmPriceSuNing() {
		return mPriceSuNing;
	}

	public void setmPriceSuNing(String mPriceSuNing) {
		this.mPriceSuNing = mPriceSuNing;
	}

	public String getmPriceYuYue() {
		return mPriceYuYue;
	}

	public void setmPriceYuYue(String mPriceYuYue) {
		this.mPriceYuYue = mPriceYuYue;
	}

	public int getmFee() {
		return mFee;
	}

	public void setmFee(int mFee) {
		this.mFee = mFee;
	}

	public int getmIsStore() {
		return mIsStore;
	}

	public void setmIsStore(int mIsStore) {
		this.mIsStore = mIsStore;
	}

	public int getmCountSell() {
		return mCountSell;
	}

	public void setmCountSell(int mCountSell) {
		this.mCountSell = mCountSell;
	}

	public int getmCount() {
		return mCount;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

	public ArrayList<String> getmImagArray() {
		return mImagArray;
	}

	public ArrayList<ColorItem> getmYanseList() {
		return mYanseList;
	}

	public ArrayList<GuigeItem> getmGuige() {
		return mGuige;
	}

	public ArrayList<YsggItem> getmYsGgList() {
		return mYsGgList;
	}
}
