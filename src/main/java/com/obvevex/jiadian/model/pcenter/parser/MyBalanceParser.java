/*
 * Reads code and data from the top level of the reply rather than through dataObject, because data
 * here is a plain string and not an object. A missing code throws JSONException.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.MyBalance;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"code":0,"data":".."} ⇒ MyBalance (邮箱检查: data 为 have / nohave)
 */
public class MyBalanceParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		JSONObject o = new JSONObject(reply);
		MyBalance balance = new MyBalance();
		balance.setmCode(o.getInt("code"));
		balance.setmData(o.optString("data"));
		return balance;
	}
}
