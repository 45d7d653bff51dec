/*
 * Part of the stand-in for the app's backend server: the older keyword search (find/search), city
 * lists and the followed city, posts fitted to a car, followed brands and the brands of parts makers
 * by category.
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

class SearchEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;
		// parts makers' brands added by users, by category id (seed "dcCategories" holds the operator's)
		final Map<String, List<Map<String, Object>>> addedDcBrands = new LinkedHashMap<>();

		// keyword search of the older screens, newest first: "type" "1" posts (entity ModifiedCase),
		// "2" events, posts of share type "5" (entity Activity), "3" shops, nearest first when
		// lon/lat are given (entity ModifiedShop); answers {"list": [...]}
		s.route("/android/find/search", req -> {
			Store.User me = req.user();
			String type = req.get("type", "");
			String keyword = req.get("keyword", "");
			double lon = ContentEndpoints.num(req.get("lon")), lat = ContentEndpoints.num(req.get("lat"));
			List<Map<String, Object>> list = new ArrayList<>();
			if ("1".equals(type) || "2".equals(type)) {
				List<Store.Post> found = new ArrayList<>();
				for (Store.Post p : store.posts()) {
					if (("1".equals(type) || "5".equals(p.type)) && ContentEndpoints.matches(p, keyword)) {
						found.add(p);
					}
				}
				for (Store.Post p : req.page(found, 10)) {
					list.add("1".equals(type) ? caseItem(store, p, me) : eventItem(store, p, me, lon, lat));
				}
			} else if ("3".equals(type)) {
				List<Map<String, Object>> shops = new ArrayList<>();
				for (JsonElement e : store.seed("shops")) {
					JsonObject shop = e.getAsJsonObject();
					if (ContentEndpoints.shopMatches(shop, keyword)) {
						double km = Double.isNaN(lon) || Double.isNaN(lat) ? Double.NaN
								: ContentEndpoints.km(lon, lat, shop.get("lon").getAsDouble(), shop.get("lat").getAsDouble());
						Map<String, Object> item = new LinkedHashMap<>();
						item.put("id", shop.get("uid").getAsInt());
						item.put("name", shop.get("uname").getAsString());
						item.put("logo", shop.get("ulogo").getAsString());
						item.put("rank", shop.get("rank").getAsString());
						item.put("type", shop.get("type").getAsString());
						item.put("address", shop.get("address").getAsString());
						item.put("distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
						item.put("km", Double.isNaN(km) ? Double.MAX_VALUE : km);
						shops.add(item);
					}
				}
				shops.sort(Comparator.comparingDouble(m -> (Double) m.get("km")));
				for (Map<String, Object> item : req.page(shops, 10)) {
					item.remove("km");
					list.add(item);
				}
			} else {
				throw new Req.Fail("不支持的搜索类型");
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the domestic cities (entity SelectorCityEntity: "list" all, "hot" the hot ones; CityEntity cid, cname)
		s.route("/android/login/getProveices", req -> {
			List<Map<String, Object>> all = new ArrayList<>(), hot = new ArrayList<>();
			for (JsonElement e : store.seed("cities")) {
				JsonObject c = e.getAsJsonObject();
				if (c.has("overseas") && c.get("overseas").getAsBoolean()) {
					continue;
				}
				Map<String, Object> city = new LinkedHashMap<>();
				city.put("cid", c.get("id").getAsString());
				city.put("cname", c.get("name").getAsString());
				all.add(city);
				if (c.has("hot") && c.get("hot").getAsBoolean()) {
					hot.add(city);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", all);
			m.put("hot", hot);
			return m;
		});

		// follows a city: "data" is "cid,cname"; it becomes the caller's city, which
		// refit/read_cityORbrand lists
		s.route("/android/refit/att_city", req -> {
			Store.User u = req.needUser();
			String cid = req.need("data", "请选择城市").split(",")[0].trim();
			if (store.seedItem("cities", cid) == null) {
				throw new Req.Fail("城市不存在");
			}
			u.cityId = cid;
			return Req.ok();
		});

		// posts fitted to a car, newest first: "id" a brand with "type" "brand", else a series
		// (a post names its series in "models"); entity CarListEntity
		s.route("/android/share/carAdaptList", req -> {
			Store.User me = req.user();
			String id = req.need("id", "车型不存在");
			boolean brand = "brand".equals(req.get("type"));
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				for (String series : p.field("models").split(",")) {
					JsonObject b = brandOf(store, series.trim());
					if (brand ? b != null && id.equals(b.get("id").getAsString()) : id.equals(series.trim())) {
						found.add(p);
						break;
					}
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(found, 10)) {
				list.add(ContentEndpoints.postItem(store, p, me));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the brands the caller follows, replaced by "models": brand ids and "c" + series id,
		// comma separated (empty: none); a followed brand as refit/read_cityORbrand answered it,
		// sent back with the series' "c" (AttentionTypeActivity), stays that brand
		s.route("/android/person/attentionBrand", req -> {
			Store.User u = req.needUser();
			List<String> ids = new ArrayList<>();
			for (String id : req.get("models", "").split(",")) {
				id = id.trim();
				if (id.startsWith("c") && brandName(store, id) == null && store.followedBrands(u).contains(id.substring(1))) {
					id = id.substring(1);
				}
				if (!id.isEmpty() && !ids.contains(id)) {
					if (brandName(store, id) == null) {
						throw new Req.Fail("品牌不存在");
					}
					ids.add(id);
				}
			}
			List<String> followed = store.followedBrands(u);
			followed.clear();
			followed.addAll(ids);
			return Req.ok();
		});

		// the categories of parts makers' brands with their brands (entity SelectorBrandInfo)
		s.route("/android/shop/dc_category", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("dcCategories")) {
				JsonObject c = e.getAsJsonObject();
				Map<String, Object> category = new LinkedHashMap<>();
				category.put("cid", c.get("cid").getAsString());
				category.put("cname", c.get("cname").getAsString());
				category.put("brand", dcBrands(c, addedDcBrands));
				list.add(category);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the parts makers' brands whose name holds "name" (entity BranadSelectorInfo)
		s.route("/android/shop/searchDcBrand", req -> {
			String name = req.need("name", "搜索内容不能为空");
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : store.seed("dcCategories")) {
				for (Map<String, Object> b : dcBrands(e.getAsJsonObject(), addedDcBrands)) {
					if (((String) b.get("cname")).toLowerCase().contains(name.toLowerCase())) {
						list.add(b);
					}
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// adds the brand "cname" to category "cid"
		s.route("/android/shop/adddcBrand", req -> {
			req.needUser();
			String name = req.need("cname", "品牌名称不能为空");
			String cid = req.need("cid", "请选择品牌分类");
			JsonObject category = null;
			int count = 0;
			for (JsonElement e : store.seed("dcCategories")) {
				JsonObject c = e.getAsJsonObject();
				if (cid.equals(c.get("cid").getAsString())) {
					category = c;
				}
				for (Map<String, Object> b : dcBrands(c, addedDcBrands)) {
					count++;
					if (name.equalsIgnoreCase((String) b.get("cname"))) {
						throw new Req.Fail("品牌已存在");
					}
				}
			}
			if (category == null) {
				throw new Req.Fail("请选择品牌分类");
			}
			Map<String, Object> b = new LinkedHashMap<>();
			b.put("cid", "u" + (count + 1));
			b.put("cname", name);
			b.put("bname", name);
			addedDcBrands.computeIfAbsent(cid, k -> new ArrayList<>()).add(b);
			return Req.ok();
		});
	}

	/** The name of a followed brand id: a brand's, or for "c" + series id the brand's and the series'; null when unknown. */
	static String brandName(Store store, String id) {
		if (id.startsWith("c")) {
			JsonObject brand = brandOf(store, id.substring(1));
			if (brand != null) {
				for (JsonElement e : brand.getAsJsonArray("sublist")) {
					if (e.getAsJsonObject().get("id").getAsString().equals(id.substring(1))) {
						return brand.get("name").getAsString() + e.getAsJsonObject().get("name").getAsString();
					}
				}
			}
			return null;
		}
		JsonObject brand = store.seedItem("brands", id);
		return brand != null ? brand.get("name").getAsString() : null;
	}

	/** The brand a series belongs to, or null. */
	static JsonObject brandOf(Store store, String seriesId) {
		for (JsonElement e : store.seed("brands")) {
			for (JsonElement series : e.getAsJsonObject().getAsJsonArray("sublist")) {
				if (series.getAsJsonObject().get("id").getAsString().equals(seriesId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A category's brands, the seed's then those added (entity SelectorBrandEntity: cid the brand's id, cname, bname). */
	private static List<Map<String, Object>> dcBrands(JsonObject category, Map<String, List<Map<String, Object>>> added) {
		List<Map<String, Object>> brands = new ArrayList<>();
		for (JsonElement e : category.getAsJsonArray("brand")) {
			Map<String, Object> b = new LinkedHashMap<>();
			b.put("cid", e.getAsJsonObject().get("cid").getAsString());
			b.put("cname", e.getAsJsonObject().get("cname").getAsString());
			b.put("bname", e.getAsJsonObject().get("cname").getAsString());
			brands.add(b);
		}
		brands.addAll(added.getOrDefault(category.get("cid").getAsString(), new ArrayList<>()));
		return brands;
	}

	/** A post as entity ModifiedCase has it. */
	private static Map<String, Object> caseItem(Store store, Store.Post p, Store.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", p.id);
		m.put("type", Integer.parseInt(p.type));
		m.put("name", p.field("name"));
		m.put("content", p.field("content").isEmpty() ? p.field("name") : p.field("content"));
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.createtime * 1000)));
		m.put("author", author(store, p.uid));
		m.put("pictureList", DetailEndpoints.pictures(store, p));
		m.put("commentNumber", p.comments.size());
		m.put("loveNumber", p.praises.size());
		m.put("praise", viewer != null && p.praises.contains(viewer.uid) ? 1 : 0);
		return m;
	}

	/** An event post as entity Activity has it, with its distance from lon/lat when both are known. */
	static Map<String, Object> eventItem(Store store, Store.Post p, Store.User viewer, double lon, double lat) {
		Map<String, Object> m = caseItem(store, p, viewer);
		Map<String, Object> author = author(store, p.uid);
		m.put("name", m.remove("content"));
		m.put("userId", p.uid);
		m.put("userName", author.get("name"));
		m.put("userLogo", author.get("avatar"));
		m.put("address", p.field("address"));
		double plon = ContentEndpoints.num(p.field("lon")), plat = ContentEndpoints.num(p.field("lat"));
		m.put("distance", Double.isNaN(lon + lat + plon + plat) ? ""
				: String.format("%.1fkm", ContentEndpoints.km(lon, lat, plon, plat)));
		m.put("activityNumber", 0);
		return m;
	}

	/** entity User, as the older lists name an author. */
	private static Map<String, Object> author(Store store, int uid) {
		Store.User u = store.user(uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", uid);
		m.put("name", u != null ? u.name : "");
		m.put("avatar", u != null ? u.logo : null);
		m.put("type", u != null ? u.type : 0);
		return m;
	}

}
