/*
 * Store record with the store's id, its owner's user id, name, logo, goods count and the mIsStore
 * flag. mFenLeiList holds the first-level categories, each carrying its second-level list; it
 * starts empty, has no setter, and is filled through the list its getter returns.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺 (mId 店铺 id, mUserId 店主的用户 id)
 */
public class StoreDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private int mUserId;
	private String mName;
	private String mLogo;
	private int mGoodsCount;
	/**
	 * Plain int whose default is 0 until it is set.
	 */
	private int mIsStore;
	private ArrayList<StoreCategory> mFenLeiList = new ArrayList<StoreCategory>();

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

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public int getmGoodsCount() {
		return mGoodsCount;
	}

	public void setmGoodsCount(int mGoodsCount) {
		this.mGoodsCount = mGoodsCount;
	}

	public int getmIsStore() {
		return mIsStore;
	}

	public void setmIsStore(int mIsStore) {
		this.mIsStore = mIsStore;
	}

	public ArrayList<StoreCategory> getmFenLeiList() {
		return mFenLeiList;
	}
}
