/*
 * Builds the buyer's orders, each with its list of goods, from the reply's data array.
 */
package com.obvevex.jiadian.model.pcenter.parser;

import com.obvevex.jiadian.model.pcenter.bean.Order;
import com.obvevex.jiadian.model.pcenter.bean.ProductBuy;
import com.obvevex.jiadian.net.ListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data: [{"orderid","guid","sellname","totalprice","state","pingjia","tuikuan",
 * "goods":[{"image","name","price","count","other"}]}] ⇒ ArrayList&lt;Order&gt;
 */
public class MyOrderBuyListParser extends ListParser<Order> {
	@Override
	protected Order item(JSONObject o) throws JSONException {
		Order order = new Order();
		// orderid and state are read with getString and getInt, so an order missing either one
		// fails the whole list; the other fields default to an empty string or 0.
		order.setmOrderID(o.getString("orderid"));
		order.setmGuide(o.optString("guid"));
		order.setmSellName(o.optString("sellname"));
		order.setmTotalPrice(o.optString("totalprice"));
		order.setmOrderState(o.getInt("state"));
		order.setmPingJiaBuyer(o.optInt("pingjia"));
		order.setmStatusTuiKuan(o.optString("tuikuan"));
		JSONArray goods = o.optJSONArray("goods");
		// An order without a goods array keeps an empty list; each goods element must be a JSON
		// object, or getJSONObject throws.
		for (int j = 0; goods != null && j < goods.length(); j++) {
			JSONObject g = goods.getJSONObject(j);
			ProductBuy p = new ProductBuy();
			p.setmProBuyImage(g.optString("image"));
			p.setmProBuyName(g.optString("name"));
			p.setmProBuyPrice(g.optString("price"));
			p.setmProBuyCount(g.optInt("count"));
			p.setmOther(g.optString("other"));
			order.getmGoodsList().add(p);
		}
		return order;
	}
}
