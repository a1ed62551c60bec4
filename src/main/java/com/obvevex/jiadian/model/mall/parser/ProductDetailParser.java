/*
 * Builds a ProductDetail from the reply's data object, obtained through the inherited dataObject.
 * Scalars are read first, then four arrays are appended in turn to the bean's own lists. At the
 * top level only "id" is required. Elements of yanse, guige and ysgg must be objects, because
 * getJSONObject throws otherwise, and each images element must be convertible to a string.
 */
package com.obvevex.jiadian.model.mall.parser;

import com.obvevex.jiadian.model.mall.bean.ColorItem;
import com.obvevex.jiadian.model.mall.bean.GuigeItem;
import com.obvevex.jiadian.model.mall.bean.ProductDetail;
import com.obvevex.jiadian.model.mall.bean.YsggItem;
import com.obvevex.jiadian.net.BaseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: {"id","userid" (卖家),"title","image","images":[..],"areafrom","pinglun" ("全部,好评,中评,差评,追加"),
 * "price_zhuangui","price_tmall","price_jd","price_suning","priceyuyue","fee","isstore" (1 已收藏),"countsell","count" (库存),
 * "yanse":[{"id","name","price","number"}],"guige":[{"id","name"}],"ysgg":[{"cmid","ysid","number"}]} ⇒ ProductDetail
 */
public class ProductDetailParser extends BaseParser {
	@Override
	public Object parse(String reply) throws JSONException {
		JSONObject o = dataObject(reply);
		ProductDetail d = new ProductDetail();
		d.setmId(o.getInt("id"));
		d.setmUserId(o.optInt("userid"));
		d.setmTitle(o.optString("title"));
		d.setmImage(o.optString("image"));
		d.setmAreaFrom(o.optString("areafrom"));
		// The default keeps the five-part shape when the key is absent, so callers that split on
		// commas still get five values.
		d.setmPingLunCount(o.optString("pinglun", "0,0,0,0,0"));
		d.setmPriceZhuanGui(o.optString("price_zhuangui"));
		d.setmPriceTMall(o.optString("price_tmall"));
		d.setmPriceJD(o.optString("price_jd"));
		d.setmPriceSuNing(o.optString("price_suning"));
		d.setmPriceYuYue(o.optString("priceyuyue"));
		d.setmFee(o.optInt("fee"));
		d.setmIsStore(o.optInt("isstore"));
		d.setmCountSell(o.optInt("countsell"));
		d.setmCount(o.optInt("count"));
		// A missing key, or one that is not an array, becomes an empty array, so the loop runs
		// zero times.
		JSONArray a = array(o, "images");
		for (int i = 0; i < a.length(); i++) {
			d.getmImagArray().add(a.getString(i));
		}
		a = array(o, "yanse");
		for (int i = 0; i < a.length(); i++) {
			ColorItem c = new ColorItem();
			c.setmId(a.getJSONObject(i).optString("id"));
			c.setmName(a.getJSONObject(i).optString("name"));
			c.setmPrice(a.getJSONObject(i).optString("price"));
			// This color's stock, 0 when the element has no "number".
			c.setmNumber(a.getJSONObject(i).optInt("number"));
			d.getmYanseList().add(c);
		}
		a = array(o, "guige");
		for (int i = 0; i < a.length(); i++) {
			GuigeItem g = new GuigeItem();
			g.setmId(a.getJSONObject(i).optString("id"));
			g.setmName(a.getJSONObject(i).optString("name"));
			d.getmGuige().add(g);
		}
		a = array(o, "ysgg");
		for (int i = 0; i < a.length(); i++) {
			YsggItem y = new YsggItem();
			y.setmCmid(a.getJSONObject(i).optString("cmid"));
			y.setmYsid(a.getJSONObject(i).optString("ysid"));
			// Stock for this pairing; elements missing cmid or ysid get empty ids that match no
			// real option.
			y.setmNumber(a.getJSONObject(i).optInt("number"));
			d.getmYsGgList().add(y);
		}
		return d;
	}

	/**
	 * optJSONArray returns null for a missing or non-array key; swapping in a new empty array lets
	 * every caller loop with no null check.
	 */
	private static JSONArray array(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}
}
