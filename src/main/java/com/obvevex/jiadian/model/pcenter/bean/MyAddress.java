/*
 * Serializable delivery address. MyAddressListParser fills it, and SharePreferenceUtils stores it
 * as the default address using Java serialization.
 */
package com.obvevex.jiadian.model.pcenter.bean;

import java.io.Serializable;

/**
 * 收货地址 (mAreaClassPathTitle: "0,省,市,区"; mSelected: "selected" 为默认地址, 否则 "null")
 */
public class MyAddress implements Serializable {
	/**
	 * Kept fixed so that a copy written by saveAddress still reads back in getAddress after
	 * compatible changes such as added fields; an incompatible change makes getAddress return
	 * null.
	 */
	private static final long serialVersionUID = 1L;
	private String mGuide;
	private String mName;
	private String mPhone;
	private String mAreaId;
	private String mAreaClassPath;
	private String mAreaClassPathTitle;
	private String mMoreAddress;
	/**
	 * Holds the text "selected" or "null", never a Java null when MyAddressListParser fills it, so
	 * test it with equals rather than with a null check.
	 */
	private String mSelected;

	public String getmGuide() {
		return mGuide;
	}

	public void setmGuide(String mGuide) {
		this.mGuide = mGuide;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmAreaId() {
		return mAreaId;
	}

	public void setmAreaId(String mAreaId) {
		this.mAreaId = mAreaId;
	}

	public String getmAreaClassPath() {
		return mAreaClassPath;
	}

	public void setmAreaClassPath(String mAreaClassPath) {
		this.mAreaClassPath = mAreaClassPath;
	}

	public String getmAreaClassPathTitle() {
		return mAreaClassPathTitle;
	}

	public void setmAreaClassPathTitle(String mAreaClassPathTitle) {
		this.mAreaClassPathTitle = mAreaClassPathTitle;
	}

	public String getmMoreAddress() {
		return mMoreAddress;
	}

	public void setmMoreAddress(String mMoreAddress) {
		this.mMoreAddress = mMoreAddress;
	}

	public String getmSelected() {
		return mSelected;
	}

	public void setmSelected(String mSelected) {
		this.mSelected = mSelected;
	}
}
