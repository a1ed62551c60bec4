/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * com.obvevex.jiadian screens (RequestManager calls). Every reply is {"code","message","data"}
 * (code 0 = done), in the formats the app's parsers read (see their class comments). The
 * verification code that cust/yzm "sends" is random; it is kept as a yzm record, as the xj registration keeps its codes.
 */
package shopstub;

import static shopstub.ShopServer.full;
import static shopstub.ShopServer.m;
import static shopstub.ShopServer.nameIn;
import static shopstub.ShopServer.priceNum;
import static shopstub.ShopServer.rec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JiadianApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		String user = q.getOrDefault("userId", q.get("userid"));
		switch (path) {
			case "/goods/class": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> c : s.all("class")) list.add(m("id", c.get("id"), "parentid", "0", "name", c.get("name")));
				for (Map<String, String> c : s.all("class2")) list.add(m("id", c.get("id"), "parentid", c.get("class"), "name", c.get("name")));
				return ok("", list);
			}
			case "/goods/list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> g : s.where("goods", "seller", user)) list.add(searchResult(s, g));
				return ok("", list);
			}
			case "/goods/comment/list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> c : s.where("comment", "goods", q.get("goodsId"))) {
					if (!c.get("type").equals(q.get("type"))) continue;
					Map<String, String> u = s.find("user", "id", c.get("user"));
					list.add(m("username", u == null ? "" : u.get("name"), "addtime", c.get("time"), "content", c.get("content")));
				}
				return ok("", list);
			}
			case "/province": return areas(s, "0");
			case "/city":
			case "/county": return areas(s, q.get("upId"));
			case "/user/address/list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> a : s.where("addr", "user", user)) {
					String[] area = areaPath(s, a.get("area"));
					list.add(m("guid", a.get("guid"), "lianxiren", a.get("name"), "shouji", a.get("mobile"), "areaid", area[0].length() > 1 ? area[0].split(",")[1] : "",
							"areaclasspath", area[0], "areaclasspathtitle", area[1], "moreaddress", a.get("detail"),
							"selected", "1".equals(a.get("def")) ? "selected" : "null"));
				}
				return ok("", list);
			}
			case "/user/address/add":
			case "/user/address/update": return saveAddress(s, user, flatJson(q.getOrDefault("addr", "")), path.endsWith("add"));
			case "/user/address/del":
				return s.all("addr").removeIf(a -> a.get("user").equals(user) && a.get("guid").equals(q.get("guid")))
						? done("删除成功") : fail(500, "没有这个地址");
			case "/user/favour/list": return favourList(s, user, q);
			case "/user/favour/do":
			case "/user/favour/undo": {
				if (s.find("user", "id", user) == null) return fail(500, "请先登录");
				String key = favKey(q.get("type"));
				boolean had = s.all("fav").removeIf(f -> user.equals(f.get("user")) && q.get("id").equals(f.get(key)));
				if (path.endsWith("undo")) return done(had ? "已取消收藏" : "没有收藏");
				s.all("fav").add(rec("user", user, key, q.get("id")));
				return done("收藏成功");
			}
			case "/user/msg": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> msg : s.where("msg", "user", user)) {
					Map<String, String> g = s.find("goods", "id", msg.get("goods"));
					list.add(m("title", msg.get("title"), "goodsname", g == null ? "" : g.get("title"), "time", msg.get("time"),
							"goodsimage", g == null ? "" : full(g.get("img"))));
				}
				return ok("", list);
			}
			case "/user/cart/add": return cartAdd(s, user, q.getOrDefault("goods", ""));
			case "/order/list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> o : page(s.where("order", "user", user), q)) list.add(order(s, o));
				return ok("", list);
			}
			case "/order/pay": {
				Map<String, String> o = s.find("order", "oid", q.get("orderId"));
				if (o == null || !o.get("user").equals(user)) return fail(500, "没有这个订单");
				// 付款页的参数; 订单仍是待付款, 直到支付方的页面说已付 (这里从不)
				return ok("", m("guid", o.get("id"), "userid_buy", user, "oidstr", o.get("oid")));
			}
			case "/order/close": return changeOrder(s, q, "0", "5", "订单已关闭");
			case "/order/qianshou": return changeOrder(s, q, "2", "3", "已确认收货");
			case "/order/tuikuan": return changeOrder(s, q, "1,2", "4", "退款申请已提交");
			case "/order/tuikuan/cancel": return changeOrder(s, q, "4", null, "已取消退款");
			case "/cust/yzm": { // 与 xj 注册一样把发出的验证码记在 yzm 里
				String phone = q.getOrDefault("phone", "");
				if (!phone.matches("1\\d{10}")) return fail(500, "手机号不正确");
				s.sendCode(phone);
				return done("验证码已发送");
			}
			case "/cust/checkYzm": {
				Map<String, String> y = s.find("yzm", "phone", q.get("phone"));
				if (y == null || !y.get("code").equals(q.get("yzm"))) return ok("验证码不正确", "1");
				if (s.find("user", "phone", q.get("phone")) != null) return ok("该手机号已注册", "2");
				return ok("验证成功", "3");
			}
			case "/cust/checkEmail": {
				if (!q.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "邮箱格式不正确");
				return ok("", s.find("user", "email", q.get("email")) == null ? "nohave" : "have");
			}
			case "/cust/adduser": {
				String phone = q.getOrDefault("phone", ""), pwd = q.getOrDefault("pwd", ""), name = q.getOrDefault("nickname", "");
				String email = q.getOrDefault("email", "");
				if (phone.isEmpty() || pwd.isEmpty() || name.isEmpty() || s.find("yzm", "phone", phone) == null) return fail(500, "注册信息不全");
				if (s.find("user", "phone", phone) != null) return fail(501, "该手机号已注册");
				if (!email.isEmpty() && s.find("user", "email", email) != null) return fail(502, "该邮箱已注册");
				Map<String, String> u = s.addUser(phone, pwd, name);
				if (!email.isEmpty()) u.put("email", email); // 邮箱也是登录名 (UserApi.login)
				return done("注册成功");
			}
			default: break;
		}
		if (path.matches("/goods/\\d+")) return goodsDetail(s, path.substring(7), q.get("userId"));
		if (path.matches("/shop/\\d+")) {
			Map<String, String> seller = s.find("seller", "id", path.substring(6));
			return seller == null ? fail(500, "没有这个店铺") : ok("", store(s, seller, q.get("userId"), true));
		}
		return null;
	}

	/** The field of a fav record that a favourite of this type (baobei: goods, dianpu: shop) fills. */
	static String favKey(String type) {
		return "dianpu".equals(type) ? "shop" : "goods";
	}

	/** "0,province,city,county" of an area's ids and of its names. */
	static String[] areaPath(ShopServer s, String id) {
		String ids = "0", names = "0";
		for (Map<String, String> a : s.areaChain(id)) {
			ids += "," + a.get("id");
			names += "," + a.get("name");
		}
		return new String[] {ids, names};
	}

	static Map<String, Object> ok(String message, Object data) {
		return m("code", "0", "message", message, "data", data);
	}

	static Map<String, Object> done(String message) {
		return m("code", "0", "message", message);
	}

	static Map<String, Object> fail(int code, String message) {
		return m("code", String.valueOf(code), "message", message);
	}

	static Map<String, String> info(ShopServer s, Map<String, String> g) {
		Map<String, String> i = s.find("goodsinfo", "goods", g.get("id"));
		return i == null ? new LinkedHashMap<>() : i;
	}

	static Object searchResult(ShopServer s, Map<String, String> g) {
		return m("id", g.get("id"), "name", g.get("title"), "price", priceNum(g.get("price")),
				"sum", info(s, g).getOrDefault("sold", "0"), "image", full(g.get("img")));
	}

	static boolean favoured(ShopServer s, String user, String type, String id) {
		for (Map<String, String> f : s.where("fav", "user", user)) if (id.equals(f.get(favKey(type)))) return true;
		return false;
	}

	static Object areas(ShopServer s, String up) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> a : s.where("area", "upid", up)) list.add(m("id", a.get("id"), "upid", up, "name", a.get("name"), "level", a.get("level")));
		return ok("", list);
	}

	/** A page of the list: start = offset, end = count (both optional). */
	static <T> List<T> page(List<T> list, Map<String, String> q) {
		int start = Integer.parseInt(q.getOrDefault("start", "0")), count = Integer.parseInt(q.getOrDefault("end", "100"));
		return list.subList(Math.min(start, list.size()), Math.min(start + count, list.size()));
	}

	static Object goodsDetail(ShopServer s, String id, String user) {
		Map<String, String> g = s.find("goods", "id", id);
		if (g == null) return fail(500, "没有这个商品");
		Map<String, String> info = info(s, g);
		int stock = Integer.parseInt(info.getOrDefault("stock", "0"));
		String[] colors = g.getOrDefault("colors", "").split(","), specs = g.getOrDefault("specs", "").split(",");
		List<Object> yanse = new ArrayList<>(), guige = new ArrayList<>(), ysgg = new ArrayList<>();
		for (String c : colors) {
			String cid = c.split(":")[0];
			yanse.add(m("id", cid, "name", nameIn(g.get("colors"), cid), "price", priceNum(g.get("price")), "number", String.valueOf(stock * specs.length)));
			for (String sp : specs) ysgg.add(m("cmid", sp.split(":")[0], "ysid", cid, "number", String.valueOf(stock)));
		}
		for (String sp : specs) guige.add(m("id", sp.split(":")[0], "name", nameIn(g.get("specs"), sp.split(":")[0])));
		int[] counts = new int[5]; // 全部, 好评, 中评, 差评, 追加
		for (Map<String, String> c : s.where("comment", "goods", id)) {
			counts[0]++;
			counts[Integer.parseInt(c.get("type"))]++;
		}
		return ok("", m("id", id, "userid", g.get("seller"), "title", g.get("title"), "image", full(g.get("img")),
				"images", HomeApi.images(g), "areafrom", info.getOrDefault("area", ""),
				"pinglun", counts[0] + "," + counts[1] + "," + counts[2] + "," + counts[3] + "," + counts[4],
				"price_zhuangui", info.getOrDefault("zhuangui", ""), "price_tmall", info.getOrDefault("tmall", ""),
				"price_jd", info.getOrDefault("jd", ""), "price_suning", info.getOrDefault("suning", ""),
				"priceyuyue", priceNum(g.get("price")), "fee", info.getOrDefault("fee", "0"),
				"isstore", favoured(s, user, "baobei", id) ? "1" : "0", "countsell", info.getOrDefault("sold", "0"),
				"count", String.valueOf(stock * colors.length * specs.length), "yanse", yanse, "guige", guige, "ysgg", ysgg));
	}

	/** A shop; with its categories: the first-level categories of its goods, each with the second-level ones. */
	static Object store(ShopServer s, Map<String, String> seller, String user, boolean withCategories) {
		String id = seller.get("id");
		List<Map<String, String>> goods = s.where("goods", "seller", id);
		Map<String, Object> o = m("id", id, "userid", id, "name", seller.get("name"), "logo", full("shop" + id),
				"goodscount", String.valueOf(goods.size()), "isstore", favoured(s, user, "dianpu", id) ? "1" : "0");
		if (!withCategories) return o;
		Map<String, List<Object>> classes = new LinkedHashMap<>();
		for (Map<String, String> g : goods) {
			List<Object> items = classes.computeIfAbsent(s.find("class", "id", g.get("class")).get("name"), k -> new ArrayList<>());
			Map<String, String> sub = s.find("class2", "id", info(s, g).get("sub"));
			if (sub != null && !items.contains(m("class1", sub.get("name")))) items.add(m("class1", sub.get("name")));
		}
		List<Object> fenlei = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : classes.entrySet()) fenlei.add(m("class1", e.getKey(), "items", e.getValue()));
		o.put("fenlei", fenlei);
		return o;
	}

	static Object favourList(ShopServer s, String user, Map<String, String> q) {
		List<Object> list = new ArrayList<>();
		String type = q.getOrDefault("type", ""), key = favKey(type);
		List<Map<String, String>> favs = new ArrayList<>();
		for (Map<String, String> f : s.where("fav", "user", user)) if (f.get(key) != null) favs.add(f);
		int size = Integer.parseInt(q.getOrDefault("end", "10")), from = Integer.parseInt(q.getOrDefault("start", "0")) * size;
		for (Map<String, String> f : favs.subList(Math.min(from, favs.size()), Math.min(from + size, favs.size()))) { // start 是页号, end 是每页条数
			if (type.equals("baobei")) {
				Map<String, String> g = s.find("goods", "id", f.get(key));
				if (g != null) list.add(searchResult(s, g));
			} else {
				Map<String, String> seller = s.find("seller", "id", f.get(key));
				if (seller != null) list.add(store(s, seller, user, false));
			}
		}
		return ok("", list);
	}

	/** Stores the app's addr JSON as an address (addr record; its area is the last of areaclasspath). */
	static Object saveAddress(ShopServer s, String user, Map<String, String> addr, boolean add) {
		if (s.find("user", "id", user) == null) return fail(500, "请先登录");
		if (addr.getOrDefault("lianxiren", "").isEmpty() || addr.getOrDefault("guid", "").isEmpty()) return fail(500, "地址信息不全");
		Map<String, String> rec = null;
		for (Map<String, String> a : s.where("addr", "user", user)) if (a.get("guid").equals(addr.get("guid"))) rec = a;
		if (add == (rec != null)) return fail(500, add ? "地址已存在" : "没有这个地址");
		boolean def = "selected".equals(addr.get("selected"));
		if (def) for (Map<String, String> a : s.where("addr", "user", user)) a.put("def", "");
		if (rec == null) s.all("addr").add(rec = rec("user", user, "guid", addr.get("guid"), "postcode", ""));
		String[] path = addr.getOrDefault("areaclasspath", "").split(",");
		rec.put("name", addr.get("lianxiren"));
		rec.put("mobile", addr.getOrDefault("shouji", ""));
		rec.put("area", path[path.length - 1]);
		rec.put("detail", addr.getOrDefault("moreaddress", ""));
		rec.put("def", def ? "1" : "");
		return done(add ? "添加成功" : "修改成功");
	}

	/**
	 * Adds each <item> of the goods XML to the user's pre-order lines (state pre, the list app/get_yugou shows),
	 * as OrderApi.addPre does: a shop goods (haveornot "have") by goods, colour and spec id; a free-form one
	 * (brand, model, colour, spec as text) by title and other, with the seller of its <sell>. An item whose guid is there already replaces it.
	 */
	static Object cartAdd(ShopServer s, String user, String xml) {
		if (s.find("user", "id", user) == null) return fail(500, "请先登录");
		Matcher item = Pattern.compile("<sell\\s+selluserid=\"([^\"]*)\"|<item\\s([^>]*)/>").matcher(xml);
		String seller = "";
		int n = 0;
		while (item.find()) {
			if (item.group(1) != null) { // a <sell>: the seller of the items in it
				seller = item.group(1);
				continue;
			}
			Map<String, String> at = new LinkedHashMap<>();
			Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(item.group(2));
			while (a.find()) at.put(a.group(1), a.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			boolean have = "have".equals(at.get("haveornot"));
			if (have && s.find("goods", "id", at.get("id")) == null) return fail(500, "没有这个商品");
			Map<String, String> line = s.find("line", "guid", at.get("guid"));
			if (line == null) s.all("line").add(line = rec("user", user, "guid", at.get("guid"), "state", "pre"));
			line.put("number", at.getOrDefault("num", "1"));
			OrderApi.fillPre(line, have, at.get("id"), at.getOrDefault("ys_id", ""), at.getOrDefault("cm_id", ""),
					at.getOrDefault("pinpai", ""), at.getOrDefault("xinghao", ""));
			if (!have) line.put("seller", seller); // 帮我买: the seller the request names
			n++;
		}
		return n == 0 ? fail(500, "没有商品") : done("已加入预约单");
	}

	static Object order(ShopServer s, Map<String, String> o) {
		List<Object> goods = new ArrayList<>();
		double total = 0;
		for (Map<String, String> l : s.where("line", "order", o.get("id"))) {
			Map<String, String> g = s.goodsOf(l);
			total += Double.parseDouble(l.get("price")) * Integer.parseInt(l.get("number"));
			goods.add(m("image", full(g.get("img")), "name", g.get("title"), "price", l.get("price"), "count", l.get("number"),
					"other", s.other(l)));
		}
		return m("orderid", o.get("oid"), "guid", o.get("id"), "sellname", s.sellerName(o.get("seller")),
				"totalprice", String.format("%.2f", total), "state", o.get("status"), "pingjia", o.getOrDefault("pingjia", "0"),
				"tuikuan", o.getOrDefault("tuikuan", ""), "goods", goods);
	}

	/** Moves the order from one of the states in from to state to (null: back to the state it had before the refund). */
	static Object changeOrder(ShopServer s, Map<String, String> q, String from, String to, String message) {
		Map<String, String> o = s.find("order", "oid", q.get("orderId"));
		if (o == null || !("," + from + ",").contains("," + o.get("status") + ",")) return fail(500, "订单状态不允许这个操作");
		if (to == null) {
			o.put("status", o.get("before"));
			o.put("tuikuan", "");
		} else {
			if (to.equals("4")) {
				o.put("before", o.get("status"));
				o.put("tuikuan", "WAIT_SELLER_AGREE");
			}
			o.put("status", to);
		}
		return done(message);
	}

	/** A flat JSON object of string (or null) values, as the app's addr parameter. */
	static Map<String, String> flatJson(String json) {
		Map<String, String> map = new LinkedHashMap<>();
		Matcher kv = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)").matcher(json);
		while (kv.find()) if (kv.group(2) != null) map.put(kv.group(1), kv.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
		return map;
	}
}
