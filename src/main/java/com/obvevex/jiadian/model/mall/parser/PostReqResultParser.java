/*
 * Reads the top level of a submit reply: "code" must be an int or JSONException propagates,
 * "message" falls back to an empty string, and any other keys are ignored.
 */
package com.obvevex.jiadian.model.mall.parser;

import com.obvevex.jiadian.model.mall.bean.PostReqResult;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交类请求的回复 {"code":0,"message":".."} ⇒ PostReqResult
 */
public class PostReqResultParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		JSONObject o = new JSONObject(reply);
		PostReqResult result = new PostReqResult();
		result.setmCode(o.getInt("code"));
		result.setmMessage(o.optString("message"));
		return result;
	}
}
