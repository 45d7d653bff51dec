/*
 * Part of the stand-in for the app's backend server: what the five tabs load beyond the shared
 * lists: news channels and news, the circles a user follows, the dynamic messages (comments and
 * praises of the user's posts, new fans) with their read marks, and the badges a user has cleared.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeedEndpoints {

	/** The badges the app clears: the message rows, the discover entries and the team row. */
	static final List<String> BADGES = Arrays.asList("at", "comment", "praise", "secretary", "fans", "video", "news",
			"goods", "introducer");

	static void register(BackendServer s) {
		final Store store = s.store;

		// the user has seen the badge of "type"
		s.route("/android/Notification/updateBadge", req -> {
			Store.User me = req.needUser();
			String type = req.get("type", "");
			if (!BADGES.contains(type)) {
				throw new Req.Fail("参数错误");
			}
			store.badgesCleared(me).put(type, System.currentTimeMillis() / 1000);
			return Req.ok();
		});

		// the news channels (seed "newsTopics", entity NewsTitleEntity: id, name)
		s.route("/android/info/getTopic", req -> {
			Map<String, Object> m = Req.ok();
			m.put("data", store.seed("newsTopics"));
			return m;
		});

		// the news of channel "tid", those after news "nid" when given (entity NewsEntiy)
		s.route("/android/info/getList", req -> {
			String tid = req.need("tid", "频道不存在");
			if (store.seedItem("newsTopics", tid) == null) {
				throw new Req.Fail("频道不存在");
			}
			String nid = req.get("nid", "");
			List<Map<String, Object>> data = new ArrayList<>();
			boolean after = nid.isEmpty();
			for (JsonElement e : store.seed("news")) {
				JsonObject n = e.getAsJsonObject();
				if (after && tid.equals(n.get("tid").getAsString()) && data.size() < req.pageSize(10)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", n.get("id").getAsString());
					item.put("title", n.get("title").getAsString());
					item.put("img", n.get("pic").getAsString());
					item.put("url", n.get("url").getAsString());
					item.put("commentCount", "0");
					item.put("supportCount", "0");
					data.add(item);
				}
				after |= n.get("id").getAsString().equals(nid);
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// the circles the user follows (entity AttentionEntity): the city ("4"), the own series
		// ("2"), the brands ("1") and series followed, and the hot circles ("3") saved
		s.route("/android/refit/getCircle", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			JsonObject city = store.seedItem("cities", me.cityId);
			if (city != null) {
				list.add(circle(me.cityId, "4", city.get("name").getAsString()));
			}
			List<String> followed = new ArrayList<>();
			String[] car = (me.models == null ? "" : me.models).split(",");
			if (car.length == 2) {
				followed.add("c" + car[0]);
			}
			for (String id : store.followedBrands(me)) {
				if (!followed.contains(id)) {
					followed.add(id);
				}
			}
			for (String id : followed) {
				list.add(circle(id.replace("c", ""), id.startsWith("c") ? "2" : "1", SearchEndpoints.brandName(store, id)));
			}
			for (Map<String, String> c : IdentityEndpoints.hotspotList(store, me)) {
				list.add(circle(c.get("id"), c.get("type"), c.get("name")));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the user's messages, newest first (entity MessageInfo), status 1 once opened
		s.route("/android/refit/dynamicList", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = messages(store, me);
			for (Map<String, Object> item : list) {
				item.put("status", store.seenMessages(me).contains(item.get("did")) ? 1 : 0);
				item.remove("at");
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the user opens message "id" (its did)
		s.route("/android/refit/removeViewStatus", req -> {
			Store.User me = req.needUser();
			String did = req.need("id", "消息不存在");
			for (Map<String, Object> item : messages(store, me)) {
				if (did.equals(item.get("did"))) {
					store.seenMessages(me).add(did);
					return Req.ok();
				}
			}
			throw new Req.Fail("消息不存在");
		});
	}

	private static Map<String, Object> circle(String id, String type, String name) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("type", type);
		m.put("name", name);
		return m;
	}

	/**
	 * The messages to user me, newest first: comments of others on me's posts (type 1), praises of
	 * them (type 2), users following me (type 5). Each has a "did" of its own and its time in "at".
	 */
	private static List<Map<String, Object>> messages(Store store, Store.User me) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store.Post p : store.posts()) {
			if (p.uid != me.uid) {
				continue;
			}
			for (Map<String, Object> c : p.comments) {
				int uid = ((Number) c.get("uid")).intValue();
				if (uid != me.uid) {
					list.add(message(store, "c" + c.get("id"), 1, uid, p, "" + c.get("content"),
							((Number) c.get("createtime")).longValue()));
				}
			}
			for (int uid : p.praises) {
				if (uid != me.uid) {
					list.add(message(store, "p" + p.id + "-" + uid, 2, uid, p, "赞了你", p.createtime));
				}
			}
		}
		for (Store.User u : store.users()) {
			if (u.follows.contains(me.uid)) {
				list.add(message(store, "f" + u.uid, 5, u.uid, null, "关注了你", 0));
			}
		}
		list.sort(Comparator.comparingLong(m -> -(Long) m.get("at")));
		return list;
	}

	private static Map<String, Object> message(Store store, String did, int type, int uid, Store.Post p, String content,
			long at) {
		Store.User from = store.user(uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("did", did);
		m.put("type", type);
		m.put("id", p != null ? "" + p.id : "" + uid);
		m.put("casetype", p != null ? p.type : "");
		m.put("content", content);
		m.put("middleContent", p != null ? (p.field("content").isEmpty() ? p.field("name") : p.field("content")) : "");
		m.put("uid", uid);
		m.put("uname", from != null ? from.name : "");
		m.put("ulogo", from != null ? from.logo : null);
		m.put("utype", from != null ? from.type : 0);
		m.put("prestige", 0);
		m.put("time", at > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(at * 1000)) : "");
		m.put("at", at);
		return m;
	}
}
