/*
 * Holds the integer code, message and data string that CommonParser reads from the top-level keys
 * of a reply's JSON object.
 */
package com.obvevex.jiadian.bean;

/**
 * 通用结果: code, message, data
 */
public class ResultInfo {
	/**
	 * Taken from the required "code" key; when the reply omits message or data, parsing sets them
	 * to empty strings rather than null.
	 */
	private int mCode;
	private String mMessage;
	private String mData;

	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmData() {
		return mData;
	}

	public void setmData(String mData) {
		this.mData = mData;
	}
}
