package com.obvevex.jiadian.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器的回复变成 bean. 回复都是 {"code":..,"message":..,"data":..};
 * RequestManager 按 RequestParam 里的类名新建一个 Parser (要有公开的无参构造方法).
 */
public abstract class BaseParser {

	/** 解析回复; 不是这种格式时抛出 JSONException */
	public abstract Object parse(String reply) throws JSONException;

	/** 回复的 data 对象 */
	protected static JSONObject dataObject(String reply) throws JSONException {
		return new JSONObject(reply).getJSONObject("data");
	}
}
