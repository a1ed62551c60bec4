/*
 * Code and message of a submit reply filled by PostReqResultParser; the code is required and the
 * message defaults to empty.
 */
package com.obvevex.jiadian.model.mall.bean;

/**
 * 提交类请求的结果
 */
public class PostReqResult {
	private int mCode;
	private String mMessage;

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
}
