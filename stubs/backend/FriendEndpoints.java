/*
 * Part of the stand-in for the app's backend server: the lists about the user (posts that name the
 * user with "at", comments and praises others left on the user's posts, followers, the users who
 * named the user their referee, the secretary's notes, collected shops, fans), the prestige ranking,
 * phone contacts matched with users, and what a user sets about another (remark, blocked messages,
 * complaint).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// the posts whose "at" (uids joined by commas, as the publish calls send it) names the
		// caller, newest first (entity AtMeEntity)
		s.route("/android/refit/myAt", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (Arrays.asList(p.field("at").split(",")).contains("" + me.uid)) {
					Map<String, Object> item = ContentEndpoints.postItem(store, p, me);
					List<Map<String, Object>> at = new ArrayList<>();
					for (String uid : p.field("at").split(",")) {
						Map<String, Object> named = new LinkedHashMap<>();
						named.put("name", InteractionEndpoints.who(store, InteractionEndpoints.num(uid))[0]);
						at.add(named);
					}
					item.put("at", at);
					item.put("url", Store.HOST + "/share/" + p.id);
					list.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// comments others left on the caller's posts or in answer to the caller's comments, newest
		// first, each with its post (entity CommentMeEntity: "rid" the comment, "comment" its text)
		s.route("/android/refit/myComment", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				for (Map<String, Object> c : p.comments) {
					Map<String, Object> answered = store.comment((Integer) c.get("cid"));
					if (!c.get("uid").equals(me.uid) && (p.uid == me.uid
							|| answered != null && answered.get("uid").equals(me.uid))) {
						Map<String, Object> post = ContentEndpoints.postItem(store, p, me);
						String[] who = InteractionEndpoints.who(store, (Integer) c.get("uid"));
						Map<String, Object> item = new LinkedHashMap<>();
						item.put("id", p.id);
						item.put("type", p.type);
						item.put("rid", "" + c.get("id"));
						item.put("uid", "" + c.get("uid"));
						item.put("uname", who[0]);
						item.put("ulogo", who[1]);
						item.put("utype", Integer.parseInt(who[2]));
						item.put("time", InteractionEndpoints.time((Long) c.get("createtime")));
						item.put("content", post.get("content"));
						item.put("picture", post.get("picture"));
						Map<String, Object> comment = new LinkedHashMap<>();
						comment.put("content", c.get("content"));
						item.put("comment", comment);
						list.add(item);
					}
				}
			}
			list.sort(Comparator.comparingInt(item -> -Integer.parseInt((String) item.get("rid"))));
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// who praised the caller's posts, newest post first and the latest praise of each first
		// (entity PraiseMeEntity); the store keeps no time of a praise, so none is given
		s.route("/android/refit/myPraise", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (p.uid != me.uid) {
					continue;
				}
				List<Integer> praisers = new ArrayList<>(p.praises);
				Collections.reverse(praisers);
				for (int uid : praisers) {
					if (uid == me.uid) {
						continue;
					}
					Map<String, Object> post = ContentEndpoints.postItem(store, p, me);
					String[] who = InteractionEndpoints.who(store, uid);
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", p.id);
					item.put("type", p.type);
					item.put("uid", "" + uid);
					item.put("uname", who[0]);
					item.put("ulogo", who[1]);
					item.put("utype", Integer.parseInt(who[2]));
					item.put("content", post.get("content"));
					item.put("picture", post.get("picture"));
					list.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the caller's followers (type "1") or team, the users who named the caller their referee
		// (type "2"), newest first; "time" is when each joined (entity MyTeamEntity)
		s.route("/android/person/mySomeThing", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User u : req.page(team(store, me, req.get("type", "")), 10)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", "" + u.uid);
				item.put("uname", u.name);
				item.put("ulogo", u.logo);
				item.put("time", InteractionEndpoints.time(u.createtime));
				item.put("utype", "" + u.type);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the team of user "uid", as mySomeThing by "type", with each member's counts (entity HeTeamEntity)
		s.route("/android/Person/getTeam", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			if (u == null) {
				throw new Req.Fail("用户不存在");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User member : req.page(team(store, u, req.get("type", "")), 10)) {
				Map<String, Object> counts = ContentEndpoints.friendItem(store, member, null);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", "" + member.uid);
				item.put("name", member.name);
				item.put("logo", member.logo);
				item.put("type", "" + member.type);
				item.put("adaptshop_id", member.type == 2 ? "" + member.uid : "");
				item.put("prestige", "" + prestige(store, member.uid));
				item.put("share", counts.get("sharecount"));
				item.put("attention", counts.get("attention"));
				item.put("fans", counts.get("fanscount"));
				item.put("time", InteractionEndpoints.time(member.createtime));
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the secretary's notes (seed "clerk"), newest first (entity MytipList)
		s.route("/android/refit/clerkList", req -> {
			req.needUser();
			List<JsonElement> notes = new ArrayList<>();
			for (JsonElement e : store.seed("clerk")) {
				notes.add(e);
			}
			Collections.reverse(notes);
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(notes, 10));
			return m;
		});

		// the shops the caller collected, last collected first (entity CollectShopEntity)
		s.route("/android/refit/collectModifiedList", req -> {
			Store.User me = req.needUser();
			List<Map.Entry<String, Long>> collected = new ArrayList<>(store.shopCollects(me.uid).entrySet());
			collected.sort(Comparator.comparingLong(e -> -e.getValue()));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map.Entry<String, Long> e : req.page(collected, 10)) {
				JsonObject shop = InteractionEndpoints.shop(store, e.getKey());
				if (shop != null) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", e.getKey());
					item.put("name", shop.get("uname").getAsString());
					item.put("logo", shop.get("ulogo").getAsString());
					item.put("rank", shop.get("rank").getAsString());
					item.put("address", shop.get("address").getAsString());
					list.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// users by prestige, highest first (entity PrestigeRankEntity: "objectid" the user's uid)
		s.route("/android/refit/prestigeRank", req -> {
			List<Store.User> ranked = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u.name != null) {
					ranked.add(u);
				}
			}
			ranked.sort(Comparator.comparingInt(u -> -prestige(store, u.uid)));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User u : req.page(ranked, 10)) {
				Map<String, Object> counts = ContentEndpoints.friendItem(store, u, null);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", u.uid);
				item.put("objectid", u.uid);
				item.put("uname", u.name);
				item.put("ulogo", u.logo);
				item.put("utype", u.type);
				item.put("gender", u.gender);
				item.put("brand", InteractionEndpoints.brandName(store, u.models));
				item.put("prestige", "" + prestige(store, u.uid));
				item.put("share", counts.get("sharecount"));
				item.put("attention", counts.get("attention"));
				item.put("fans", counts.get("fanscount"));
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the followers of user "uid"; "attention" 1 where the caller follows them back (entity FansEntity)
		s.route("/android/person/myFans", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			if (u == null) {
				throw new Req.Fail("用户不存在");
			}
			Store.User me = req.user();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User fan : req.page(team(store, u, "1"), 10)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", fan.uid);
				item.put("uname", fan.name);
				item.put("ulogo", fan.logo);
				item.put("utype", fan.type);
				item.put("gender", fan.gender);
				item.put("brand", InteractionEndpoints.brandName(store, fan.models));
				item.put("prestige", "" + prestige(store, fan.uid));
				item.put("attention", me != null && me.follows.contains(fan.uid) ? 1 : 0);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// phone contacts ("users", numbers joined by commas) matched with users (entity
		// ContractEntity: isreg 1 for a user, isfriend 1 followed by the caller, 2 the caller)
		s.route("/android/refit/getAddress", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (String phone : req.need("users", "通讯录为空").split(",")) {
				Store.User u = store.userByPhone(phone.trim());
				boolean registered = u != null && u.name != null;
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("phone", phone.trim());
				item.put("isreg", registered ? 1 : 0);
				item.put("uid", registered ? u.uid : 0);
				item.put("isfriend", !registered ? 0 : u == me ? 2 : me.follows.contains(u.uid) ? 1 : 0);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the caller's remark "name" for user "id" (the app sends type "2")
		s.route("/android/refit/setRemark", req -> {
			Store.User me = req.needUser();
			Store.User u = other(store, req);
			store.remarks(me).put(u.uid, req.need("name", "请填写备注名"));
			return Req.ok();
		});

		// type "1" blocks the messages of user "id", "2" lets them through again
		s.route("/android/refit/shieldMessage", req -> {
			Store.User me = req.needUser();
			Store.User u = other(store, req);
			if ("2".equals(req.get("type"))) {
				store.shields(me).remove(u.uid);
			} else {
				store.shields(me).add(u.uid);
			}
			return Req.ok();
		});

		// a complaint about user "id": type 1 (sex), 2 (boring) or 3 (ad), "content" the reason
		s.route("/android/refit/complainFriend", req -> {
			Store.User me = req.needUser();
			String type = req.get("type", "");
			if (!type.matches("[123]")) {
				throw new Req.Fail("请选择投诉类型");
			}
			Store.User u = other(store, req);
			Map<String, String> complaint = new LinkedHashMap<>();
			complaint.put("uid", "" + me.uid);
			complaint.put("id", "" + u.uid);
			complaint.put("type", type);
			complaint.put("content", req.get("content", ""));
			store.addComplaint(complaint);
			return Req.ok();
		});

		// what the caller set about user "id": followed, remark (else the user's name), blocked
		// (entity ShieldMessage, one object under "list")
		s.route("/android/share/userSet", req -> {
			Store.User me = req.needUser();
			Store.User u = other(store, req);
			String remark = store.remarks(me).get(u.uid);
			Map<String, Object> set = new LinkedHashMap<>();
			set.put("isfriend", me.follows.contains(u.uid) ? "1" : "0");
			set.put("name", remark != null ? remark : u.name);
			set.put("shield", store.shields(me).contains(u.uid) ? "1" : "0");
			Map<String, Object> m = Req.ok();
			m.put("list", set);
			return m;
		});
	}

	/** The followers of u (type "1") or those who named u their referee (type "2"), newest first. */
	private static List<Store.User> team(Store store, Store.User u, String type) {
		if (!type.matches("[12]")) {
			throw new Req.Fail("类型错误");
		}
		List<Store.User> list = new ArrayList<>();
		for (Store.User other : store.users()) {
			if ("1".equals(type) ? other.follows.contains(u.uid) : other.referee == u.uid) {
				list.add(other);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** The user named by "id"; refuses the call when there is none. */
	private static Store.User other(Store store, Req req) {
		Store.User u = store.user(req.getInt("id", 0));
		if (u == null) {
			throw new Req.Fail("用户不存在");
		}
		return u;
	}

	/** The prestige of user (or shop) uid: the praises its posts got, the comments others left on them, and its followers. */
	static int prestige(Store store, int uid) {
		int prestige = 0;
		for (Store.Post p : store.posts()) {
			if (p.uid == uid) {
				prestige += p.praises.size();
				for (Map<String, Object> c : p.comments) {
					prestige += c.get("uid").equals(uid) ? 0 : 1;
				}
			}
		}
		for (Store.User other : store.users()) {
			prestige += other.follows.contains(uid) ? 1 : 0;
		}
		return prestige;
	}
}
