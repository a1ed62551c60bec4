/*
 * Message row filled by MyMessageListParser. Every field is the raw server string, or an empty one
 * when its key is missing, and mTime stays as text rather than being parsed into a date.
 */
package com.obvevex.jiadian.model.pcenter.bean;

/**
 * 我的消息
 */
public class MyMessage {
	private String mTitle;
	private String mGoodsName;
	private String mTime;
	private String mGoodsImag;

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmGoodsName() {
		return mGoodsName;
	}

	public void setmGoodsName(String mGoodsName) {
		this.mGoodsName = mGoodsName;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmGoodsImag() {
		return mGoodsImag;
	}

	public void setmGoodsImag(String mGoodsImag) {
		this.mGoodsImag = mGoodsImag;
	}
}
