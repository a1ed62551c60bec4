/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * pre-order tab, records tab and order flow (com.dalmerel.jdq.YuGou, JiLu).
 */
package shopstub;

import java.util.Map;

class OrderApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			default: return null;
		}
	}
}
