/*
 * Part of the stand-in for the app's backend server: the detail of one item (a post of any share
 * type, an operator's event, product or sale item, a shop, a coupon), joining and ending events,
 * taking coupons, taking a used part off sale, the products related to a case, and the operator's
 * recommendations and banners.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DetailEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// a post or operator item (entity UsedDetailEntity); "sale" set: a sale item (seed "sales"),
		// with isShowMask 1 while the caller has not shared it
		s.route("/android/share/caseDetails", req -> {
			Store.Post p = InteractionEndpoints.target(store, req);
			Map<String, Object> m = detail(store, p, req.user());
			m.put("type", new ArrayList<>());
			if (!req.get("sale", "").isEmpty()) {
				Store.User me = req.user();
				m.put("isShowMask", me != null && !store.saleShares(me.uid).containsKey("" + p.id) ? 1 : 0);
			}
			return m;
		});

		// a photo post (entity PhotoDetailEntity: "type" is the share type)
		s.route("/android/share/modelDetails", req -> {
			Store.Post p = InteractionEndpoints.target(store, req);
			Map<String, Object> m = detail(store, p, req.user());
			m.put("type", p.type);
			return m;
		});

		// an event (share type "5"): who organises it, who joined, whether it is still open
		s.route("/android/share/activityDetails", req -> {
			Store.User me = req.user();
			Store.Post p = event(store, req);
			Map<String, Object> m = detail(store, p, me);
			m.put("active_stopdate", stopDate(p));
			m.put("active_status", ended(p) ? "0" : "1");
			m.put("activity_uid", "" + p.uid);
			m.put("type", me != null && store.joins(p.id).contains(me.uid) ? "1" : "0");
			m.put("activitycount", "" + store.joins(p.id).size());
			m.put("activity", people(store, store.joins(p.id)));
			if (!p.field("summary").isEmpty()) {
				m.put("refitList", p.field("summary") + "\r\n\r\n----------------------------------------\r\n\r\n"
						+ m.get("refitList"));
			}
			return m;
		});

		s.route("/android/share/joinActivity", req -> {
			Store.User me = req.needUser();
			Store.Post p = event(store, req);
			if (ended(p)) {
				throw new Req.Fail("聚会已结束");
			}
			if (p.uid == me.uid) {
				throw new Req.Fail("不能报名自己发起的聚会");
			}
			if (!store.joins(p.id).add(me.uid)) {
				throw new Req.Fail("您已报名");
			}
			return Req.ok();
		});

		// the organiser ends an event with a summary ("describe")
		s.route("/android/case/activityUp", req -> {
			Store.User me = req.needUser();
			Store.Post p = event(store, req);
			if (p.uid != me.uid) {
				throw new Req.Fail("只有发起人可以结束聚会");
			}
			p.fields.put("summary", req.need("describe", "请输入内容"));
			return Req.ok();
		});

		// the owner ends a used part's listing at date "yxtime"
		s.route("/android/case/erShowUp", req -> {
			Store.User me = req.needUser();
			Store.Post p = InteractionEndpoints.target(store, req);
			if (p.uid != me.uid) {
				throw new Req.Fail("只能下架自己的宝贝");
			}
			p.fields.put("yxtime", req.need("yxtime", "请选择下架时间"));
			return Req.ok();
		});

		// a shop (seeded, by uid): its header with its brand lists (modified models, agency and sale
		// brands, as its verified form states them), coupons, and a page of its items: type "1" the cases
		// naming it as their shop, "2" its products, "0" both; "cid" the last item already held
		s.route("/android/share/shopDetails", req -> {
			Store.User me = req.user();
			String id = req.get("id", "");
			JsonObject shop = InteractionEndpoints.shop(store, id);
			if (shop == null) {
				throw new Req.Fail("店铺不存在");
			}
			List<Store.Post> cases = new ArrayList<>(), products = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if ("6".equals(p.type) && id.equals(p.field("user"))) {
					cases.add(p);
				} else if (("7".equals(p.type) || "8".equals(p.type)) && id.equals(p.field("r_shop"))) {
					products.add(p);
				}
			}
			for (JsonElement e : store.seed("products")) {
				if (id.equals(e.getAsJsonObject().get("shopid").getAsString())) {
					products.add(store.target(e.getAsJsonObject().get("id").getAsInt()));
				}
			}
			List<Store.Post> all = new ArrayList<>(cases);
			all.addAll(products);
			String type = req.get("type", "0");
			List<Store.Post> tab = "1".equals(type) ? cases : "2".equals(type) ? products : all;
			String last = req.get("cid", "");
			List<Map<String, Object>> caselist = new ArrayList<>();
			for (Store.Post p : last.isEmpty() ? req.page(tab, 10) : ContentEndpoints.after(tab, last, req.pageSize(10))) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", "" + p.id);
				item.put("name", p.field("name"));
				item.put("type", p.type);
				item.put("shareUrl", Store.HOST + "/share/" + p.id);
				item.put("content", p.field("refitList"));
				item.put("praise", me != null && p.praises.contains(me.uid) ? 1 : 0);
				item.put("picture", pictures(store, p));
				caselist.add(item);
			}
			List<Map<String, Object>> coupons = new ArrayList<>();
			for (JsonElement e : store.seed("coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (id.equals(c.get("shopid").getAsString())) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", c.get("id").getAsString());
					item.put("couponsway", c.get("couponsway").getAsString());
					item.put("couponsendmoney", c.get("money").getAsString());
					item.put("couponrebate", c.get("rebate").getAsString());
					item.put("isreceive", me != null && store.couponTakers(c.get("id").getAsString()).containsKey(me.uid) ? "1" : "0");
					coupons.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("id", id);
			m.put("uid", id);
			for (String key : new String[] {"uname", "ulogo", "type", "address", "city", "models", "agency", "sell"}) {
				m.put(key, shop.get(key).getAsString());
			}
			m.put("rank", store.shopRank(shop));
			m.put("comment", ShopEndpoints.comments(store, shop));
			m.put("phone", shop.get("tel").getAsString());
			m.put("lat", shop.get("lat").getAsString());
			m.put("lng", shop.get("lon").getAsString());
			m.put("url", Store.HOST + "/shop/" + id);
			m.put("attention", me != null && store.shopCollects(me.uid).containsKey(id) ? "1" : "0");
			m.put("allCount", "" + all.size());
			m.put("showCount", "" + cases.size());
			m.put("productCount", "" + products.size());
			m.put("caselist", caselist);
			m.put("couponslist", coupons);
			return m;
		});

		// the products a case (share type "6") names in "modifyPPs"; isrelation "1" when they are
		// all sold by the case's author ("uid"), "2" otherwise, none when there are none
		s.route("/android/share/relationCaseProductList", req -> {
			Store.Post c = InteractionEndpoints.target(store, req);
			List<Map<String, Object>> list = new ArrayList<>();
			boolean own = true;
			for (String pid : c.field("modifyPPs").split(",")) {
				Store.Post p = "6".equals(c.type) ? store.target(InteractionEndpoints.num(pid)) : null;
				if (p != null && "8".equals(p.type)) {
					List<Map<String, Object>> pics = pictures(store, p);
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", "" + p.id);
					item.put("name", p.field("name"));
					item.put("price", p.field("price"));
					item.put("picture", pics.isEmpty() ? null : pics.get(0).get("path"));
					item.put("models", models(store, p.field("models")));
					item.put("delyaddress", p.field("delyaddress").replace("|||", " "));
					list.add(item);
					own &= req.get("uid", "").equals("" + p.uid);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("isrelation", list.isEmpty() ? null : own ? "1" : "2");
			m.put("list", list);
			return m;
		});

		// the operator's recommendations (entity RecommendEntity) and banners (entity Shuffling)
		s.route("/android/case/recommend", req -> seedList(store, "recommends"));
		s.route("/android/case/shuffling", req -> seedList(store, "shufflings"));

		// the coupons the caller took (entity CouponEntity)
		s.route("/android/shop/MyCoupons", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> taken = new ArrayList<>();
			for (JsonElement e : store.seed("coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (store.couponTakers(c.get("id").getAsString()).containsKey(me.uid)) {
					JsonObject shop = InteractionEndpoints.shop(store, c.get("shopid").getAsString());
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", c.get("id").getAsString());
					item.put("name", c.get("name").getAsString());
					item.put("shopid", c.get("shopid").getAsString());
					item.put("type", c.get("couponsway").getAsString());
					item.put("isuse", "0");
					item.put("ylogo", shop != null ? shop.get("ulogo").getAsString() : null);
					item.put("shopname", shop != null ? shop.get("uname").getAsString() : "");
					item.put("yendtime", c.get("endtime").getAsString());
					taken.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(taken, 10));
			return m;
		});

		// one coupon (entity CouponsDetailInfo: {"list": [CouponsDetailEntity]}), with the
		// caller's code once taken
		s.route("/android/shop/MycouDetis", req -> {
			Store.User me = req.user();
			JsonObject c = coupon(store, req);
			JsonObject shop = InteractionEndpoints.shop(store, c.get("shopid").getAsString());
			String code = me != null ? store.couponTakers(c.get("id").getAsString()).get(me.uid) : null;
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("actname", c.get("name").getAsString());
			d.put("preferentialWay", c.get("name").getAsString());
			d.put("imgurl", c.get("pic").getAsString());
			d.put("code", code);
			d.put("isreceive", code != null ? "1" : "0");
			d.put("ystarttime", c.get("starttime").getAsString());
			d.put("yendtime", c.get("endtime").getAsString());
			d.put("usedate", c.get("usedate").getAsString());
			d.put("rule", c.get("rule").getAsString());
			d.put("count", c.get("count").getAsString());
			d.put("rnum", "" + store.couponTakers(c.get("id").getAsString()).size());
			if (shop != null) {
				d.put("name", shop.get("uname").getAsString());
				d.put("logo", shop.get("ulogo").getAsString());
				d.put("type", shop.get("type").getAsString());
				d.put("rank", shop.get("rank").getAsString());
				d.put("phone", shop.get("tel").getAsString());
				d.put("address", shop.get("address").getAsString());
				d.put("lng", shop.get("lon").getAsString());
				d.put("lat", shop.get("lat").getAsString());
			}
			List<Object> list = new ArrayList<>();
			list.add(d);
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the caller takes coupon "id": one each, while any of its "count" are left
		s.route("/android/shop/RecCoupons", req -> {
			Store.User me = req.needUser();
			JsonObject c = coupon(store, req);
			Map<Integer, String> takers = store.couponTakers(c.get("id").getAsString());
			if (takers.containsKey(me.uid)) {
				throw new Req.Fail("您已领取过该优惠券");
			}
			if (takers.size() >= c.get("count").getAsInt()) {
				throw new Req.Fail("优惠券已领完");
			}
			takers.put(me.uid, store.newCouponCode());
			return Req.ok();
		});
	}

	/**
	 * An item as the detail screens show it: the fields of UsedDetailEntity, PhotoDetailEntity and
	 * ActivityDetailEntity, read from the fields the item was published (or seeded) with.
	 */
	static Map<String, Object> detail(Store store, Store.Post p, Store.User viewer) {
		String[] who = InteractionEndpoints.who(store, p.uid);
		Map<String, Object> m = Req.ok();
		m.put("id", "" + p.id);
		m.put("uid", "" + p.uid);
		m.put("u_uid", p.uid);
		m.put("uname", who[0].isEmpty() ? p.field("uname") : who[0]);
		m.put("ulogo", who[1]);
		m.put("utype", who[2]);
		m.put("time", p.field("time").isEmpty() ? InteractionEndpoints.time(p.createtime) : p.field("time"));
		m.put("detailtype", p.type);
		for (String key : new String[] {"name", "describe", "address", "price", "year", "usedtime", "tel",
				"linkman", "modifyPPs", "carmodel"}) {
			m.put(key, p.field(key));
		}
		m.put("pu_price", p.field("pu_price").isEmpty() ? null : p.field("pu_price"));
		m.put("refitList", p.field("refitList").isEmpty() ? p.field("content") : p.field("refitList"));
		m.put("shipaddresss", p.field("delyaddress").replace("|||", " "));
		JsonObject shop = InteractionEndpoints.shop(store, p.field("r_shop"));
		if (shop != null) {
			m.put("r_shop", shop.get("uname").getAsString());
			m.put("userid", p.field("r_shop"));
		}
		JsonObject caseShop = InteractionEndpoints.shop(store, p.field("user"));
		m.put("user", caseShop != null ? caseShop.get("uname").getAsString() : null);
		m.put("models", models(store, p.field("models")));
		List<Map<String, Object>> topics = new ArrayList<>();
		List<String> ids = Arrays.asList(p.field("topic").split(","));
		for (JsonObject t : store.topics()) {
			if (ids.contains(t.get("id").getAsString())) {
				Map<String, Object> topic = new LinkedHashMap<>();
				topic.put("id", t.get("id").getAsInt());
				topic.put("name", t.get("name").getAsString());
				topics.add(topic);
			}
		}
		m.put("topic", topics);
		m.put("praise", viewer != null && p.praises.contains(viewer.uid) ? "1" : "0");
		m.put("love_number", "" + p.praises.size());
		m.put("love", people(store, p.praises));
		m.put("unlove", viewer != null && store.dislikes(p.id).contains(viewer.uid) ? "1" : "0");
		m.put("unlove_number", "" + store.dislikes(p.id).size());
		m.put("comment_number", "" + p.comments.size());
		m.put("iscollect", viewer != null && p.collects.containsKey(viewer.uid) ? "1" : "0");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		m.put("isexpired", !p.field("yxtime").isEmpty() && p.field("yxtime").compareTo(today) < 0 ? "1" : "0");
		m.put("url", Store.HOST + "/share/" + p.id);
		m.put("picture", pictures(store, p));
		return m;
	}

	/** The pictures of an item (entity DetailPictureEntity): its uploads, or the seed's "pic". */
	static List<Map<String, Object>> pictures(Store store, Store.Post p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int id : p.pictures) {
			Store.Picture pic = store.picture(id);
			if (pic != null) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", "" + pic.id);
				item.put("path", pic.url);
				item.put("bigpath", pic.url);
				item.put("content", pic.content);
				list.add(item);
			}
		}
		for (String url : p.pictures.isEmpty() && !p.field("pic").isEmpty() ? p.field("pic").split(",") : new String[0]) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("path", url);
			item.put("bigpath", url);
			item.put("content", "");
			list.add(item);
		}
		return list;
	}

	/** Users as the praise and join grids show them (entity DetailLoveEntity). */
	static List<Map<String, Object>> people(Store store, Iterable<Integer> uids) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int uid : uids) {
			String[] who = InteractionEndpoints.who(store, uid);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", "" + uid);
			item.put("username", who[0]);
			item.put("logo", who[1]);
			item.put("utype", who[2]);
			list.add(item);
		}
		return list;
	}

	/** Brand and sub-brand of a "subbrand[,brand]" models value, or null. */
	static JsonObject[] car(Store store, String models) {
		String sub = models == null ? "" : models.split(",")[0].trim();
		for (JsonElement e : store.seed("brands")) {
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sublist")) {
				if (!sub.isEmpty() && s.getAsJsonObject().get("id").getAsString().equals(sub)) {
					return new JsonObject[] {e.getAsJsonObject(), s.getAsJsonObject()};
				}
			}
		}
		return null;
	}

	/** The car of an item (entity CarTypeEntity: brand id and name, series sid and sname). */
	static List<Map<String, Object>> models(Store store, String models) {
		List<Map<String, Object>> list = new ArrayList<>();
		JsonObject[] car = car(store, models);
		if (car != null) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", car[0].get("id").getAsString());
			item.put("name", car[0].get("name").getAsString());
			item.put("sid", car[1].get("id").getAsString());
			item.put("sname", car[1].get("name").getAsString());
			list.add(item);
		}
		return list;
	}

	static Store.Post event(Store store, Req req) {
		Store.Post p = InteractionEndpoints.target(store, req);
		if (!"5".equals(p.type)) {
			throw new Req.Fail("活动不存在");
		}
		return p;
	}

	static String stopDate(Store.Post p) {
		return p.field("active_stopdate").isEmpty() ? p.field("endtime") : p.field("active_stopdate");
	}

	/**
	 * An event has ended once its organiser summed it up or its stop date has passed (the date as
	 * the app writes it, "2026-04-01 17:00" or "2026年04月01日 17:00", read by its digits).
	 */
	private static boolean ended(Store.Post p) {
		String stop = stopDate(p).replaceAll("[^0-9]", "");
		String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		return !p.field("summary").isEmpty() || !stop.isEmpty() && (stop + "2359").substring(0, 12).compareTo(now) < 0;
	}

	private static JsonObject coupon(Store store, Req req) {
		JsonObject c = store.seedItem("coupons", req.get("id", ""));
		if (c == null) {
			throw new Req.Fail("优惠券不存在");
		}
		return c;
	}

	private static Map<String, Object> seedList(Store store, String kind) {
		List<JsonElement> list = new ArrayList<>();
		for (JsonElement e : store.seed(kind)) {
			list.add(e);
		}
		Map<String, Object> m = Req.ok();
		m.put("list", list);
		return m;
	}
}
