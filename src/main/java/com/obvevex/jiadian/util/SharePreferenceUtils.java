/*
 * Wraps the FrontUser preferences file. getUser rebuilds the logged-in User from the stored id and
 * URL-encoded name, and the province and default MyAddress are kept beside it, the address as
 * Base64 text of its serialized form. Each getInstance makes a new wrapper, but all state lives in
 * the preferences, so instances always agree.
 */
package com.obvevex.jiadian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.obvevex.jiadian.bean.User;
import com.obvevex.jiadian.model.pcenter.bean.MyAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;

/**
 * 登录用户、所在省份与默认地址. 用户就是 xj_LoginActivity 写在 "FrontUser" 里的那个
 * (FrontId, FrontName 为 URL 编码的昵称), 所以两边共用一次登录, 哪边退出都算退出.
 */
public class SharePreferenceUtils {
	private static final String PREFS = "FrontUser";
	private static final String KEY_ID = "FrontId";
	private static final String KEY_NAME = "FrontName";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_ADDRESS = "address";

	private final SharedPreferences sp;

	private SharePreferenceUtils(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static SharePreferenceUtils getInstance(Context context) {
		return new SharePreferenceUtils(context);
	}

	/** 未登录时为 null */
	public User getUser() {
		String id = sp.getString(KEY_ID, "");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		User user = new User();
		try {
			// A non-numeric id or a malformed escape in the name throws, and the user is then
			// reported as logged out; a stored name a+b, for example, decodes to "a b".
			user.setId(Integer.parseInt(id));
			user.setUsername(URLDecoder.decode(sp.getString(KEY_NAME, ""), "utf-8"));
		} catch (Exception e) {
			return null;
		}
		return user;
	}

	public void clearUser() {
		// Removes only the login keys, so the province and the saved address stay.
		sp.edit().remove(KEY_ID).remove(KEY_NAME).commit();
	}

	public String getProvince() {
		return sp.getString(KEY_PROVINCE, null);
	}

	public void saveProvince(String province) {
		sp.edit().putString(KEY_PROVINCE, province).commit();
	}

	public void saveAddress(MyAddress address) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(address);
			out.close();
			// NO_WRAP keeps the Base64 on one line. On failure the error is logged, and any
			// previously saved address stays in place.
			sp.edit().putString(KEY_ADDRESS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			AppLog.Loge("saveAddress " + e);
		}
	}

	/** 默认地址, 没有时为 null */
	public MyAddress getAddress() {
		String text = sp.getString(KEY_ADDRESS, null);
		if (text == null) {
			return null;
		}
		try {
			return (MyAddress) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
		} catch (Exception e) {
			// Undecodable text or an incompatible stored class gives null, the same result as
			// having no address.
			return null;
		}
	}

	public void clearAddress() {
		sp.edit().remove(KEY_ADDRESS).commit();
	}
}
