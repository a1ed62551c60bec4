/*
 * Reads the reply's data object, which must exist or dataObject throws. It copies three optional
 * strings into a PaymentInfo, each left empty when its key is missing.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.PaymentInfo;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: {"guid","userid_buy","oidstr"} ⇒ PaymentInfo (支付页地址的参数)
 */
public class PaymentParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		JSONObject o = dataObject(reply);
		PaymentInfo info = new PaymentInfo();
		info.setmGuide(o.optString("guid"));
		info.setmUserIdBuy(o.optString("userid_buy"));
		info.setmOidStr(o.optString("oidstr"));
		return info;
	}
}
