/*
 * Maps each data element to a MyMessage using only optString. Missing keys become empty strings,
 * and the parse fails only on an element that is not a JSON object.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.MyMessage;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"title","goodsname","time","goodsimage"}] ⇒ ArrayList&lt;MyMessage&gt;
 */
public class MyMessageListParser extends ListParser<MyMessage> {
	@Override
	protected MyMessage item(JSONObject o) throws JSONException {
		MyMessage m = new MyMessage();
		m.setmTitle(o.optString("title"));
		m.setmGoodsName(o.optString("goodsname"));
		m.setmTime(o.optString("time"));
		m.setmGoodsImag(o.optString("goodsimage"));
		return m;
	}
}
