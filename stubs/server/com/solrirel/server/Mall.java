// The backend replacement's mall answers (see Backend): mall home, items, cart, address, orders
// and payment. Payment is billing: no money is taken, so an order is unpaid until a test's own
// call to Backend.markPaid.
package com.solrirel.server;

import java.util.Map;

class Mall {
	static Object answer(Backend b, String name, Map<String, String> q, Backend.User u, int page) throws Exception {
		switch (name) {
		default:
			return null;
		}
	}
}
