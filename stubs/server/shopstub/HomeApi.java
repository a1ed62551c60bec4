/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * home, search, categories, goods, pre-order and flash-sale screens (com.dalmerel.jdq.Home, HaiQiang).
 */
package shopstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeApi {

	/** Goods lists come in pages of this size (the screens ask for the next page after a full one). */
	static final int PAGE = 40;

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			case "/app/fenlei_get_main": {
				StringBuilder b = new StringBuilder("<root>");
				for (Map<String, String> c : s.all("mainclass")) b.append(item("item", c)).append("/>");
				return b.append("</root>").toString();
			}
			case "/app/fenlei_get_sub": {
				StringBuilder b = new StringBuilder("<root><item>");
				for (Map<String, String> g : s.where("subclass", "main", q.get("id"))) {
					b.append(item("item_sub", g)).append(">");
					for (Map<String, String> c : s.where("class", "sub", g.get("id")))
						b.append(item("sub_item", c)).append(" imgsrc=\"").append(ShopServer.esc(ShopServer.full(c.get("img")))).append("\"/>");
					b.append("</item_sub>");
				}
				return b.append("</item></root>").toString();
			}
			case "/app/get_goods_info": return goodsInfo(s.find("goods", "id", q.get("id")));
			case "/home/liulanadd_app": { // 浏览记录: 同一商品只留最近一次
				if (!known(s, q)) return ShopServer.m("data", "no");
				s.all("view").removeIf(v -> v.get("user").equals(q.get("userid")) && v.get("goods").equals(q.get("id")));
				s.load("view user=" + q.get("userid") + " goods=" + q.get("id") + " date=" + java.time.LocalDate.now());
				return ShopServer.m("data", "ok");
			}
			case "/home/shoucangsave_app": {
				if (!known(s, q)) return ShopServer.m("data", "no");
				boolean had = s.where("fav", "user", q.get("userid")).stream().anyMatch(f -> q.get("id").equals(f.get("goods")));
				if (!had) s.load("fav user=" + q.get("userid") + " goods=" + q.get("id"));
				return ShopServer.m("data", "ok");
			}
			case "/app/get_message": { // 每条消息只送一次
				for (Map<String, String> msg : s.all("message")) {
					if (msg.getOrDefault("sent", "").isEmpty()) {
						msg.put("sent", "1");
						return ShopServer.m("data", "ok", "str", msg.get("str"));
					}
				}
				return ShopServer.m("data", "no");
			}
			default: break;
		}
		Matcher m = Pattern.compile("/app/listtwo_new/([^/]+)/(\\d+)").matcher(path);
		if (m.matches()) { // 分类商品, 标题 URL 编码
			List<Object> list = new ArrayList<>();
			for (Map<String, String> g : page(s.where("goods", "class", m.group(1)), m.group(2)))
				list.add(ShopServer.m("id", g.get("id"), "image", ShopServer.full(g.get("img")), "title", ShopServer.enc(g.get("title")),
						"priceyuyue", g.get("price"), "yjnl", ShopServer.rel("yjnl"), "myd", ShopServer.rel("myd")));
			return ShopServer.m("data", list);
		}
		m = Pattern.compile("/app/findbaobei/0/(\\d+)").matcher(path);
		if (m.matches()) { // 搜索: 标题含关键词, 标题不编码
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> g : s.all("goods")) if (g.get("title").contains(q.getOrDefault("s", ""))) found.add(g);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> g : page(found, m.group(1)))
				list.add(ShopServer.m("id", g.get("id"), "image", ShopServer.full(g.get("img")), "title", g.get("title"), "priceyuyue", g.get("price")));
			return ShopServer.m("data", list);
		}
		return null;
	}

	/** Start of an XML element with the record's id and name attributes, left open. */
	static String item(String tag, Map<String, String> r) {
		return "<" + tag + " id=\"" + r.get("id") + "\" name=\"" + ShopServer.esc(r.get("name")) + "\"";
	}

	/** Page n (from 1) of a list. */
	static <T> List<T> page(List<T> all, String n) {
		int from = Math.min((Integer.parseInt(n) - 1) * PAGE, all.size());
		return all.subList(Math.max(from, 0), Math.min(from + PAGE, all.size()));
	}

	static boolean known(ShopServer s, Map<String, String> q) {
		return s.find("user", "id", q.get("userid")) != null && s.find("goods", "id", q.get("id")) != null;
	}

	/** Goods details: images (imgs, else img), seller, price "¥|n", colours and specs as id/name lists. */
	static Object goodsInfo(Map<String, String> g) {
		if (g == null) return ShopServer.m("data", "no");
		return ShopServer.m("data", ShopServer.m("id", g.get("id"), "userid", g.get("seller"), "title", g.get("title"),
				"priceYuYue", g.get("price"), "image", ShopServer.full(g.get("img")), "imgAttr", images(g),
				"yanseList", idNames(g.get("colors")), "guige", idNames(g.get("specs"))));
	}

	/** The goods' pictures (imgs, else img) as full URLs. */
	static List<Object> images(Map<String, String> g) {
		List<Object> imgs = new ArrayList<>();
		for (String i : g.getOrDefault("imgs", g.get("img")).split(",")) imgs.add(ShopServer.full(i));
		return imgs;
	}

	/** "101:白色,102:银色" as [{id, name}, ...]. */
	static List<Object> idNames(String list) {
		List<Object> out = new ArrayList<>();
		for (String e : Arrays.asList((list == null ? "" : list).split(","))) {
			String[] p = e.split(":", 2);
			if (p.length == 2) out.add(ShopServer.m("id", p[0], "name", p[1]));
		}
		return out;
	}
}
