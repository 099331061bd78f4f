// The backend replacement's answers, one a path (see Backend): each reads the catalogue and the
// run's state, and answers in the shape the app's screens read.
package com.solrirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Api {
	static final int WALL_PAGE = 20;
	static final int FEED_PAGE = 10;

	static Object answer(Backend b, String path, Map<String, String> q) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONObject c = b.catalogue;
		Backend.User u = b.user(q);
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		switch (name) {
		case "getnotice": {
			int nid = Integer.parseInt(q.getOrDefault("nid", "1"));
			JSONArray all = c.getJSONArray("notices"), out = new JSONArray();
			int big = nid;
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = new JSONObject(all.getJSONObject(i).toString());
				int id = Integer.parseInt(n.getString("id"));
				if (id > nid) {
					n.put("action", URLEncoder.encode(n.getString("action"), StandardCharsets.UTF_8));
					out.put(n);
					big = Math.max(big, id);
				}
			}
			return Backend.data(new JSONObject().put("big_id", "" + big).put("notice", out));
		}
		case "getpromoinfo":
			return Backend.data(new JSONObject().put("o2oInfo", c.getJSONObject("promo")));
		case "gettoptip":
			return Backend.succ(true).put("data", c.getJSONObject("toptip"));
		case "dealuserlike":
			if (u != null) {
				for (String id : q.get("picids").split(",")) {
					like(b, u, id, true);
				}
			}
			return Backend.succ(u != null);
		case "hotrec": {
			JSONObject guang = wall(b, hot(b), page, WALL_PAGE);
			JSONObject data = new JSONObject().put("guang", guang);
			if (page == 1) {
				data.put("mywatch", u != null && !u.brands.isEmpty() ? "true" : "false");
				data.put("banner", banners(c));
			}
			return Backend.data(data);
		}
		case "getbanner":
		case "getbannerall":
			return Backend.data(banners(c));
		case "newindex": {
			JSONObject weibo = new JSONObject().put("count", "" + FEED_PAGE).put("data", Backend.page(posts(c), page, FEED_PAGE));
			JSONObject data = new JSONObject().put("weiboInfo", weibo);
			if (page == 1) {
				JSONArray hot = new JSONArray(), brands = c.getJSONArray("brands");
				for (int i = 0; i < b.hotBrands; i++) {
					JSONObject brand = brands.getJSONObject(i);
					hot.put(new JSONObject().put("brandName", brand.getString("name")).put("picUrl", Brands.logo(brand))
							.put("albumID", brand.getString("aid")).put("recommend", brand.getString("story"))
							.put("watch_count", "" + Brands.fans(b, brand)));
				}
				JSONArray news = new JSONArray(), cats = c.getJSONArray("categories");
				for (int i = 0; i < cats.length(); i++) {
					JSONArray tags = new JSONArray();
					for (JSONObject it : items(b)) {
						if (tags.length() < 4 && it.getString("category").equals(cats.getJSONObject(i).getString("title"))) {
							tags.put(new JSONObject().put("tag", it.getJSONArray("tags").getString(0))
									.put("pic_url", "http://img.example/pic/" + it.getString("id") + "_x.jpg").put("pic_id", it.getString("id")));
						}
					}
					news.put(new JSONObject().put("entitle", TYPES.get(i)).put("type", TYPES.get(i))
							.put("title", cats.getJSONObject(i).getString("title")).put("tag_data", tags));
				}
				data.put("dapei", new JSONObject().put("url", "http://m.app.example/pic/appdapeilist")
						.put("img", "http://img.example/dapei.jpg").put("img_width", "640").put("img_height", "300")
						.put("title", "搭配日记"))
						.put("sixhotbrand", hot).put("todaynew", new JSONObject().put("data", news));
			}
			return Backend.data(data);
		}
		case "rules": {
			JSONObject rules = c.getJSONObject("rules");
			return Backend.data(new JSONObject().put("white", rules.getJSONArray("white")).put("black",
					new JSONObject().put("end", rules.getJSONArray("end")).put("redirect", rules.getJSONArray("redirect"))));
		}
		case "hack":
			return "<html><body><script>location.replace(decodeURIComponent(location.search.split('url=')[1]));</script></body></html>";
		case "getadpositionId":
			return Backend.succ(true).put("data", new JSONObject().put("ad-app-detailtop", new JSONArray()
					.put(new JSONObject().put("name", "detail top").put("detail",
							new JSONObject().put("img", "http://img.example/ad.jpg").put("url", "http://m.app.example/ad")))));
		case "weiborec": {
			JSONArray posts = Backend.page(posts(c), page, FEED_PAGE);
			return Backend.data(new JSONObject().put("count", "" + FEED_PAGE).put("weiboInfo", posts));
		}
		case "authsina": {
			Backend.User user = signIn(b, q.get("uid"));
			return Backend.data(new JSONObject().put("private_key", user.token).put("screen_name", user.name)
					.put("profile_image_url", avatar(user)).put("id", user.uid));
		}
		case "":
			if ("app/site/tencentlogin".equals(q.get("r"))) {
				return "<html><body><a href=\"/?r=app/site/tencentcallback&openid=qq-1\">QQ 登录</a></body></html>";
			} else if ("app/site/tencentcallback".equals(q.get("r"))) {
				Backend.User user = signIn(b, q.get("openid"));
				return new Backend.Redirect("itugo://login?token=" + user.token + "&name="
						+ URLEncoder.encode(user.name, StandardCharsets.UTF_8) + "&url="
						+ URLEncoder.encode(avatar(user), StandardCharsets.UTF_8));
			}
			return null;
		case "userinfo":
			if (u != null) {
				u.settings.put("user_id", q.get("baidu_userid"));
			}
			return Backend.succ(u != null);
		case "setting":
			if (u == null) {
				return Backend.succ(false);
			}
			for (String key : new String[] { "channel_id", "user_id", "open_zhidemai", "open_itugo" }) {
				u.settings.put(key, q.get(key));
			}
			return Backend.succ(true);
		case "watch":
			return Backend.succ(u != null);
		case "getpicdetail": {
			JSONObject it = find(items(b), "id", q.get("id"));
			JSONObject out = item(b, it).put("url", "http://shop.example/item/" + it.getString("id"))
					.put("like_count", likes(b, it)).put("liked", u != null && u.likes.contains(it.getString("id")) ? "1" : "0");
			return Backend.data(out);
		}
		case "like": {
			if (u == null) {
				return Backend.succ(false);
			}
			like(b, u, q.get("id"), "1".equals(q.get("state")));
			return Backend.succ(true).put("data",
					new JSONObject().put("like_count", likes(b, find(items(b), "id", q.get("id")))));
		}
		case "mylikelist": {
			List<String> ids = new ArrayList<String>(u != null ? u.likes : new ArrayList<String>());
			if (u == null && q.get("picids") != null && !q.get("picids").isEmpty()) {
				Collections.addAll(ids, q.get("picids").split(","));
			}
			Collections.reverse(ids);
			JSONArray data = new JSONArray();
			for (String id : ids) {
				data.put(item(b, find(items(b), "id", id)));
			}
			return Backend.data(new JSONObject().put("page_count", data.length()).put("data", data));
		}
		case "gettag": {
			JSONArray out = new JSONArray(), cats = c.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				String title = cats.getJSONObject(i).getString("title");
				JSONArray subs = cats.getJSONObject(i).getJSONArray("subs"), tiles = new JSONArray();
				for (int k = 0; k < subs.length(); k++) {
					tiles.put(new JSONObject().put("title", subs.getString(k)).put("tag", subs.getString(k))
							.put("icon", "http://img.example/tag/" + i + "_" + k + ".jpg"));
				}
				out.put(new JSONObject().put("cates", new JSONArray()
						.put(new JSONObject().put("title", title + "推荐").put("subcates", tiles))
						.put(new JSONObject().put("title", "全部" + title).put("subcates", tiles))));
			}
			return Backend.data(out);
		}
		case "likerec": {
			// one group a category, its first three items
			JSONObject groups = new JSONObject();
			JSONArray cats = c.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONArray group = new JSONArray();
				for (JSONObject it : items(b)) {
					if (group.length() < 3 && it.getString("category").equals(cats.getJSONObject(i).getString("title"))) {
						group.put(new JSONObject().put("pic_id", it.getString("id")).put("title", it.getString("title"))
								.put("pic_url", "http://img.example/pic/" + it.getString("id") + "_x.jpg").put("tag", it.getJSONArray("tags").getString(0)));
					}
				}
				groups.put("" + (i + 1), group);
			}
			return Backend.data(groups);
		}
		case "getpiclist":
			return Backend.data(wall(b, picList(b, q), page, WALL_PAGE));
		case "ds":
			return Backend.succ(true);
		case "mywatch": {
			JSONObject wall = wall(b, followed(b, u), page, WALL_PAGE);
			return Backend.data(new JSONObject().put("perPage", WALL_PAGE).put("picArr", wall.getJSONArray("data")));
		}
		default:
			return Brands.answer(b, name, q, u, page);
		}
	}

	/** Finds or makes the user of an outside account; the token is the user's private key. */
	static Backend.User signIn(Backend b, String uid) {
		String token = "tk-" + uid;
		Backend.User user = b.users.get(token);
		if (user == null) {
			user = new Backend.User();
			user.token = token;
			user.uid = uid;
			user.name = "User " + uid;
			b.users.put(token, user);
		}
		return user;
	}

	static String avatar(Backend.User user) {
		return "http://img.example/avatar/" + user.uid + ".png";
	}

	static final List<String> TYPES = java.util.Arrays.asList("clothes", "shoes", "bags", "accessary");

	/** The items a wall asks for: by tag or word, category type and price, sorted, the pinned one first. */
	static List<JSONObject> picList(final Backend b, Map<String, String> q) throws Exception {
		String tag = q.getOrDefault("tag", ""), type = q.getOrDefault("type", "");
		String min = q.getOrDefault("min", ""), max = q.getOrDefault("max", ""), pinned = q.get("_t_pic_id");
		int category = TYPES.indexOf(type);
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject first = null;
		for (JSONObject it : "hot".equals(q.get("sort")) || "pop".equals(q.get("sort")) ? hot(b) : items(b)) {
			int price = it.getInt("price");
			boolean match = "search".equals(q.get("from")) ? it.getString("title").contains(tag)
					: tag.isEmpty() || it.getJSONArray("tags").toString().contains("\"" + tag + "\"");
			match &= category < 0 || it.getString("category").equals(b.catalogue.getJSONArray("categories")
					.getJSONObject(category).getString("title"));
			match &= (min.isEmpty() || price >= Integer.parseInt(min)) && (max.isEmpty() || price <= Integer.parseInt(max));
			if (it.getString("id").equals(pinned)) {
				first = it;
			} else if (match) {
				out.add(it);
			}
		}
		if ("new".equals(q.get("sort"))) {
			Collections.reverse(out);
		}
		if (first != null) {
			out.add(0, first);
		}
		return out;
	}

	static JSONObject find(List<JSONObject> all, String key, String value) throws Exception {
		for (JSONObject o : all) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		throw new IllegalArgumentException("no " + key + " " + value);
	}

	/** The items of the brands a user follows. */
	static List<JSONObject> followed(Backend b, Backend.User u) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject it : items(b)) {
			if (u != null && u.brands.contains(it.getString("album_id"))) {
				out.add(it);
			}
		}
		return out;
	}

	static JSONArray banners(JSONObject c) throws Exception {
		JSONArray all = c.getJSONArray("banners"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject banner = new JSONObject(all.getJSONObject(i).toString());
			banner.put("pic_url", "http://img.example/banner/" + i + ".jpg");
			out.put(banner);
		}
		return out;
	}

	/** Items as the walls read them. */
	static JSONObject item(Backend b, JSONObject it) throws Exception {
		String id = it.getString("id");
		return new JSONObject().put("id", id).put("title", it.getString("title"))
				.put("album_id", it.getString("album_id"))
				.put("pic_url_x", "http://img.example/pic/" + id + "_x.jpg")
				.put("pic_url_d", "http://img.example/pic/" + id + "_d.jpg")
				.put("brand_name", brand(b, it.getString("album_id")).getString("name"))
				.put("price", it.getString("price")).put("width", it.getString("width"))
				.put("height", it.getString("height")).put("new_width", "200")
				.put("new_height", "" + 200 * it.getInt("height") / it.getInt("width"));
	}

	static JSONObject brand(Backend b, String aid) throws Exception {
		JSONArray brands = b.catalogue.getJSONArray("brands");
		for (int i = 0; i < brands.length(); i++) {
			if (brands.getJSONObject(i).getString("aid").equals(aid)) {
				return brands.getJSONObject(i);
			}
		}
		return null;
	}

	static List<JSONObject> items(Backend b) throws Exception {
		return list(b.catalogue.getJSONArray("items"));
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	static int likes(Backend b, JSONObject it) throws Exception {
		Integer n = b.likeCounts.get(it.getString("id"));
		return it.getInt("likes") + (n == null ? 0 : n);
	}

	/** The items by likes, most first. */
	static List<JSONObject> hot(final Backend b) throws Exception {
		List<JSONObject> out = items(b);
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				try {
					return likes(b, y) - likes(b, x);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return out;
	}

	/** One page of a wall: page_count is the page size, data the page's items. */
	static JSONObject wall(Backend b, List<JSONObject> all, int page, int size) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			data.put(item(b, all.get(i)));
		}
		return new JSONObject().put("page_count", "" + size).put("data", data);
	}

	static List<JSONObject> posts(JSONObject c) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = c.getJSONArray("posts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = new JSONObject(all.getJSONObject(i).toString());
			p.put("pic", "http://img.example/post/" + p.getString("wid") + ".jpg");
			p.put("url", "http://weibo.example/post/" + p.getString("wid"));
			out.add(p);
		}
		return out;
	}

	static void like(Backend b, Backend.User u, String id, boolean on) {
		if (on ? u.likes.add(id) : u.likes.remove(id)) {
			Integer n = b.likeCounts.get(id);
			b.likeCounts.put(id, (n == null ? 0 : n) + (on ? 1 : -1));
		}
	}
}
