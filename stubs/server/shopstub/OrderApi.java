/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * pre-order tab, records tab and order flow (com.dalmerel.jdq.YuGou, JiLu).
 */
package shopstub;

import java.util.LinkedHashMap;
import java.util.Map;

class OrderApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			case "/user/yuyueaddapp": return addPre(s, q.get(ShopServer.BODY));
			case "/user/to_pay_app": {
				if (s.orders(q.get("userid"), q.get("oidstr")) == null) return ShopServer.m("data", "no");
				return ShopServer.m("data", "ok", "href", ShopServer.enc("pay/pay.htm?userid=" + q.get("userid") + "&oidstr=" + q.get("oidstr")));
			}
			case "/pay/pay.htm": return payPage(s, q.get("userid"), q.get("oidstr"));
			default: return null;
		}
	}

	/**
	 * A pre-order line (state pre): for goods of the shop (haveornot "have": goods id, colour and spec
	 * ids, the bid for flash-sale goods) or free-form (brand, model, colour and spec as text).
	 */
	static Object addPre(ShopServer s, String body) {
		String user = ShopServer.xml(body, "userid_buy");
		if (s.find("user", "id", user) == null) return ShopServer.m("data", "no");
		Map<String, String> l = new LinkedHashMap<>();
		l.put("user", user);
		l.put("guid", s.newId("line", "guid", "p"));
		l.put("state", "pre");
		l.put("number", ShopServer.xml(body, "num"));
		if ("have".equals(ShopServer.xml(body, "haveornot"))) {
			if (s.find("goods", "id", ShopServer.xml(body, "id")) == null) return ShopServer.m("data", "no");
			l.put("goods", ShopServer.xml(body, "id"));
			l.put("color", ShopServer.xml(body, "ys_id"));
			l.put("spec", ShopServer.xml(body, "cm_id"));
			l.put("price_client", ShopServer.xml(body, "price_client"));
			l.put("tag", "qianggou".equals(ShopServer.xml(body, "goods_type")) ? "qianggou" : "");
		} else {
			l.put("goods", "");
			l.put("title", ShopServer.xml(body, "pinpai") + " " + ShopServer.xml(body, "xinghao"));
			l.put("other", "颜色：" + ShopServer.xml(body, "ys_id") + " 规格：" + ShopServer.xml(body, "cm_id"));
			l.put("beizhu", ShopServer.xml(body, "beizhu"));
		}
		s.all("line").add(l);
		return ShopServer.m("data", "ok");
	}

	/** Payment page (a billing service's stand-in): shows the amount, and the orders always stay unpaid. */
	static String payPage(ShopServer s, String userid, String oidstr) {
		java.util.List<Map<String, String>> orders = s.orders(userid, oidstr);
		if (orders == null) return "<!DOCTYPE html><html><body><p>订单不存在</p></body></html>\n";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>\n<p>订单："
				+ ShopServer.esc(oidstr) + "</p>\n<p>金额：" + s.money(orders) + "</p>\n<p>支付状态：未支付</p>\n</body></html>\n";
	}
}
