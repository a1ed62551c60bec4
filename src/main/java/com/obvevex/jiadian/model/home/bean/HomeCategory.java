/*
 * Home-page category with name and content strings plus an int image; it has plain getters and
 * setters only and checks none of the values.
 */
package com.obvevex.jiadian.model.home.bean;

/**
 * 首页热门分类
 */
public class HomeCategory {
	private String mCategoryName;
	private String mCategoryContent;
	private int mCategoryImage;

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getmCategoryContent() {
		return mCategoryContent;
	}

	public void setmCategoryContent(String mCategoryContent) {
		this.mCategoryContent = mCategoryContent;
	}

	public int getmCategoryImage() {
		return mCategoryImage;
	}

	public void setmCategoryImage(int mCategoryImage) {
		this.mCategoryImage = mCategoryImage;
	}
}
