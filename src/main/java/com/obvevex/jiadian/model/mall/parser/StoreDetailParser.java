/*
 * Turns a store JSON object into a StoreDetail with a two-level category tree. parse unwraps the
 * reply's data object and passes it to store, which MyFavorStoreListParser also calls for each
 * favourite store. Each fenlei entry becomes a StoreCategory, and each of its items becomes a
 * StoreSecondCate child.
 */
package com.obvevex.jiadian.model.mall.parser;

import com.obvevex.jiadian.model.mall.bean.StoreCategory;
import com.obvevex.jiadian.model.mall.bean.StoreDetail;
import com.obvevex.jiadian.model.mall.bean.StoreSecondCate;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: {"id" (店铺),"userid" (店主),"name","logo","goodscount","isstore" (1 已收藏),
 * "fenlei":[{"class1","items":[{"class1"}]}]} ⇒ StoreDetail
 */
public class StoreDetailParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		return store(dataObject(reply));
	}

	/** 一个店铺对象 (收藏的店铺列表也用) */
	public static StoreDetail store(JSONObject o) throws JSONException {
		StoreDetail s = new StoreDetail();
		s.setmId(o.optInt("id"));
		// userid is the only required key: getInt throws JSONException when it is absent, which
		// fails the whole parse, while the other fields fall back to 0 or an empty string.
		s.setmUserId(o.getInt("userid"));
		s.setmName(o.optString("name"));
		s.setmLogo(o.optString("logo"));
		s.setmGoodsCount(o.optInt("goodscount"));
		s.setmIsStore(o.optInt("isstore"));
		JSONArray fenlei = o.optJSONArray("fenlei");
		// The null check lets a store without fenlei parse to an empty category list.
		for (int i = 0; fenlei != null && i < fenlei.length(); i++) {
			StoreCategory c = new StoreCategory();
			c.setmClass1(fenlei.getJSONObject(i).optString("class1"));
			JSONArray items = fenlei.getJSONObject(i).optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++) {
				StoreSecondCate second = new StoreSecondCate();
				second.setmClass1(items.getJSONObject(j).optString("class1"));
				c.getmItemList().add(second);
			}
			s.getmFenLeiList().add(c);
		}
		return s;
	}
}
