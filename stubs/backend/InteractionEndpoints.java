/*
 * Part of the stand-in for the app's backend server: what users do to a post of any share type
 * (and to the operator's events, products and sale items, which act as posts): praise and dislike,
 * comment and reply, praise and report a comment, collect; collecting a shop, following a user, the
 * lists of who praised or joined, and the share records.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class InteractionEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// type "1" praises, "2" takes the praise back
		s.route("/android/case/casePraise", req -> {
			Store.User me = req.needUser();
			Store.Post p = target(store, req);
			if ("2".equals(req.get("type"))) {
				p.praises.remove(me.uid);
			} else if (store.dislikes(p.id).contains(me.uid)) {
				throw new Req.Fail("您已踩过");
			} else {
				p.praises.add(me.uid);
			}
			return Req.ok();
		});

		// "踩": type "1" dislikes, "2" takes it back; a praise and a dislike exclude each other
		s.route("/android/share/Ctrample", req -> {
			Store.User me = req.needUser();
			Store.Post p = target(store, req);
			if ("2".equals(req.get("type"))) {
				store.dislikes(p.id).remove(me.uid);
			} else if (p.praises.contains(me.uid)) {
				throw new Req.Fail("您已赞过");
			} else {
				store.dislikes(p.id).add(me.uid);
			}
			return Req.ok();
		});

		// a comment on post "id", or with "cid" a reply to one of its comments
		s.route("/android/case/comment", req -> {
			Store.User me = req.needUser();
			String content = req.need("content", "评论不能为空");
			Store.Post p = target(store, req);
			int replyTo = req.getInt("cid", 0);
			if (replyTo != 0 && store.postOfComment(replyTo) != p) {
				throw new Req.Fail("评论不存在");
			}
			Map<String, Object> m = Req.ok();
			m.put("id", store.addComment(p, me.uid, content, replyTo).get("id"));
			return m;
		});

		// the comments of post "id", newest first, each with the replies it got (entities
		// DetailCommentEntity and Comment)
		s.route("/android/case/commentList", req -> {
			Store.User me = req.user();
			Store.Post p = target(store, req);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> c : p.comments) {
				list.add(commentItem(store, p, c, me));
			}
			Collections.reverse(list);
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// type "1" praises comment "id", "2" takes it back
		s.route("/android/case/praiseComment", req -> {
			Store.User me = req.needUser();
			Map<String, Object> c = store.comment(req.getInt("id", 0));
			if (c == null) {
				throw new Req.Fail("评论不存在");
			}
			@SuppressWarnings("unchecked")
			Set<Integer> praises = (Set<Integer>) c.get("praises");
			if ("2".equals(req.get("type"))) {
				praises.remove(me.uid);
			} else {
				praises.add(me.uid);
			}
			return Req.ok();
		});

		// a report of comment "id": type 1 (sex), 2 (boring) or 3 (ad), "content" the reason;
		// "class" "2" names a comment of a post, "1" also one of a shop's reviews
		s.route("/android/case/complainComment", req -> {
			Store.User me = req.needUser();
			String type = req.get("type", "");
			if (!type.matches("[123]")) {
				throw new Req.Fail("请选择举报类型");
			}
			String id = req.need("id", "评论不存在");
			if (!"1".equals(req.get("class")) && store.comment(req.getInt("id", 0)) == null) {
				throw new Req.Fail("评论不存在");
			}
			Map<String, String> report = new LinkedHashMap<>();
			report.put("uid", "" + me.uid);
			report.put("id", id);
			report.put("type", type);
			report.put("content", req.get("content", ""));
			report.put("class", req.get("class", ""));
			store.addReport(report);
			return Req.ok();
		});

		// type "1" collects post "id", "2" lets it go
		s.route("/android/refit/collectContent", req -> {
			Store.User me = req.needUser();
			Store.Post p = target(store, req);
			if ("2".equals(req.get("type"))) {
				p.collects.remove(me.uid);
			} else {
				p.collects.put(me.uid, System.currentTimeMillis() / 1000);
			}
			return Req.ok();
		});

		// type "1" collects shop "id" (a seeded shop's uid), "2" lets it go
		s.route("/android/refit/collectModified", req -> {
			Store.User me = req.needUser();
			String id = req.get("id", "");
			if (shop(store, id) == null) {
				throw new Req.Fail("店铺不存在");
			}
			if ("2".equals(req.get("type"))) {
				store.shopCollects(me.uid).remove(id);
			} else {
				store.shopCollects(me.uid).put(id, System.currentTimeMillis() / 1000);
			}
			return Req.ok();
		});

		// type "1" follows user "id", "2" stops following
		s.route("/android/refit/attentionFriend", req -> {
			Store.User me = req.needUser();
			Store.User u = store.user(req.getInt("id", 0));
			if (u == null) {
				throw new Req.Fail("用户不存在");
			}
			if (u == me) {
				throw new Req.Fail("不能关注自己");
			}
			if ("2".equals(req.get("type"))) {
				me.follows.remove(u.uid);
			} else {
				me.follows.add(u.uid);
			}
			return Req.ok();
		});

		// who praised post "id" (type "0"), or who joined event "id" (type "1"); entity PraiseEntity
		s.route("/android/share/praiseList", req -> {
			Store.User me = req.user();
			Store.Post p = target(store, req);
			List<Map<String, Object>> list = new ArrayList<>();
			for (int uid : "1".equals(req.get("type")) ? store.joins(p.id) : p.praises) {
				Store.User u = store.user(uid);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", uid);
				item.put("uname", u != null ? u.name : "");
				item.put("ulogo", u != null ? u.logo : null);
				item.put("utype", u != null ? u.type : 0);
				item.put("brand", u != null ? brandName(store, u.models) : "");
				item.put("prestige", "" + FriendEndpoints.prestige(store, uid));
				item.put("isfriend", me != null && me.follows.contains(uid) ? 1 : 0);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the caller shared sale item "product_id" (seed "sales")
		s.route("/android/Sale/share", req -> {
			Store.User me = req.needUser();
			String id = req.get("product_id", "");
			if (store.seedItem("sales", id) == null) {
				throw new Req.Fail("商品不存在");
			}
			store.saleShares(me.uid).put(id, System.currentTimeMillis() / 1000);
			return Req.ok();
		});

		// the picture to share a page by: "url" is the share link of a post, or the page of an ad,
		// pick, recommendation or banner
		s.route("/android/share/shareData", req -> {
			String url = req.need("url", "没有分享信息").replace(req.base, Store.HOST);
			String img = null;
			if (url.startsWith(Store.HOST + "/share/")) {
				Store.Post p = store.target(num(url.substring((Store.HOST + "/share/").length())));
				List<Map<String, Object>> pictures = p != null ? DetailEndpoints.pictures(store, p) : null;
				img = pictures != null && !pictures.isEmpty() ? (String) pictures.get(0).get("bigpath") : null;
			}
			for (String kind : new String[] {"ads", "picks", "recommends", "shufflings"}) {
				for (JsonElement e : store.seed(kind)) {
					JsonObject o = e.getAsJsonObject();
					for (String key : new String[] {"weburl", "link", "shareurl"}) {
						if (img == null && o.has(key) && url.equals(o.get(key).getAsString()) && o.has("shareimg")) {
							img = o.get("shareimg").getAsString();
						}
					}
				}
			}
			if (img == null) {
				throw new Req.Fail("没有分享信息");
			}
			Map<String, Object> m = Req.ok();
			m.put("imgUrl", img);
			return m;
		});
	}

	/** The post (or operator item) named by "id"; refuses the call when there is none. */
	static Store.Post target(Store store, Req req) {
		Store.Post p = store.target(num(req.get("id", "")));
		if (p == null) {
			throw new Req.Fail("内容不存在");
		}
		return p;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A comment as the detail screens list it. */
	static Map<String, Object> commentItem(Store store, Store.Post p, Map<String, Object> c, Store.User viewer) {
		int uid = (Integer) c.get("uid");
		String[] who = who(store, uid);
		Set<?> praises = (Set<?>) c.get("praises");
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", c.get("id"));
		item.put("uid", "" + uid);
		item.put("uname", who[0]);
		item.put("ulogo", who[1]);
		item.put("utype", Integer.parseInt(who[2]));
		item.put("prestige", "" + FriendEndpoints.prestige(store, uid));
		item.put("shopid", "" + uid);
		item.put("time", time((Long) c.get("createtime")));
		item.put("content", c.get("content"));
		item.put("love_number", praises.size());
		item.put("praise", viewer != null && praises.contains(viewer.uid) ? 1 : 0);
		List<Map<String, Object>> replies = new ArrayList<>();
		for (Map<String, Object> r : p.comments) {
			if (c.get("id").equals(r.get("cid"))) {
				Map<String, Object> reply = new LinkedHashMap<>();
				reply.put("id", "" + r.get("id"));
				reply.put("uid", "" + r.get("uid"));
				reply.put("uname", who(store, (Integer) r.get("uid"))[0]);
				reply.put("content", r.get("content"));
				replies.add(reply);
			}
		}
		item.put("number", replies.size());
		item.put("comment", replies);
		return item;
	}

	/** Name, logo and user type of uid: a user, else a seeded shop (type 2); empty when unknown. */
	static String[] who(Store store, int uid) {
		Store.User u = store.user(uid);
		if (u != null) {
			return new String[] {u.name, u.logo, "" + u.type};
		}
		JsonObject shop = shop(store, "" + uid);
		if (shop != null) {
			return new String[] {shop.get("uname").getAsString(), shop.get("ulogo").getAsString(), "2"};
		}
		return new String[] {"", null, "0"};
	}

	/** The seeded shop whose uid is id, or null. */
	static JsonObject shop(Store store, String id) {
		for (JsonElement e : store.seed("shops")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The brand a "subbrand[,brand]" models value names, or "". */
	static String brandName(Store store, String models) {
		JsonObject[] car = DetailEndpoints.car(store, models);
		return car != null ? car[0].get("name").getAsString() : "";
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
