/*
 * Base for parsers whose reply data is an array. parse calls item on each element in order and
 * returns the ArrayList as an Object.
 */
package com.obvevex.jiadian.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 回复的 data 是对象数组的 Parser: 每个对象交给 item, 结果是 ArrayList.
 */
public abstract class ListParser<T> extends BaseParser {

	protected abstract T item(JSONObject o) throws JSONException;

	@Override
	public Object parse(String reply) throws JSONException {
		// A missing or non-array data gives an empty list rather than an error.
		JSONArray data = new JSONObject(reply).optJSONArray("data");
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; data != null && i < data.length(); i++) {
			list.add(item(data.getJSONObject(i)));
		}
		return list;
	}
}
