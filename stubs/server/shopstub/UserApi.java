/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * user centre: login, registration, profile, addresses, orders, balance, favourites (com.dalmerel.jdq.User).
 */
package shopstub;

import static shopstub.ShopServer.rec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the user-centre request paths (login, SMS code and registration, profile name, balance
 * and points, addresses, areas, orders, favourites and viewing history) by reading and changing
 * the record tables that the ShopServer passed in reaches through find, where and all. route picks
 * the reply by path and returns null for a path it does not know, so the caller can try other
 * handlers. Replies are maps built with ShopServer.m, and login gives an XML string instead.
 * Failed checks answer with a "no" reply rather than an exception.
 */
public class UserApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		String body = q.get(ShopServer.BODY), userid = q.get("userid");
		Map<String, String> user = s.find("user", "id", userid);
		switch (path) {
			case "/ajax/login": return login(s, ShopServer.xml(body, "email"), ShopServer.xml(body, "pwd"));
			case "/ajax/send_yzm_register_app": { // 短信验证码: 留在 yzm 记录里
				String phone = ShopServer.xml(body, "phone");
				if (!phone.matches("1\\d{10}")) return ok(false);
				s.sendCode(phone);
				return ok(true);
			}
			case "/ajax/check_yzm_register_mobile_app": {
				String phone = ShopServer.xml(body, "phone");
				Map<String, String> y = s.find("yzm", "phone", phone);
				if (y == null || !y.get("code").equals(ShopServer.xml(body, "yzm"))) return ok(false);
				return ShopServer.m("data", "ok", "tag", s.find("user", "phone", phone) == null ? "nohave" : "have");
			}
			case "/ajax/useradd_app": {
				String phone = ShopServer.xml(body, "phone"), name = ShopServer.xml(body, "name"), pwd = ShopServer.xml(body, "pwd");
				if (s.find("yzm", "phone", phone) == null || s.find("user", "phone", phone) != null || name.isEmpty() || pwd.isEmpty()) return ok(false);
				s.addUser(phone, pwd, name);
				return ok(true);
			}
			case "/ajax/checkemail_sendemail_app": { // 注册邮件: 记下发往的地址
				String email = ShopServer.xml(body, "email");
				if (s.find("user", "email", email) != null) return ShopServer.m("data", "ok", "tag", "have");
				s.all("mail").add(rec("email", email));
				return ShopServer.m("data", "ok", "tag", "nohave");
			}
			case "/app/name_save": {
				String name = ShopServer.xml(body, "name").trim();
				if (user == null || name.isEmpty()) return ok(false);
				user.put("name", name);
				return ok(true);
			}
			case "/user/get_money_app": {
				if (user == null) return ShopServer.m("status", "no");
				String use = user.getOrDefault("money_use", "0"), die = user.getOrDefault("money_die", "0");
				return ShopServer.m("status", "ok", "money_all", new BigDecimal(use).add(new BigDecimal(die)).toPlainString(), "money_use", use, "money_die", die);
			}
			case "/user/get_jifen_app":
				return user == null ? ShopServer.m("status", "no") : ShopServer.m("status", "ok", "all", user.getOrDefault("jifen", "0"));
			case "/app/get_dizhi_list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> a : s.where("addr", "user", userid)) {
					list.add(ShopServer.m("guid", a.get("guid"), "sjr_sj", a.get("name") + " " + a.get("mobile"), "def", a.get("def"),
							"dizhi", s.areaTitle(a.get("area")) + " " + a.get("detail")));
				}
				return ShopServer.m("data", list);
			}
			case "/ajax/dizhi_setdefault_app": {
				Map<String, String> a = addr(s, q);
				if (a == null) return ok(false);
				for (Map<String, String> o : s.where("addr", "user", userid)) o.put("def", "");
				a.put("def", "1");
				return ok(true);
			}
			case "/ajax/dizhi_del_app": {
				Map<String, String> a = addr(s, q);
				return ok(a != null && s.all("addr").remove(a));
			}
			case "/ajax/dizhi_add_save_app": {
				Map<String, String> area = s.find("area", "id", ShopServer.xml(body, "area"));
				String name = ShopServer.xml(body, "lxr"), mobile = ShopServer.xml(body, "sj"), detail = ShopServer.xml(body, "md");
				if (user == null || area == null || !"3".equals(area.get("level")) || name.isEmpty() || !mobile.matches("1\\d{10}") || detail.isEmpty()) return ok(false);
				boolean def = "1".equals(ShopServer.xml(body, "moren"));
				if (def) for (Map<String, String> o : s.where("addr", "user", userid)) o.put("def", "");
				s.all("addr").add(rec("user", userid, "guid", s.newId("addr", "guid", "a"), "name", name, "mobile", mobile, "area", area.get("id"),
						"detail", detail, "postcode", ShopServer.xml(body, "youbian"), "def", def ? "1" : ""));
				return ok(true);
			}
			case "/app/get_area_list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> a : s.where("area", "upid", q.get("upid")))
					list.add(ShopServer.m("id", a.get("id"), "name", a.get("name"), "level", a.get("level")));
				return ShopServer.m("data", list);
			}
			case "/app/get_title_from_areaid": return ShopServer.m("data", s.areaTitle(q.get("areaid")));
			case "/app/get_dingdan_list": return orderList(s, userid, null);
			case "/app/get_waitpay_list": return orderList(s, userid, "0");
			case "/app/get_waitreceive_list": return orderList(s, userid, "2");
			case "/user/cartguanbisave_app": return ok(move(s, userid, ShopServer.xml(body, "id"), "0", "5")); // 交易关闭
			case "/user/cartqianshousave_app": return ok(move(s, userid, q.get("id"), "2", "3")); // 确认收货: 交易成功
			case "/app/get_shoucang_app": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> f : s.where("fav", "user", userid)) if (f.get("goods") != null) list.add(goodsRow(s, f.get("goods")));
				return ShopServer.m("data", list);
			}
			case "/app/get_zuji_app": { // 按日期分组, 新的在前
				Map<String, List<Object>> days = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
				for (Map<String, String> v : s.where("view", "user", userid))
					days.computeIfAbsent(v.get("date"), k -> new ArrayList<>()).add(goodsRow(s, v.get("goods")));
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, List<Object>> e : days.entrySet()) list.add(ShopServer.m("date", e.getKey(), "goods", e.getValue()));
				return ShopServer.m("data", list);
			}
			default: return null;
		}
	}

	/** The code the stand-in last sent to this phone by SMS (null when none): what the user reads off the phone. */
	public static String sentCode(ShopServer s, String phone) {
		Map<String, String> y = s.find("yzm", "phone", phone);
		return y == null ? null : y.get("code");
	}

	/** The reply of ajax/login, XML: the root's attributes tag, id and name. The login name is the phone or the email. */
	static String login(ShopServer s, String name, String pwd) {
		Map<String, String> u = s.find("user", "phone", name);
		if (u == null) u = s.find("user", "email", name);
		if (u == null || name.isEmpty() || !u.get("password").equals(pwd)) return "<root tag='no'/>";
		return "<root tag='ok' id='" + ShopServer.esc(u.get("id")) + "' name='" + ShopServer.esc(u.get("name")) + "'/>";
	}

	/** The user's address that the guid names, or null. */
	static Map<String, String> addr(ShopServer s, Map<String, String> q) {
		Map<String, String> a = s.find("addr", "guid", q.get("guid"));
		return a != null && a.get("user").equals(q.get("userid")) ? a : null;
	}

	/** Moves the user's order from one status to the next; false when it is not the user's or not in that status. */
	static boolean move(ShopServer s, String userid, String id, String from, String to) {
		Map<String, String> o = s.find("order", "id", id);
		if (o == null || !o.get("user").equals(userid) || !o.get("status").equals(from)) return false;
		o.put("status", to);
		return true;
	}

	/** The user's orders (those in one status, or all) with their goods, newest first. */
	static Object orderList(ShopServer s, String userid, String status) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> o : s.where("order", "user", userid)) {
			if (status != null && !status.equals(o.get("status"))) continue;
			List<Object> goods = new ArrayList<>();
			for (Map<String, String> l : s.where("line", "order", o.get("id"))) {
				Map<String, String> g = s.goodsOf(l);
				goods.add(ShopServer.m("title", g.get("title"), "other", s.other(l), "img", ShopServer.full(g.get("img")),
						"number", l.get("number"), "price", l.get("price")));
			}
			list.add(0, ShopServer.m("sellerName", s.sellerName(o.get("seller")), "status", o.get("status"), "goods", goods,
					"selluserid", o.get("seller"), "id", o.get("id"), "orderid", o.get("oid")));
		}
		return ShopServer.m("data", list);
	}

	/** A goods row of the favourites and history lists. */
	static Object goodsRow(ShopServer s, String id) {
		Map<String, String> g = s.find("goods", "id", id);
		return ShopServer.m("id", id, "image", ShopServer.full(g.get("img")), "title", g.get("title"), "priceyuyue", g.get("price"));
	}

	static Object ok(boolean ok) {
		return ShopServer.m("data", ok ? "ok" : "no");
	}
}
