/*
 * Part of the stand-in for the app's backend server: ads, picture uploads and the lists the start
 * screens and the five tabs load first.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ContentEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// the operator's ads; with a user logged in, those of the user's city and those for all
		s.route("/android/advertisement/adshow", req -> {
			Store.User u = req.user();
			JsonArray list = new JsonArray();
			for (JsonElement e : store.seed("ads")) {
				JsonObject ad = e.getAsJsonObject();
				String cid = ad.has("cid") ? ad.get("cid").getAsString() : "";
				if (cid.isEmpty() || u == null || cid.equals(u.cityId)) {
					list.add(ad);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// one picture a call (part "pic", with "uid" and "content"); answers its id and URLs
		s.route("/android/case/caseUpload", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			if (u == null) {
				throw new Req.Fail("请先登录");
			}
			Req.Upload pic = null;
			for (Req.Upload up : req.uploads) {
				if (pic == null || "pic".equals(up.field)) {
					pic = up;
				}
			}
			if (pic == null || pic.bytes.length == 0) {
				throw new Req.Fail("请选择图片");
			}
			Store.Picture p = store.addPicture(u.uid, req.get("content", ""),
					store.addFile(pic.fileName, pic.contentType, pic.bytes));
			Map<String, Object> m = Req.ok();
			m.put("id", p.id);
			m.put("path", p.url);
			m.put("bgImgpath", p.url);
			return m;
		});

		// shops near lon/lat within "distance" metres, or (distance -1) those of "city" (a city or district name)
		s.route("/android/find/nearbyStore", req -> {
			double lon = num(req.get("lon")), lat = num(req.get("lat"));
			double distance = num(req.get("distance"));
			String city = req.get("city", "");
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("shops")) {
				JsonObject shop = e.getAsJsonObject();
				double km = Double.isNaN(lon) || Double.isNaN(lat) ? Double.NaN
						: km(lon, lat, shop.get("lon").getAsDouble(), shop.get("lat").getAsDouble());
				if (distance > 0 ? !(km * 1000 <= distance) : !city.isEmpty() && !inCity(shop, city)) {
					continue;
				}
				list.add(shopItem(store, shop, km));
			}
			nearestFirst(list);
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the shops of "city" (all when empty), best rated first
		s.route("/android/Shop/getHotShop", req -> {
			String city = req.get("city", "");
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("shops")) {
				JsonObject shop = e.getAsJsonObject();
				if (city.isEmpty() || inCity(shop, city)) {
					list.add(shopItem(store, shop, Double.NaN));
				}
			}
			list.sort(Comparator.comparingDouble(m -> -Double.parseDouble((String) m.get("rank"))));
			for (Map<String, Object> item : list) {
				item.remove("km");
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the districts of a city (entity NearCityEntity: name)
		s.route("/android/find/getCityList", req -> {
			String name = req.get("city", "");
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("cities")) {
				JsonObject c = e.getAsJsonObject();
				if (c.has("districts") && !name.isEmpty() && (name.startsWith(c.get("name").getAsString())
						|| c.get("name").getAsString().startsWith(name))) {
					for (JsonElement d : c.getAsJsonArray("districts")) {
						Map<String, Object> item = new LinkedHashMap<>();
						item.put("name", d.getAsString());
						list.add(item);
					}
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// cases (share type "1"), most praised first, then newest
		s.route("/android/case/perfectCase", req -> {
			Store.User me = req.user();
			List<Store.Post> cases = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if ("1".equals(p.type)) {
					cases.add(p);
				}
			}
			cases.sort(Comparator.comparingInt(p -> -p.praises.size()));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(cases, 10)) {
				list.add(postItem(store, p, me));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// all posts, newest first (entity ShowTimeEntity); "type" set: only those of users the
		// caller follows, or with "circleType" and "circleId" those of the circle's members (as
		// refit/getCircle names circles); refreshType "1" with "cid": those older than post cid
		BackendServer.Handler trends = req -> {
			Store.User me = req.user();
			boolean followed = !req.get("type", "").isEmpty();
			if (followed && me == null) {
				throw new Req.Fail("请先登录");
			}
			String circleType = req.get("circleType", ""), circleId = req.get("circleId", "");
			int before = "1".equals(req.get("refreshType")) ? req.getInt("cid", 0) : 0;
			List<Store.Post> posts = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				boolean shown = !followed || (circleType.isEmpty() ? me.follows.contains(p.uid)
						: inCircle(store, store.user(p.uid), circleType, circleId));
				if (shown && (before == 0 || p.id < before)) {
					posts.add(p);
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : before != 0 ? posts.subList(0, Math.min(posts.size(), req.pageSize(10)))
					: req.page(posts, 10)) {
				list.add(postItem(store, p, me));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		};
		s.route("/android/share/shareList1", trends);

		// search by type, "name" a keyword (all when empty), newest first: "1" shops, "2" users, else
		// posts of a share type ("3" cases "6", "4" modified parts "8", "5" used parts "7", "6" snapshots
		// "2", "7" car models "1", "8" events "5"); answers {"group": [{kind: {"list", "total"}}]}
		// with every kind's total and the asked kind's list
		s.route("/android/find/FullSearch", req -> {
			Store.User me = req.user();
			String type = req.get("type", "");
			String keyword = req.get("name", "");
			String[][] kinds = {{"1", "shop", ""}, {"2", "carfriends", ""}, {"3", "cases", "6"}, {"4", "products", "8"},
					{"5", "usedparts", "7"}, {"6", "takepic", "2"}, {"7", "carmodel", "1"}, {"8", "activity", "5"}};
			Map<String, Object> group = new LinkedHashMap<>();
			for (String[] kind : kinds) {
				List<Map<String, Object>> found = new ArrayList<>();
				if ("1".equals(kind[0])) {
					for (JsonElement e : store.seed("shops")) {
						if (shopMatches(e.getAsJsonObject(), keyword)) {
							Map<String, Object> item = shopItem(store, e.getAsJsonObject(), Double.NaN);
							item.remove("km");
							found.add(item);
						}
					}
				} else if ("2".equals(kind[0])) {
					for (Store.User u : store.users()) {
						if (u != me && u.name != null && u.name.contains(keyword)) {
							found.add(friendItem(store, u, me));
						}
					}
				} else {
					for (Store.Post p : store.posts()) {
						if (kind[2].equals(p.type) && matches(p, keyword)) {
							found.add(postItem(store, p, me));
						}
					}
				}
				Map<String, Object> part = new LinkedHashMap<>();
				part.put("list", kind[0].equals(type) ? req.page(found, 10) : new ArrayList<>());
				part.put("total", found.size());
				group.put(kind[1], part);
				if (kind[0].equals(type)) {
					group.put("total", "" + found.size());
				}
			}
			if (!group.containsKey("total")) {
				throw new Req.Fail("不支持的搜索类型");
			}
			List<Object> groups = new ArrayList<>();
			groups.add(group);
			Map<String, Object> m = Req.ok();
			m.put("group", groups);
			return m;
		});

		// a user's posts ("uid", else the caller), newest first, those after post "cid" when given
		s.route("/android/personCenter/get_show", req -> {
			Store.User me = req.user();
			int uid = req.getInt("uid", req.getInt("myUid", 0));
			List<Store.Post> mine = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (p.uid == uid) {
					mine.add(p);
				}
			}
			List<Map<String, Object>> data = new ArrayList<>();
			for (Store.Post p : after(mine, req.get("cid", ""), req.pageSize(10))) {
				Map<String, Object> item = showItem(store, p);
				item.put("isSupport", me != null && p.praises.contains(me.uid) ? 1 : 0);
				data.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// the caller's collected posts, last collected first, those after post "cid" when given
		s.route("/android/personCenter/get_collect", req -> {
			final Store.User me = req.needUser();
			List<Store.Post> collected = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (p.collects.containsKey(me.uid)) {
					collected.add(p);
				}
			}
			collected.sort(Comparator.comparingLong(p -> -p.collects.get(me.uid)));
			List<Map<String, Object>> data = new ArrayList<>();
			for (Store.Post p : after(collected, req.get("cid", ""), req.pageSize(10))) {
				Store.User author = store.user(p.uid);
				Map<String, Object> item = showItem(store, p);
				item.put("showId", "" + p.id);
				item.put("uid", "" + p.uid);
				item.put("username", author != null ? author.name : "");
				item.put("avatar", author != null ? author.logo : null);
				item.put("userType", author != null ? author.type : 0);
				item.put("isAttention", me.follows.contains(p.uid) ? 1 : 0);
				item.put("isSupport", p.praises.contains(me.uid) ? 1 : 0);
				item.put("createtime", "" + p.collects.get(me.uid));
				data.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// the operator's topics (entity Topic: id, name)
		s.route("/android/case/recommendTopic", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("topics")) {
				Map<String, Object> t = new LinkedHashMap<>();
				t.put("id", e.getAsJsonObject().get("id").getAsInt());
				t.put("name", e.getAsJsonObject().get("name").getAsString());
				list.add(t);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the posts that name topic "id" among their topics, newest first
		s.route("/android/case/topicDetails", req -> {
			Store.User me = req.user();
			String id = req.need("id", "话题不存在");
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (java.util.Arrays.asList(p.field("topic").split(",")).contains(id)) {
					found.add(p);
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(found, 10)) {
				list.add(postItem(store, p, me));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the latest note of the operator's secretary (seed "clerk")
		s.route("/android/refit/clerkOne", req -> {
			req.needUser();
			JsonArray clerk = store.seed("clerk");
			Map<String, Object> m = Req.ok();
			m.put("content", clerk.size() > 0 ? clerk.get(clerk.size() - 1).getAsJsonObject().get("content").getAsString() : "");
			return m;
		});

		// the operator's picks (seed "picks", entity SiftEntity)
		s.route("/android/person/caseJingxuan", req -> {
			List<JsonElement> picks = new ArrayList<>();
			for (JsonElement e : store.seed("picks")) {
				picks.add(e);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(picks, 10));
			return m;
		});

		// users verified as modified-car owners (type 5), entity StarEntity
		s.route("/android/person/getModifyManList", req -> {
			List<Map<String, Object>> stars = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u.type == 5) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("uid", u.uid);
					item.put("name", u.name);
					item.put("gender", "" + u.gender);
					item.put("headlogo", u.logo);
					JsonObject city = store.seedItem("cities", u.cityId);
					item.put("place", city != null ? city.get("name").getAsString() : "");
					stars.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(stars, 10));
			return m;
		});
	}

	/** True when u is a member of circle id of type: "1" a brand, "2" a series (own car or followed), "3" a hot circle saved, "4" a city. */
	static boolean inCircle(Store store, Store.User u, String type, String id) {
		if (u == null) {
			return false;
		}
		String[] car = (u.models == null ? "" : u.models).split(",");
		switch (type) {
		case "1":
			return car.length == 2 && id.equals(car[1]) || store.followedBrands(u).contains(id);
		case "2":
			return id.equals(car[0]) || store.followedBrands(u).contains("c" + id);
		case "3":
			return store.hotspots(u).contains(id);
		case "4":
			return id.equals(u.cityId);
		default:
			return false;
		}
	}

	/** A post as the lists show it: the fields of entities CaseEntity, ShowTimeEntity, UsedEntity and ProductsEntity. */
	static Map<String, Object> postItem(Store store, Store.Post p, Store.User viewer) {
		Store.User author = store.user(p.uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", "" + p.id);
		m.put("type", p.type);
		m.put("uid", "" + p.uid);
		m.put("uname", author != null ? author.name : "");
		m.put("name", author != null ? author.name : "");
		m.put("ulogo", author != null ? author.logo : null);
		m.put("utype", author != null ? author.type : 0);
		m.put("isfriend", viewer != null && viewer.follows.contains(p.uid) ? 1 : 0);
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.createtime * 1000)));
		m.put("content", p.field("content").isEmpty() ? p.field("name") : p.field("content"));
		m.put("address", p.field("address"));
		m.put("delyaddress", p.field("delyaddress"));
		m.put("price", p.field("price"));
		m.put("pu_price", p.field("pu_price").isEmpty() ? "-1" : p.field("pu_price"));
		m.put("praise", viewer != null && p.praises.contains(viewer.uid) ? 1 : 0);
		m.put("love_number", "" + p.praises.size());
		m.put("comment_number", p.comments.size());
		m.put("isexpired", "0");
		List<String> pictures = new ArrayList<>();
		for (int id : p.pictures) {
			Store.Picture pic = store.picture(id);
			if (pic != null) {
				pictures.add(pic.url);
			}
		}
		m.put("picture", pictures);
		m.put("loveList", new ArrayList<>());
		m.put("commentList", new ArrayList<>());
		return m;
	}

	/** True when the post's content or name holds keyword (every post for an empty one). */
	static boolean matches(Store.Post p, String keyword) {
		return p.field("content").contains(keyword) || p.field("name").contains(keyword);
	}

	/** True when the shop's name, kind or address holds keyword. */
	static boolean shopMatches(JsonObject shop, String keyword) {
		return shop.get("uname").getAsString().contains(keyword) || shop.get("type").getAsString().contains(keyword)
				|| shop.get("address").getAsString().contains(keyword);
	}

	/** A user as entity FriendEntity has it. */
	static Map<String, Object> friendItem(Store store, Store.User u, Store.User viewer) {
		int fans = 0, shares = 0;
		for (Store.User other : store.users()) {
			fans += other.follows.contains(u.uid) ? 1 : 0;
		}
		for (Store.Post p : store.posts()) {
			shares += p.uid == u.uid ? 1 : 0;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", "" + u.uid);
		m.put("uname", u.name);
		m.put("ulogo", u.logo);
		m.put("utype", u.type);
		m.put("gender", "" + u.gender);
		m.put("sharecount", "" + shares);
		m.put("attention", "" + u.follows.size());
		m.put("fanscount", "" + fans);
		m.put("isfriend", viewer != null && viewer.follows.contains(u.uid) ? "1" : "0");
		return m;
	}

	/** A post as a profile lists it (entity MinePublishCaseEntity). */
	static Map<String, Object> showItem(Store store, Store.Post p) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", "" + p.id);
		m.put("name", p.field("content").isEmpty() ? p.field("name") : p.field("content"));
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.createtime * 1000)));
		m.put("showType", Integer.parseInt(p.type));
		m.put("isExpired", "0");
		StringBuilder pics = new StringBuilder();
		for (int id : p.pictures) {
			Store.Picture pic = store.picture(id);
			if (pic != null) {
				pics.append(pics.length() > 0 ? "," : "").append(pic.url);
			}
		}
		m.put("pics", pics.toString());
		return m;
	}

	/** The next size items after the one whose id is cursor (from the start when cursor is empty). */
	static List<Store.Post> after(List<Store.Post> list, String cursor, int size) {
		int from = 0;
		for (int i = 0; i < list.size() && !cursor.isEmpty(); i++) {
			if (cursor.equals("" + list.get(i).id)) {
				from = i + 1;
			}
		}
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)));
	}

	private static Map<String, Object> shopItem(Store store, JsonObject shop, double km) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (String key : new String[] {"uid", "uname", "ulogo", "rank", "type", "address"}) {
			item.put(key, shop.has(key) ? shop.get(key).getAsString() : "");
		}
		item.put("rank", store.shopRank(shop));
		item.put("distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
		item.put("km", Double.isNaN(km) ? Double.MAX_VALUE : km);
		return item;
	}

	private static boolean inCity(JsonObject shop, String name) {
		return name.equals(shop.get("city").getAsString()) || name.equals(shop.get("district").getAsString())
				|| name.startsWith(shop.get("city").getAsString());
	}

	/** Sorts items by their "km" (the distance the lists sort by, not shown) and takes it out. */
	static void nearestFirst(List<Map<String, Object>> items) {
		items.sort(Comparator.comparingDouble(m -> (Double) m.get("km")));
		for (Map<String, Object> item : items) {
			item.remove("km");
		}
	}

	/** Great-circle distance in km. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double num(String s) {
		try {
			return s == null || s.isEmpty() ? Double.NaN : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
