/*
 * Bundle that RequestManager reads: the HttpURL, the fully qualified parser class name, and the
 * method flag.
 */
package com.obvevex.jiadian.net;

/**
 * 一次请求: 地址和参数, 方法 (默认 GET), 以及解析回复的 Parser 类名.
 */
public class RequestParam {
	private HttpURL mHttpURL;
	private String mParserClassName;
	private boolean mPost;

	public HttpURL getmHttpURL() {
		return mHttpURL;
	}

	public void setmHttpURL(HttpURL url) {
		mHttpURL = url;
	}

	public String getmParserClassName() {
		return mParserClassName;
	}

	public void setmParserClassName(String name) {
		mParserClassName = name;
	}

	public void setPostRequestMethod() {
		// There is no way back to GET once this is set; a new RequestParam starts as GET.
		mPost = true;
	}

	public boolean isPost() {
		return mPost;
	}
}
