/*
 * Spec option read from a "guige" element, with string id and name, each an empty string when its
 * JSON key is missing.
 */
package com.obvevex.jiadian.model.mall.bean;

import java.io.Serializable;

/**
 * 规格
 */
public class GuigeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mName;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
}
