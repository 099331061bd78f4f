// The backend replacement's brand answers (see Backend): brand pages, follows, the user's brands
// and the followed brands' feed.
package com.solrirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the brand requests from the catalogue JSON plus per-backend state. A brand page filters
 * the catalogue items by album_id and pages them three at a time, adding recommendations, shop and
 * fan data only on page one. Follow and unfollow change the fan-count delta map only when the
 * user's brand set actually changed. Any other name falls through to Mall.answer.
 */
class Brands {
	static final int BRAND_PAGE = 3;

	static Object answer(Backend b, String name, Map<String, String> q, Backend.User u, int page) throws Exception {
		switch (name) {
		case "brand": {
			String aid = q.get("aid");
			JSONObject brand = Api.brand(b, aid);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject it : Api.items(b)) {
				if (it.getString("album_id").equals(aid)) {
					items.add(it);
				}
			}
			JSONObject data = Api.wall(b, items, page, BRAND_PAGE);
			if (page == 1) {
				JSONArray recommend = new JSONArray();
				JSONArray all = b.catalogue.getJSONArray("brands");
				for (int i = 0; i < all.length() && recommend.length() < 3; i++) {
					if (!all.getJSONObject(i).getString("aid").equals(aid)) {
						recommend.put(new JSONObject().put("logo", logo(all.getJSONObject(i)))
								.put("id", all.getJSONObject(i).getString("aid")));
					}
				}
				data.put("recommend", recommend)
						.put("dianpus", new JSONObject().put("shop_name", brand.getString("shop_name"))
								.put("shop_url", brand.getString("shop_url")))
						.put("banner", "http://img.example/brand/" + aid + "_banner.jpg")
						.put("brand_logo", logo(brand)).put("brand_name", brand.getString("name"))
						.put("story", brand.getString("story")).put("fans_count", "" + fans(b, brand))
						.put("watched", u != null && u.brands.contains(aid) ? "1" : "0");
			}
			return Backend.data(data);
		}
		case "watchbrand":
		case "cancelwatchbrand": {
			if (u == null) {
				return Backend.succ(false);
			}
			String aid = q.get("aid");
			boolean on = name.equals("watchbrand");
			if (on ? u.brands.add(aid) : u.brands.remove(aid)) {
				Integer n = b.fans.get(aid);
				b.fans.put(aid, (n == null ? 0 : n) + (on ? 1 : -1));
			}
			return Backend.succ(true);
		}
		case "getUserBrand": {
			JSONArray mine = new JSONArray(), recommend = new JSONArray();
			JSONArray all = b.catalogue.getJSONArray("brands");
			for (int i = 0; i < all.length(); i++) {
				JSONObject brand = all.getJSONObject(i);
				JSONObject row = new JSONObject().put("name", brand.getString("name"))
						.put("album_id", brand.getString("aid")).put("clogo", logo(brand)).put("logo", logo(brand));
				if (u != null && u.brands.contains(brand.getString("aid"))) {
					JSONArray detail = new JSONArray();
					for (JSONObject it : Api.items(b)) {
						if (it.getString("album_id").equals(brand.getString("aid"))) {
							detail.put(Api.item(b, it));
						}
					}
					mine.put(row.put("detail", detail));
				} else {
					recommend.put(row);
				}
			}
			return Backend.data(new JSONObject().put("my_brand", mine).put("recommend_brand", recommend));
		}
		case "brandfeed": {
			List<JSONObject> feeds = new ArrayList<JSONObject>();
			for (JSONObject it : Api.followed(b, u)) {
				JSONObject brand = Api.brand(b, it.getString("album_id"));
				feeds.add(new JSONObject().put("date", "12-15").put("type", "1").put("new_clogo", logo(brand))
						.put("content", new JSONObject().put("title", it.getString("title"))
								.put("small_title", brand.getString("name") + " 上新")
								.put("pic", "http://img.example/pic/" + it.getString("id") + "_d.jpg")
								.put("url", brand.getString("shop_url")).put("brand_name", brand.getString("name"))
								.put("album_id", brand.getString("aid")).put("discount", "").put("source", "")));
			}
			JSONObject data = new JSONObject().put("feeds", Backend.page(feeds, page, Api.FEED_PAGE));
			if (page == 1) {
				data.put("watch_count", "" + (u == null ? 0 : u.brands.size()));
			}
			return Backend.data(data);
		}
		default:
			return Mall.answer(b, name, q, u, page);
		}
	}

	static String logo(JSONObject brand) throws Exception {
		return "http://img.example/brand/" + brand.getString("aid") + "_logo.png";
	}

	static int fans(Backend b, JSONObject brand) throws Exception {
		Integer n = b.fans.get(brand.getString("aid"));
		return brand.getInt("fans") + (n == null ? 0 : n);
	}
}
