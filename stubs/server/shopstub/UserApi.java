/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * user centre: login, registration, profile, addresses, orders, balance, favourites (com.dalmerel.jdq.User).
 */
package shopstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			case "/app/get_dizhi_list": {
				List<Object> list = new ArrayList<>();
				for (Map<String, String> a : s.where("addr", "user", q.get("userid"))) {
					list.add(ShopServer.m("guid", a.get("guid"), "sjr_sj", a.get("name") + " " + a.get("mobile"), "def", a.get("def"),
							"dizhi", s.areaTitle(a.get("area")) + " " + a.get("detail")));
				}
				return ShopServer.m("data", list);
			}
			default: return null;
		}
	}
}
