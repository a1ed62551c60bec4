/*
 * Turns a reply string into a ResultInfo: "code" must be present and an int, or JSONException
 * propagates to the caller, while a missing "message" or "data" becomes an empty string.
 */
package com.obvevex.jiadian.bizz.parser;

import com.obvevex.jiadian.bean.ResultInfo;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"code":0,"message":"..","data":".."} ⇒ ResultInfo
 */
public class CommonParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		// The whole reply is parsed as one object, so a reply that is not a JSON object throws
		// here.
		JSONObject o = new JSONObject(reply);
		ResultInfo info = new ResultInfo();
		info.setmCode(o.getInt("code"));
		info.setmMessage(o.optString("message"));
		info.setmData(o.optString("data"));
		return info;
	}
}
