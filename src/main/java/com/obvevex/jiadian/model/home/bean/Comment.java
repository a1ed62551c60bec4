/*
 * Comment bean filled by CommentParser; each field holds an empty string rather than null when its
 * JSON key was missing.
 */
package com.obvevex.jiadian.model.home.bean;

/**
 * 商品评论
 */
public class Comment {
	private String mUserName;
	private String mAddTime;
	private String mContent;

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmAddTime() {
		return mAddTime;
	}

	public void setmAddTime(String mAddTime) {
		this.mAddTime = mAddTime;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
}
