/*
 * Builds one MyAddress per element of the reply's data array, keeping every value as a string.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.MyAddress;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"guid","lianxiren","shouji","areaid","areaclasspath","areaclasspathtitle","moreaddress","selected"}]
 * (与提交地址时的 addr 同样的键; selected 为 "selected" 或 "null") ⇒ ArrayList&lt;MyAddress&gt;
 */
public class MyAddressListParser extends ListParser<MyAddress> {
	@Override
	protected MyAddress item(JSONObject o) throws JSONException {
		MyAddress a = new MyAddress();
		// guid is the only required key; a missing one fails the whole list.
		a.setmGuide(o.getString("guid"));
		a.setmName(o.optString("lianxiren"));
		a.setmPhone(o.optString("shouji"));
		a.setmAreaId(o.optString("areaid"));
		a.setmAreaClassPath(o.optString("areaclasspath"));
		a.setmAreaClassPathTitle(o.optString("areaclasspathtitle"));
		a.setmMoreAddress(o.optString("moreaddress"));
		// The fallback gives a missing key the same "null" text the server uses for a non-default
		// address.
		a.setmSelected(o.optString("selected", "null"));
		return a;
	}
}
