/*
 * Reuses StoreDetailParser.store for each favourite store, so the same rules apply: one store
 * without userid fails the whole list.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.mall.parser.StoreDetailParser;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [店铺对象, 同 StoreDetailParser] ⇒ ArrayList&lt;StoreDetail&gt;
 */
public class MyFavorStoreListParser extends ListParser<StoreDetail> {
	@Override
	protected StoreDetail item(JSONObject o) throws JSONException {
		return StoreDetailParser.store(o);
	}
}
