/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * pre-order tab, records tab and order flow (com.dalmerel.jdq.YuGou, JiLu).
 */
package shopstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			case "/app/get_yugou": return ShopServer.m("data", preOrders(s, q.get("userid")));
			case "/ajax/yuyuenumchange_app": return numbers(s, q.get(ShopServer.BODY), lines(s, "user", q.get("userid"), "pre"));
			case "/ajax/yuyuepredel_app": return remove(s, line(lines(s, "user", q.get("userid"), "pre"), q.get("guid")));
			case "/ajax/yuyue_submit_new_app": return submitPre(s, q.get("userid"), ShopServer.xml(q.get(ShopServer.BODY), "shouji"));
			case "/ajax/number_xiugai_app": {
				String id = attr(q.get(ShopServer.BODY), "id");
				return numbers(s, q.get(ShopServer.BODY), lines(s, "yuyue", id == null ? "" : id, "wait"));
			}
			case "/ajax/yuyue_del": return remove(s, line(lines(s, "yuyue", q.get("id"), "wait"), q.get("guid")));
			case "/ajax/price_xiugai_app": {
				Map<String, String> l = line(lines(s, "yuyue", q.get("id"), "wait"), q.get("guid"));
				if (l == null || !q.getOrDefault("price", "").matches("\\d+")) return ShopServer.m("data", "no");
				l.put("price_client", q.get("price"));
				l.put("tag", ""); // 新出价, 重新等待卖家同意
				return ShopServer.m("data", "ok");
			}
			case "/ajax/update_cart_checked_app": {
				List<String> guids = Arrays.asList(ShopServer.xml(q.get(ShopServer.BODY), "guid_str").split("\\."));
				for (Map<String, String> l : lines(s, "user", q.get("userid"), "ok")) l.put("checked", guids.contains(l.get("guid")) ? "1" : "");
				return ShopServer.m("data", "ok");
			}
			case "/ajax/cart_del": return remove(s, line(lines(s, "user", q.get("userid"), "ok"), q.get("guid")));
			case "/app/get_dizhi_default": {
				Map<String, String> def = null;
				for (Map<String, String> a : s.where("addr", "user", q.get("userid"))) if ("1".equals(a.get("def"))) def = a;
				return ShopServer.m("data", dizhi(s, def, q.get("userid")));
			}
			case "/app/get_dizhi_select": return ShopServer.m("data", dizhi(s, s.find("addr", "guid", q.get("guid")), q.get("userid")));
			case "/app/get_submit_product": return submitProducts(s, q.get("userid"), q.get("areaid"));
			case "/app/get_yunfei_list": return ShopServer.m("data", fees(s, q.get("selluserid"), q.get("areaid")));
			case "/ajax/order_submit_app": return submitOrder(s, q.get("userid"), q.get(ShopServer.BODY));
			case "/ajax/cart_fukuan_app": {
				List<Map<String, String>> orders = s.orders(q.get("userid"), q.get("oidstr"));
				if (orders == null) return ShopServer.m("data", "no");
				for (Map<String, String> o : orders) if (!"0".equals(o.get("status"))) return ShopServer.m("data", "ok", "money", "", "error", "订单已付款");
				return ShopServer.m("data", "ok", "money", s.money(orders), "error", "");
			}
			default: return null;
		}
	}

	/** The lines whose field key is value, in a state. */
	static List<Map<String, String>> lines(ShopServer s, String key, String value, String state) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> l : s.where("line", key, value)) if (state.equals(l.get("state"))) list.add(l);
		return list;
	}

	static Map<String, String> line(List<Map<String, String>> lines, String guid) {
		for (Map<String, String> l : lines) if (l.get("guid").equals(guid)) return l;
		return null;
	}

	static Object remove(ShopServer s, Map<String, String> line) {
		return ShopServer.m("data", line != null && s.all("line").remove(line) ? "ok" : "no");
	}

	/** Value of the first attribute of this name in an XML text; null when absent. */
	static String attr(String xml, String name) {
		Matcher mt = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml == null ? "" : xml);
		return mt.find() ? mt.group(1) : null;
	}

	/** New quantities from <item><guid/><number/></item> elements, for some of these lines. */
	static Object numbers(ShopServer s, String body, List<Map<String, String>> lines) {
		Matcher mt = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(body == null ? "" : body);
		Map<Map<String, String>, String> change = new LinkedHashMap<>();
		while (mt.find()) {
			Map<String, String> l = line(lines, ShopServer.xml(mt.group(1), "guid"));
			String n = ShopServer.xml(mt.group(1), "number");
			if (l == null || !n.matches("[1-9]\\d*")) return ShopServer.m("data", "no");
			change.put(l, n);
		}
		change.forEach((l, n) -> l.put("number", n));
		return ShopServer.m("data", "ok");
	}

	/** The user's pre-order lines (state pre) by seller; free-form ones have no seller. */
	static List<Object> preOrders(ShopServer s, String userid) {
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> e : s.lines(userid, "pre", true).entrySet()) {
			List<Object> goods = new ArrayList<>();
			for (Map<String, String> l : e.getValue()) {
				Map<String, String> g = s.goodsOf(l);
				goods.add(ShopServer.m("guid", l.get("guid"), "number", l.get("number"), "title", g.get("title"), "other", s.other(l),
						"img", ShopServer.full(g.get("img")), "price_client", l.getOrDefault("price_client", "")));
			}
			data.add(ShopServer.m("sellerName", s.sellerName(e.getKey()), "selluserid", e.getKey(), "id", "", "goods", goods));
		}
		return data;
	}

	/** Submits the user's pre-orders: one yuyue a seller, whose lines then wait for a price. */
	static Object submitPre(ShopServer s, String userid, String shouji) {
		Map<String, List<Map<String, String>>> groups = s.lines(userid, "pre", true);
		if (groups.isEmpty()) return ShopServer.m("data", "no");
		for (Map.Entry<String, List<Map<String, String>>> e : groups.entrySet()) {
			String id = s.newId("yuyue", "id", "y");
			s.all("yuyue").add(ShopServer.rec("id", id, "user", userid, "seller", e.getKey(), "shouji", shouji));
			for (Map<String, String> l : e.getValue()) {
				l.put("state", "wait");
				l.put("yuyue", id);
			}
		}
		return ShopServer.m("data", "ok");
	}

	/** An address of the user for the order screen; all fields empty when there is none. */
	static Map<String, Object> dizhi(ShopServer s, Map<String, String> a, String userid) {
		if (a == null || !a.get("user").equals(userid)) return ShopServer.m("shoujianren", "", "dizhi", "", "guid", "", "areaid", "");
		return ShopServer.m("shoujianren", a.get("name") + " " + a.get("mobile"), "dizhi", s.areaTitle(a.get("area")) + " " + a.get("detail"),
				"guid", a.get("guid"), "areaid", a.get("area"));
	}

	/** A seller's couriers {type, money} to the province of this area (seed kind yunfei); the first is the default. */
	static List<Object> fees(ShopServer s, String seller, String areaid) {
		List<Map<String, String>> area = s.areaChain(areaid);
		List<Object> list = new ArrayList<>();
		for (Map<String, String> f : s.where("yunfei", "seller", seller)) {
			if (area.isEmpty() || !area.get(0).get("id").equals(f.get("province"))) continue;
			for (String type : new String[] {"EXPRESS", "EMS", "POST"})
				if (f.containsKey(type)) list.add(ShopServer.m("type", type, "money", f.get(type)));
		}
		return list;
	}

	/** The checked priced lines (state ok, checked 1) by seller, with the default freight (NONE 0 to an unknown area), and the user's points. */
	static Object submitProducts(ShopServer s, String userid, String areaid) {
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> e : checked(s, userid).entrySet()) {
			List<Object> goods = new ArrayList<>();
			for (Map<String, String> l : e.getValue()) {
				Map<String, String> g = s.goodsOf(l);
				goods.add(ShopServer.m("title", g.get("title"), "other", s.other(l), "img", ShopServer.full(g.get("img")),
						"number", l.get("number"), "price", l.get("price")));
			}
			List<Object> fees = fees(s, e.getKey(), areaid);
			data.add(ShopServer.m("sellerName", s.sellerName(e.getKey()), "selluserid", e.getKey(),
					"yunfei", fees.isEmpty() ? ShopServer.m("type", "NONE", "money", "0") : fees.get(0), "goods", goods));
		}
		Map<String, String> u = s.find("user", "id", userid);
		return ShopServer.m("data", data, "jifen", u == null ? "0" : u.getOrDefault("jifen", "0"), "jifen_rate", s.all("app").get(0).get("jifen_rate"));
	}

	static Map<String, List<Map<String, String>>> checked(ShopServer s, String userid) {
		Map<String, List<Map<String, String>>> groups = s.lines(userid, "ok", true);
		for (List<Map<String, String>> g : groups.values()) g.removeIf(l -> !"1".equals(l.get("checked")));
		groups.values().removeIf(List::isEmpty);
		return groups;
	}

	/**
	 * Turns the checked priced lines into orders, one a seller (status 0, 待付款), with the courier and
	 * message given for the seller in xmlstr; points paid go on the first order. Replies the order numbers.
	 */
	static Object submitOrder(ShopServer s, String userid, String body) {
		Map<String, String> addr = s.find("addr", "guid", ShopServer.xml(body, "guid"));
		Map<String, List<Map<String, String>>> groups = checked(s, userid);
		Map<String, String> u = s.find("user", "id", userid);
		String jifen = ShopServer.xml(body, "jifen");
		if (addr == null || !addr.get("user").equals(userid) || groups.isEmpty() || !jifen.matches("\\d+")
				|| Integer.parseInt(jifen) > Integer.parseInt(u.getOrDefault("jifen", "0"))) return ShopServer.m("data", "no");
		String xmlstr = ShopServer.xml(body, "xmlstr");
		List<String> oids = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> e : groups.entrySet()) {
			Matcher item = Pattern.compile("<item\\s+selluserid\\s*=\\s*\"" + Pattern.quote(e.getKey()) + "\"[^>]*>").matcher(xmlstr);
			String it = item.find() ? item.group() : "";
			Map<String, String> o = new LinkedHashMap<>();
			o.put("id", s.newId("order", "id", "o"));
			o.put("user", userid);
			o.put("oid", s.newId("order", "oid", "2026120100"));
			o.put("seller", e.getKey());
			o.put("status", "0");
			o.put("addr", addr.get("guid"));
			o.put("kuaidi_type", String.valueOf(attr(it, "kuaidi_type")));
			o.put("kuaidi_money", fee(s, e.getKey(), addr.get("area"), attr(it, "kuaidi_type")));
			o.put("beizhu", String.valueOf(attr(it, "beizhu")));
			o.put("dikou", oids.isEmpty() ? new BigDecimal(jifen).multiply(new BigDecimal(s.all("app").get(0).get("jifen_rate"))).toPlainString() : "0");
			s.all("order").add(o);
			for (Map<String, String> l : e.getValue()) {
				l.put("state", "order");
				l.put("order", o.get("id"));
				l.remove("checked");
			}
			oids.add(o.get("oid"));
		}
		u.put("jifen", String.valueOf(Integer.parseInt(u.getOrDefault("jifen", "0")) - Integer.parseInt(jifen)));
		return ShopServer.m("data", "ok", "oidstr", String.join(",", oids));
	}

	/** The seller's freight of this courier type to the area; "0" when it has none. */
	static String fee(ShopServer s, String seller, String areaid, String type) {
		for (Object f : fees(s, seller, areaid)) {
			Map<?, ?> m = (Map<?, ?>) f;
			if (m.get("type").equals(type)) return (String) m.get("money");
		}
		return "0";
	}

	/**
	 * A pre-order line (state pre): for goods of the shop (haveornot "have": goods id, colour and spec
	 * ids, the bid for flash-sale goods) or free-form (brand, model, colour and spec as text).
	 */
	static Object addPre(ShopServer s, String body) {
		String user = ShopServer.xml(body, "userid_buy");
		if (s.find("user", "id", user) == null) return ShopServer.m("data", "no");
		boolean have = "have".equals(ShopServer.xml(body, "haveornot"));
		if (have && s.find("goods", "id", ShopServer.xml(body, "id")) == null) return ShopServer.m("data", "no");
		Map<String, String> l = ShopServer.rec("user", user, "guid", s.newId("line", "guid", "p"), "state", "pre", "number", ShopServer.xml(body, "num"));
		fillPre(l, have, ShopServer.xml(body, "id"), ShopServer.xml(body, "ys_id"), ShopServer.xml(body, "cm_id"),
				ShopServer.xml(body, "pinpai"), ShopServer.xml(body, "xinghao"));
		if (have) {
			l.put("price_client", ShopServer.xml(body, "price_client"));
			l.put("tag", "qianggou".equals(ShopServer.xml(body, "goods_type")) ? "qianggou" : "");
		} else {
			l.put("beizhu", ShopServer.xml(body, "beizhu"));
		}
		s.all("line").add(l);
		return ShopServer.m("data", "ok");
	}

	/** What a pre-order line is of: a shop goods (have) by goods, colour and spec id; a free-form one by title and other. */
	static void fillPre(Map<String, String> l, boolean have, String goods, String ys, String cm, String pinpai, String xinghao) {
		l.put("goods", have ? goods : "");
		if (have) {
			l.put("color", ys);
			l.put("spec", cm);
		} else {
			l.put("title", pinpai + " " + xinghao);
			l.put("other", "颜色：" + ys + " 规格：" + cm);
		}
	}

	/** Payment page (a billing service's stand-in): shows the amount, and the orders always stay unpaid. */
	static String payPage(ShopServer s, String userid, String oidstr) {
		List<Map<String, String>> orders = s.orders(userid, oidstr);
		if (orders == null) return "<!DOCTYPE html><html><body><p>订单不存在</p></body></html>\n";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>\n<p>订单："
				+ ShopServer.esc(oidstr) + "</p>\n<p>金额：" + s.money(orders) + "</p>\n<p>支付状态：未支付</p>\n</body></html>\n";
	}
}
