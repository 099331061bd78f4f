// The backend replacement's mall answers (see Backend): mall home, items, cart, address, orders
// and payment. Payment is billing: no money is taken, so an order is unpaid until a test's own
// call to Backend.markPaid.
package com.solrirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds each answer from the catalogue's mall array, the user's cart and address, and the
 * backend's order map; store prices are derived as price plus 40 and old prices as price plus 80.
 * Cart rows take ids from a shared counter. confirm only prices the named rows, while produce
 * moves them out of the cart into a new order numbered from 1001 up. pay only reports whether the
 * order exists, and complete reports its paid flag.
 */
class Mall {
	static final String FULL = "299", MINUS = "30";

	static Object answer(Backend b, String name, Map<String, String> q, Backend.User u, int page) throws Exception {
		JSONArray mall = b.catalogue.getJSONArray("mall");
		switch (name) {
		case "index": {
			JSONArray topics = new JSONArray();
			for (String tag : new String[] { "新品", "热卖" }) {
				JSONArray slots = new JSONArray();
				JSONObject tile = new JSONObject().put("item_pic", "http://img.example/mall/tag.jpg").put("tag", tag).put("tag_name", tag);
				if (tag.equals("热卖")) {
					slots.put(tile); // this topic leads with its tag tile
				}
				for (int i = 0; i < mall.length(); i++) {
					JSONObject it = mall.getJSONObject(i);
					if (it.getString("tag").equals(tag)) {
						slots.put(new JSONObject().put("id", it.getString("id")).put("item_name", it.getString("title"))
								.put("item_pic", pic(it)).put("price", it.getString("price"))
								.put("tb_price", "" + (it.getInt("price") + 40)));
					}
				}
				if (!tag.equals("热卖")) {
					slots.put(tile);
				}
				topics.put(new JSONObject().put("tag_title", "http://img.example/mall/" + topics.length() + ".png").put("data", slots));
			}
			return Backend.succ(true).put("data", new JSONObject().put("banner", new JSONObject()
					.put("pic", "http://img.example/mall/banner.jpg").put("url", "http://mall.example/appview/active")
					.put("height", 300).put("width", 640).put("name", "秀")).put("items", topics));
		}
		case "itemdetail": {
			JSONObject it = Api.find(Api.list(mall), "id", q.get("id"));
			JSONArray sku = new JSONArray();
			for (int i = 0; i < it.getJSONArray("colors").length(); i++) {
				sku.put(new JSONObject().put("color", it.getJSONArray("colors").getString(i)).put("size", it.getJSONArray("sizes")));
			}
			return Backend.succ(true).put("data", new JSONObject().put("id", it.getString("id"))
					.put("tb_url", "http://shop.example/mall/" + it.getString("id")).put("tb_item_id", it.getString("id"))
					.put("item_name", it.getString("title")).put("item_pic", pic(it)).put("item_price", it.getString("price"))
					.put("tb_price", "" + (it.getInt("price") + 40)).put("tb_old_price", "" + (it.getInt("price") + 80))
					.put("brand_id", "101").put("brand_name", "Brand A").put("tb_shop_name", "Brand A Shop")
					.put("is_onsale", it.getString("stock")).put("show_more", "1").put("item_sku", sku));
		}
		case "addtocart": {
			if (u == null) {
				return Backend.succ(false);
			}
			Backend.CartRow row = new Backend.CartRow();
			row.id = "" + (++b.rows);
			row.itemId = q.get("id");
			row.color = q.get("color");
			row.size = q.get("size");
			row.count = Integer.parseInt(q.get("count"));
			u.cart.add(row);
			return Backend.succ(true);
		}
		case "cart": {
			JSONArray items = new JSONArray();
			for (Backend.CartRow row : u.cart) {
				items.put(row(mall, row));
			}
			return Backend.succ(true).put("data", new JSONObject().put("is_show", "" + b.couponShown).put("is_active", "true")
					.put("coupon", "0").put("discount", new JSONObject().put("full", FULL).put("minus", MINUS))
					.put("items", items));
		}
		case "delcart":
			for (Iterator<Backend.CartRow> rows = u.cart.iterator(); rows.hasNext();) {
				if (rows.next().id.equals(q.get("id"))) {
					rows.remove();
					return Backend.succ(true);
				}
			}
			return Backend.succ(false);
		case "myaddress":
			if ("save".equals(q.get("action"))) {
				for (String key : new String[] { "name", "phone", "area", "address" }) {
					u.address.put(key, q.get(key));
				}
				return Backend.succ(true);
			}
			return Backend.data(new JSONObject(u.address));
		case "confirm": {
			JSONObject order = order(mall, u, q.get("ids"), null);
			return Backend.succ(true).put("data", order.put("address", new JSONObject(u.address)));
		}
		case "produce": {
			if (u.address.isEmpty()) {
				return Backend.succ(false);
			}
			Backend.Order o = new Backend.Order();
			o.id = "" + (1000 + b.orders.size() + 1);
			o.token = u.token;
			JSONObject order = order(mall, u, q.get("ids"), o);
			o.total = order.getInt("price");
			b.orders.put(o.id, o);
			return Backend.succ(true).put("data", order.put("order_id", o.id).put("number", "NO" + o.id));
		}
		case "pay":
			return Backend.succ(b.orders.containsKey(q.get("id"))).put("data",
					new JSONObject().put("url", "http://mall.example/pay/" + q.get("id")));
		case "complete": {
			Backend.Order o = b.orders.get(q.get("id"));
			return Backend.succ(o != null && o.paid);
		}
		default:
			return null;
		}
	}

	static String pic(JSONObject it) throws Exception {
		return "http://img.example/mall/" + it.getString("id") + ".jpg";
	}

	static JSONObject row(JSONArray mall, Backend.CartRow row) throws Exception {
		JSONObject it = Api.find(Api.list(mall), "id", row.itemId);
		return new JSONObject().put("id", row.id).put("item_id", row.itemId).put("item_pic", pic(it))
				.put("item_name", it.getString("title")).put("item_color", row.color).put("item_size", row.size)
				.put("item_price", it.getString("price")).put("tb_price", "" + (it.getInt("price") + 40))
				.put("tb_old_price", "" + (it.getInt("price") + 80)).put("buy_count", "" + row.count);
	}

	/**
	 * The order of the named cart rows: its rows, count and price, with the full-minus discount
	 * when the total reaches it. With an order to fill, the rows leave the cart for the order.
	 */
	static JSONObject order(JSONArray mall, Backend.User u, String ids, Backend.Order o) throws Exception {
		JSONArray items = new JSONArray();
		int count = 0, sum = 0;
		for (Iterator<Backend.CartRow> rows = u.cart.iterator(); rows.hasNext();) {
			Backend.CartRow row = rows.next();
			if (("," + ids + ",").contains("," + row.id + ",")) {
				JSONObject r = row(mall, row);
				items.put(r);
				count += row.count;
				sum += row.count * r.getInt("item_price");
				if (o != null) {
					o.rows.add(row);
					rows.remove();
				}
			}
		}
		// Worked: a sum of 320 reaches 299 and becomes 290, while 298 stays 298.
		int price = sum >= Integer.parseInt(FULL) ? sum - Integer.parseInt(MINUS) : sum;
		return new JSONObject().put("items", items).put("count", count).put("price", price);
	}
}
