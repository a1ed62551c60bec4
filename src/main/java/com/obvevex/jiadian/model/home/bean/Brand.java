/*
 * Pair of int values, an id and an image, with plain getters and setters.
 */
package com.obvevex.jiadian.model.home.bean;

/**
 * 推荐品牌 (店铺的用户 id 与图片资源)
 */
public class Brand {
	private int mId;
	private int mImage;

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmImage() {
		return mImage;
	}

	public void setmImage(int mImage) {
		this.mImage = mImage;
	}
}
