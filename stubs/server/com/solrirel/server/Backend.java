// The backend replacement: a small HTTP server on 127.0.0.1 that stands in for the app's servers.
// The app reaches it as its HTTP proxy, so it answers every host by path. Its catalogue is
// catalogue.json beside it; users, likes, followed brands, settings, addresses, carts and orders
// live in memory for one run. Every picture path answers with placeholder.png. Payment is billing:
// nothing here takes money, so an order stays unpaid unless a test's own call to markPaid says so.
package com.solrirel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {
	private static Backend instance;

	public final JSONObject catalogue;
	private final byte[] placeholder;
	private final HttpServer server;
	/** Every request, as "path?query", for tests to read. */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Whether the cart shows its coupon section (it does, unless a test hides it). */
	public boolean couponShown = true;
	/** How many hot brands the index feed names (six, as its key says, unless a test sets another). */
	public int hotBrands = 6;
	/**
	 * API names (the path's last part), or a name and one page ("brand?page=2"), that a test has
	 * taken down: the network in between answers their requests with its own page, not the API's.
	 */
	public final Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Integer> likeCounts = new HashMap<String, Integer>();
	final Map<String, Integer> fans = new HashMap<String, Integer>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	int rows;

	static class User {
		String token, uid, name;
		final Set<String> likes = new LinkedHashSet<String>();
		final Set<String> brands = new LinkedHashSet<String>();
		final Map<String, String> settings = new HashMap<String, String>();
		final Map<String, String> address = new HashMap<String, String>();
		final List<CartRow> cart = new ArrayList<CartRow>();
	}

	/** An answer that sends the client on to another address. */
	static class Redirect {
		final String location;

		Redirect(String location) {
			this.location = location;
		}
	}

	static class CartRow {
		String id, itemId, color, size;
		int count;
	}

	static class Order {
		String id, token;
		int total;
		boolean paid;
		final List<CartRow> rows = new ArrayList<CartRow>();
	}

	public static synchronized Backend start() throws Exception {
		if (instance == null) {
			instance = new Backend();
		}
		return instance;
	}

	private Backend() throws Exception {
		catalogue = new JSONObject(new String(read("catalogue.json"), StandardCharsets.UTF_8));
		placeholder = read("placeholder.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		proxy = new Proxy(server.getAddress().getPort());
	}

	private final Proxy proxy;

	/** The port the app is to use as its HTTP proxy. */
	public int port() {
		return proxy.port();
	}

	/** The first line of every request that crossed the network in plain HTTP. */
	public List<String> plainRequests() {
		return proxy.plain;
	}

	/** The key store whose certificate the https hosts answer with, for the client to trust. */
	public static java.io.File keyStore() {
		return Proxy.KEY_STORE;
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Marks an order paid: the test's own call, standing for a payment made outside the app. */
	public synchronized void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	/** The push settings the replacement holds for a user. */
	public synchronized Map<String, String> settings(String token) {
		return new HashMap<String, String>(users.get(token).settings);
	}

	/** The user a token stands for, made on first sight, as the app's session does. */
	synchronized User user(Map<String, String> q) {
		String token = q.get("_token");
		return token == null ? null : users.get(token);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		Map<String, String> q = parse(query);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (down.contains(name) || down.contains(name + "?page=" + q.get("page"))) {
			byte[] page = "<html><body>No connection</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
			return;
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.matches(".*\\.(jpg|jpeg|png|gif)$")) {
				body = placeholder;
				type = "image/png";
			} else {
				Object answer;
				synchronized (this) {
					answer = Api.answer(this, path, q);
				}
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				if (answer instanceof Redirect) {
					ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
					ex.sendResponseHeaders(302, -1);
					ex.close();
					return;
				}
				if (answer instanceof String) {
					type = "text/html; charset=utf-8";
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"succ\":\"false\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query == null) {
			return q;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static JSONObject data(Object data) throws Exception {
		return new JSONObject().put("data", data);
	}

	static JSONObject succ(boolean ok) throws Exception {
		return new JSONObject().put("succ", ok ? "true" : "false");
	}

	static JSONArray page(List<?> all, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			out.put(all.get(i));
		}
		return out;
	}
}
