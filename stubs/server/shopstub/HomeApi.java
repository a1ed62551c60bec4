/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * home, search, categories, goods, pre-order and flash-sale screens (com.dalmerel.jdq.Home, HaiQiang).
 */
package shopstub;

import java.util.Map;

class HomeApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			default: return null;
		}
	}
}
