/*
 * Stand-in for the shop's server (part of ShopServer, NOT the real server): the calls of the
 * com.obvevex.jiadian screens (RequestManager calls).
 */
package shopstub;

import java.util.Map;

class JiadianApi {

	/** The reply to this path, or null when it is not one of these calls (see ShopServer.route). */
	static Object route(ShopServer s, String path, Map<String, String> q) {
		switch (path) {
			default: return null;
		}
	}
}
