/*
 * Part of the stand-in for the app's backend server: the discover screens' lists. Events near a
 * place or in a city (posts of share type "5" and the operator's seed "events"), users near the
 * caller and users by name, the operator's sale items (seed "sales") and videos (seed "videos")
 * with their praises.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiscoverEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// events of "city" (a city or district name; all when empty), newest first; timeRange "1",
		// "2", "3" keeps those still open whose stop date comes within a day, a week, a month
		// ("0" or empty: all); entity NearAcivityEntity of ShowTimeEntity
		s.route("/android/find/nearbyActivity", req -> {
			Store.User me = req.user();
			String city = req.get("city", "");
			int days = new int[] {0, 1, 7, 30}[Math.max(0, Math.min(3, req.getInt("timeRange", 0)))];
			SimpleDateFormat minutes = new SimpleDateFormat("yyyyMMddHHmm");
			String now = minutes.format(new Date());
			String until = minutes.format(new Date(System.currentTimeMillis() + days * 86400000L));
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : events(store)) {
				String stop = (stopDate(p).replaceAll("[^0-9]", "") + "235900000000").substring(0, 12);
				if ((city.isEmpty() || inCity(store, p, city)) && (days == 0
						|| !stopDate(p).isEmpty() && stop.compareTo(now) >= 0 && stop.compareTo(until) <= 0)) {
					found.add(p);
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(found, 10)) {
				Map<String, Object> item = ContentEndpoints.postItem(store, p, me);
				String[] who = InteractionEndpoints.who(store, p.uid);
				item.put("uname", who[0]);
				item.put("ulogo", who[1]);
				item.put("utype", Integer.parseInt(who[2]));
				item.put("url", Store.HOST + "/share/" + p.id);
				item.put("joinCount", store.joins(p.id).size());
				List<Object> pictures = new ArrayList<>();
				for (Map<String, Object> pic : DetailEndpoints.pictures(store, p)) {
					pictures.add(pic.get("path"));
				}
				item.put("picture", pictures);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// events within "distance" metres of lon/lat, nearest first; distance 0 or -1: those of
		// "city" (a city or district name; all when empty); entity Activity of the older screens
		s.route("/android/find/nearbyActivities", req -> {
			Store.User me = req.user();
			double lon = ContentEndpoints.num(req.get("lon")), lat = ContentEndpoints.num(req.get("lat"));
			double metres = ContentEndpoints.num(req.get("distance"));
			String city = req.get("city", "");
			List<Store.Post> found = new ArrayList<>();
			final Map<Store.Post, Double> km = new LinkedHashMap<>();
			for (Store.Post p : events(store)) {
				double d = ContentEndpoints.km(lon, lat, ContentEndpoints.num(p.field("lon")), ContentEndpoints.num(p.field("lat")));
				if (metres > 0 ? d * 1000 <= metres : city.isEmpty() || inCity(store, p, city)) {
					found.add(p);
					km.put(p, Double.isNaN(d) ? Double.MAX_VALUE : d);
				}
			}
			found.sort(Comparator.comparingDouble(km::get));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(found, 10)) {
				Map<String, Object> item = SearchEndpoints.eventItem(store, p, me, lon, lat);
				// the organiser may be a shop, and a seeded event has its picture in the seed
				String[] who = InteractionEndpoints.who(store, p.uid);
				@SuppressWarnings("unchecked")
				Map<String, Object> author = (Map<String, Object>) item.get("author");
				author.put("name", who[0]);
				author.put("avatar", who[1]);
				author.put("type", Integer.parseInt(who[2]));
				item.put("userName", who[0]);
				item.put("userLogo", who[1]);
				item.put("pictureList", DetailEndpoints.pictures(store, p));
				item.put("activityNumber", store.joins(p.id).size());
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// users near lon/lat, nearest first: the caller's position is kept, and users are found
		// where they last looked; gender "1" men, "2" women, else all (entity SearchFriendsEntity)
		s.route("/android/find/nearbyUser", req -> {
			Store.User me = req.user();
			double lon = ContentEndpoints.num(req.get("lon")), lat = ContentEndpoints.num(req.get("lat"));
			if (Double.isNaN(lon) || Double.isNaN(lat)) {
				throw new Req.Fail("定位失败");
			}
			if (me != null) {
				store.setPosition(me.uid, lon, lat);
			}
			String gender = req.get("gender", "0");
			List<Store.User> found = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u != me && store.position(u.uid) != null
						&& !("1".equals(gender) && u.gender != 0 || "2".equals(gender) && u.gender != 1)) {
					found.add(u);
				}
			}
			found.sort(Comparator.comparingDouble(u -> distance(store, u, lon, lat)));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User u : req.page(found, 10)) {
				list.add(friend(store, u, me, lon, lat));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// users whose name holds "name", with their distance from where the caller last looked
		s.route("/android/refit/searchFriends", req -> {
			Store.User me = req.user();
			String name = req.need("name", "请输入搜索关键字");
			double[] here = me != null ? store.position(me.uid) : null;
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u != me && u.name != null && u.name.contains(name)) {
					list.add(friend(store, u, me, here != null ? here[0] : Double.NaN, here != null ? here[1] : Double.NaN));
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the operator's sale items (entity SaleEntity), "pagesize" a page
		s.route("/android/goods/salesList", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("sales")) {
				JsonObject sale = e.getAsJsonObject();
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", sale.get("id").getAsString());
				item.put("name", sale.get("name").getAsString());
				item.put("picture", sale.get("pic").getAsString());
				item.put("present_price", sale.get("price").getAsString());
				item.put("love_number", "" + store.target(sale.get("id").getAsInt()).praises.size());
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the operator's videos, highest "sort" first; "sort" given: those after it (entity VideoInfo)
		s.route("/android/video/getList", req -> {
			Store.User me = req.user();
			String after = req.get("sort", "");
			List<JsonObject> videos = new ArrayList<>();
			for (JsonElement e : store.seed("videos")) {
				JsonObject v = e.getAsJsonObject();
				if (after.isEmpty() || v.get("sort").getAsInt() < ContentEndpoints.num(after)) {
					videos.add(v);
				}
			}
			videos.sort(Comparator.comparingInt(v -> -v.get("sort").getAsInt()));
			List<Map<String, Object>> data = new ArrayList<>();
			for (JsonObject v : videos.subList(0, Math.min(videos.size(), 10))) {
				Map<String, Object> item = new LinkedHashMap<>();
				for (String key : new String[] {"id", "type", "title", "intro", "img", "url", "audio", "sort"}) {
					item.put(key, v.has(key) ? v.get(key).getAsString() : "");
				}
				item.put("support", me != null && store.videoSupports(v.get("id").getAsString()).contains(me.uid) ? 1 : 0);
				data.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// the caller praises video "id"
		s.route("/android/video/supportByList", req -> {
			Store.User me = req.needUser();
			String id = req.get("id", "");
			if (store.seedItem("videos", id) == null) {
				throw new Req.Fail("视频不存在");
			}
			store.videoSupports(id).add(me.uid);
			return Req.ok();
		});
	}

	/** The events: posts of share type "5", newest first, then the operator's. */
	private static List<Store.Post> events(Store store) {
		List<Store.Post> list = new ArrayList<>();
		for (Store.Post p : store.posts()) {
			if ("5".equals(p.type)) {
				list.add(p);
			}
		}
		for (JsonElement e : store.seed("events")) {
			list.add(store.target(e.getAsJsonObject().get("id").getAsInt()));
		}
		return list;
	}

	private static String stopDate(Store.Post p) {
		return p.field("active_stopdate").isEmpty() ? p.field("endtime") : p.field("active_stopdate");
	}

	/** True when the event's city (a name, or a seed city's id) or district is the named one. */
	private static boolean inCity(Store store, Store.Post p, String name) {
		JsonObject seeded = store.seedItem("cities", p.field("city"));
		String city = seeded != null ? seeded.get("name").getAsString() : p.field("city");
		return !city.isEmpty() && (city.startsWith(name) || name.startsWith(city)) || name.equals(p.field("district"));
	}

	private static double distance(Store store, Store.User u, double lon, double lat) {
		double[] at = store.position(u.uid);
		return at == null || Double.isNaN(lon) || Double.isNaN(lat) ? Double.NaN : ContentEndpoints.km(lon, lat, at[0], at[1]);
	}

	/** A user as entity SearchFriendsEntity has it, with the distance from lon/lat when known. */
	private static Map<String, Object> friend(Store store, Store.User u, Store.User viewer, double lon, double lat) {
		Map<String, Object> m = ContentEndpoints.friendItem(store, u, viewer);
		m.put("prestige", "0");
		m.put("share", m.get("sharecount"));
		m.put("fans", m.get("fanscount"));
		double km = distance(store, u, lon, lat);
		m.put("distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
		return m;
	}
}
