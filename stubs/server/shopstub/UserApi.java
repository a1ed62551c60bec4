/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * user centre: login, registration, profile, addresses, orders, balance, favourites (com.dalmerel.jdq.User).
 */
package shopstub;

import java.util.Map;

class UserApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			default: return null;
		}
	}
}
