/*
 * Gives ListParser the mapping from one array element to a SearchResult. A missing or non-int "id"
 * makes item throw JSONException; any other missing key gives "" or 0.
 */
package com.obvevex.jiadian.model.home.parser;

import com.obvevex.jiadian.model.home.bean.SearchResult;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"id","name","price","sum" (销量),"image"}] ⇒ ArrayList&lt;SearchResult&gt;
 */
public class SearchResultParser extends ListParser<SearchResult> {
	@Override
	protected SearchResult item(JSONObject o) throws JSONException {
		SearchResult r = new SearchResult();
		r.setmId(o.getInt("id"));
		r.setmName(o.optString("name"));
		r.setmPrice(o.optString("price"));
		r.setmSum(o.optInt("sum"));
		r.setmImage(o.optString("image"));
		return r;
	}
}
