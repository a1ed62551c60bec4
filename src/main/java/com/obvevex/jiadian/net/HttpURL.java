/*
 * Collects a base address and ordered key-value pairs in two parallel lists and renders them as an
 * encoded query string. RequestManager uses getUrl for GET and getParams as the POST body.
 */
package com.obvevex.jiadian.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 请求地址与参数. 参数按加入的顺序保存: setmGetParamPrefix(键).setmGetParamValues(值);
 * GET 时参数接在地址后面, POST 时作为表单正文发送 (值都做 URL 编码, null 当作空串).
 */
public class HttpURL {
	private String mBaseUrl;
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public String getmBaseUrl() {
		return mBaseUrl;
	}

	public void setmBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	/** 加入一个参数的键, 紧接着用 setmGetParamValues 给它值 */
	public HttpURL setmGetParamPrefix(String key) {
		mKeys.add(key);
		mValues.add("");
		return this;
	}

	public HttpURL setmGetParamValues(String value) {
		// Replaces the placeholder of the most recent key. Calling it before any
		// setmGetParamPrefix throws IndexOutOfBoundsException, calling it twice keeps the second
		// value, and a key never given a value is sent as key=.
		mValues.set(mValues.size() - 1, value == null ? "" : value);
		return this;
	}

	/** 编码后的参数, 如 a=1&b=%E4%B8%AD */
	public String getParams() {
		StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; i < mKeys.size(); i++) {
				b.append(i == 0 ? "" : "&").append(URLEncoder.encode(mKeys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(mValues.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	/** GET 用的完整地址 */
	public String getUrl() {
		String params = getParams();
		if (params.length() == 0) {
			return mBaseUrl;
		}
		// Example: base list?t=2 with pairs page=1 and kw "a b" gives list?t=2&page=1&kw=a+b,
		// because URLEncoder turns spaces into plus signs.
		return mBaseUrl + (mBaseUrl.contains("?") ? "&" : "?") + params;
	}
}
