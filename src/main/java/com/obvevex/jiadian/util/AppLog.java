/*
 * Thin wrappers over android.util.Log; String.valueOf lets a null message be logged as the text
 * "null" instead of failing.
 */
package com.obvevex.jiadian.util;

import android.util.Log;

/**
 * 日志
 */
public class AppLog {
	private static final String TAG = "jiadian";

	public static void Logd(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void Logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void Loge(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
