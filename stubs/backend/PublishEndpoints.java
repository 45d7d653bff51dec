/*
 * Part of the stand-in for the app's backend server: publishing (photos and model shots, cases,
 * gatherings, used and new parts, each with the ids of pictures uploaded before through
 * case/caseUpload), topics, and the lists the publish screen and its pickers read (friends, nearby
 * models, contact details, own cases, products).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PublishEndpoints {

	/** Parameters every call carries; a post keeps the others under the names the app sent. */
	private static final List<String> COMMON = Arrays.asList("uid", "token", "phoneType", "version", "pictures");

	static void register(BackendServer s) {
		final Store store = s.store;

		// photo ("type" "1" model shot, "2" snapshot): pictures, address, at, topic, type, name, carmodel
		s.route("/android/case/creationModel", req -> publish(store, req, "1".equals(req.get("type")) ? "1" : "2"));
		// case: pictures, address, at, topic, user (shop), models, type (categories), name, refitList, state, modifyPPs
		s.route("/android/case/creationCase", req -> publish(store, req, "6"));
		// gathering: pictures, address, at, topic, name, tel, linkman, active_stopdate
		s.route("/android/case/creationActivity", req -> publish(store, req, "5"));
		// used ("7") or new ("8") part, as partstype says: price, pu_price, tel, delyaddress, yxtime, ...
		s.route("/android/case/pushishparts", req -> publish(store, req, "8".equals(req.get("partstype")) ? "8" : "7"));

		// topics whose name holds "name" (all when empty), the operator's first (entity TopListInfo)
		s.route("/android/case/topicList", req -> {
			String name = req.get("name", "");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject t : store.topics()) {
				if (t.get("name").getAsString().contains(name)) {
					list.add(t);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// a new topic by "name" (up to ten characters); a name already there answers its id (entity TopInfo)
		s.route("/android/case/creationTopic", req -> {
			req.needUser();
			String name = req.need("name", "话题不能为空");
			if (name.length() > 10) {
				throw new Req.Fail("话题不能超过十个字");
			}
			int id = 0;
			for (JsonObject t : store.topics()) {
				id = Math.max(id, t.get("id").getAsInt());
				if (name.equals(t.get("name").getAsString())) {
					Map<String, Object> m = Req.ok();
					m.put("id", t.get("id").getAsInt());
					return m;
				}
			}
			JsonObject topic = new JsonObject();
			topic.addProperty("id", id + 1);
			topic.addProperty("name", name);
			store.addTopic(topic);
			Map<String, Object> m = Req.ok();
			m.put("id", id + 1);
			return m;
		});

		// models (users of type 1) nearest first, by the centre of their city; gender "1" men, "2"
		// women, else all (entity ModelUserInfo)
		s.route("/android/find/nearbyModel", req -> {
			Store.User me = req.user();
			double lon = ContentEndpoints.num(req.get("lon")), lat = ContentEndpoints.num(req.get("lat"));
			String gender = req.get("gender", "0");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u.type != 1 || "1".equals(gender) && u.gender != 0 || "2".equals(gender) && u.gender != 1) {
					continue;
				}
				JsonObject city = store.seedItem("cities", u.cityId);
				double km = city == null || Double.isNaN(lon) || Double.isNaN(lat) ? Double.NaN
						: ContentEndpoints.km(lon, lat, city.get("lon").getAsDouble(), city.get("lat").getAsDouble());
				Map<String, Object> item = userItem(store, u);
				item.put("uname", item.remove("name"));
				item.put("ulogo", item.remove("logo"));
				item.put("utype", item.remove("type"));
				item.put("gender", u.gender);
				item.put("prestigevalue", item.remove("prestige"));
				item.put("sharecount", item.remove("share"));
				item.put("distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
				item.put("isfriend", me != null && me.follows.contains(u.uid) ? 1 : 0);
				item.put("km", Double.isNaN(km) ? Double.MAX_VALUE : km);
				list.add(item);
			}
			ContentEndpoints.nearestFirst(list);
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// the users "uid" follows, paged by 10 (entity FriendsEntity)
		s.route("/android/refit/friendList", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			if (u == null) {
				throw new Req.Fail("请先登录");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (int uid : u.follows) {
				Store.User friend = store.user(uid);
				if (friend != null) {
					list.add(userItem(store, friend));
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(list, 10));
			return m;
		});

		// phone and delivery address ("region|||detail") of the caller's last part post, else the
		// account's phone (entity PeopleMessageEntity)
		s.route("/android/person/getContact", req -> {
			Store.User me = req.needUser();
			Store.Post last = lastPost(store, me, "7", "8");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("tel", last != null && !last.field("tel").isEmpty() ? last.field("tel") : me.phone);
			item.put("delyaddress", last != null ? last.field("delyaddress") : "");
			Map<String, Object> m = Req.ok();
			m.put("list", Arrays.asList(item));
			return m;
		});

		// contact person and phone of the caller's last gathering, else the account's name and phone
		// (entity AcvityPeopleEntity)
		s.route("/android/person/getMyinfo", req -> {
			Store.User me = req.needUser();
			Store.Post last = lastPost(store, me, "5");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("linkman", last != null && !last.field("linkman").isEmpty() ? last.field("linkman") : me.name);
			item.put("tel", last != null && !last.field("tel").isEmpty() ? last.field("tel") : me.phone);
			Map<String, Object> m = Req.ok();
			m.put("list", Arrays.asList(item));
			return m;
		});

		// the caller's posts to show on a verification: "type" "2" (photographer) photos, else cases
		// (entity SelectCaseInfo)
		s.route("/android/auth/get_extend_info", req -> {
			Store.User me = req.needUser();
			List<String> types = "2".equals(req.get("type")) ? Arrays.asList("1", "2") : Arrays.asList("6");
			List<Map<String, Object>> data = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (p.uid == me.uid && types.contains(p.type)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", "" + p.id);
					item.put("name", p.field("name"));
					item.put("pics", ContentEndpoints.postItem(store, p, me).get("picture"));
					data.add(item);
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// new parts (share type "8") whose delivery region starts with "city" (all when empty), by
		// "keyword", newest first; answers as FullSearch does: {"group": [{"products": {"list", "total"}}]}
		s.route("/android/share/localProductList", req -> {
			Store.User me = req.user();
			String city = req.get("city", "");
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : products(store, 0, req.get("keyword", ""))) {
				if (p.field("delyaddress").startsWith(city)) {
					found.add(p);
				}
			}
			Map<String, Object> part = new LinkedHashMap<>();
			part.put("list", items(store, req.page(found, 10), me));
			part.put("total", found.size());
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("products", part);
			Map<String, Object> m = Req.ok();
			m.put("group", Arrays.asList(group));
			return m;
		});

		// the new parts of "uid" (else of the author of case "id"), by "keyword", paged by
		// "pagesize" (entity ProductsModelEntity)
		s.route("/android/share/otherProductList", req -> {
			Store.User me = req.user();
			Store.Post of = store.post(req.getInt("id", 0));
			int uid = req.getInt("uid", of != null ? of.uid : 0);
			if (store.user(uid) == null) {
				throw new Req.Fail("用户不存在");
			}
			List<Store.Post> found = products(store, uid, req.get("keyword", ""));
			Map<String, Object> m = Req.ok();
			m.put("list", items(store, req.page(found, 20), me));
			m.put("total", found.size());
			return m;
		});

		// the caller's own new parts, to link to a case (entity AboutProductInfo: id, name, type
		// [{name}], picture, models [{id, name, sid, sname}])
		s.route("/android/share/shopProductCaseList", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : products(store, me.uid, "")) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", "" + p.id);
				item.put("name", p.field("name"));
				List<Map<String, String>> types = new ArrayList<>();
				for (String id : p.field("type").split(",")) {
					JsonObject t = store.seedItem("partTypes", id);
					if (t != null) {
						types.add(named(t.get("name").getAsString()));
					}
				}
				item.put("type", types);
				item.put("picture", ContentEndpoints.postItem(store, p, me).get("picture"));
				List<Map<String, String>> models = new ArrayList<>();
				for (JsonElement e : store.seed("brands")) {
					for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sublist")) {
						if (sub.getAsJsonObject().get("id").getAsString().equals(p.field("models"))) {
							Map<String, String> model = named(e.getAsJsonObject().get("name").getAsString());
							model.put("id", e.getAsJsonObject().get("id").getAsString());
							model.put("sid", p.field("models"));
							model.put("sname", sub.getAsJsonObject().get("name").getAsString());
							models.add(model);
						}
					}
				}
				item.put("models", models);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});
	}

	/** Stores a post of the caller with the pictures it uploaded before; refuses one with no title or picture. */
	private static Map<String, Object> publish(Store store, Req req, String type) {
		Store.User me = req.needUser();
		req.need("name", "标题不能为空");
		List<Integer> pictures = new ArrayList<>();
		for (String id : req.get("pictures", "").split(",")) {
			Store.Picture pic = id.trim().isEmpty() ? null : store.picture(Integer.parseInt(id.trim()));
			if (pic == null || pic.uid != me.uid) {
				throw new Req.Fail("请至少选择一张图片");
			}
			pictures.add(pic.id);
		}
		Store.Post p = store.addPost(me.uid, type);
		for (Map.Entry<String, String> e : req.form.entrySet()) {
			if (!COMMON.contains(e.getKey())) {
				p.fields.put(e.getKey(), e.getValue());
			}
		}
		p.pictures.addAll(pictures);
		Map<String, Object> m = Req.ok();
		m.put("id", p.id);
		return m;
	}

	/** A user as the friend lists show one (entity FriendsEntity.ListEntity). */
	private static Map<String, Object> userItem(Store store, Store.User u) {
		int fans = 0, shares = 0;
		for (Store.User other : store.users()) {
			fans += other.follows.contains(u.uid) ? 1 : 0;
		}
		for (Store.Post p : store.posts()) {
			shares += p.uid == u.uid ? 1 : 0;
		}
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("uid", u.uid);
		item.put("name", u.name);
		item.put("logo", u.logo);
		item.put("type", u.type);
		item.put("prestige", "" + FriendEndpoints.prestige(store, u.uid));
		item.put("share", "" + shares);
		item.put("attention", "" + u.follows.size());
		item.put("fans", "" + fans);
		return item;
	}

	/** The newest post of the user among the given share types, or null. */
	private static Store.Post lastPost(Store store, Store.User u, String... types) {
		for (Store.Post p : store.posts()) {
			if (p.uid == u.uid && Arrays.asList(types).contains(p.type)) {
				return p;
			}
		}
		return null;
	}

	/** New parts (share type "8"), of uid when not 0, whose title or text holds keyword; newest first. */
	private static List<Store.Post> products(Store store, int uid, String keyword) {
		List<Store.Post> found = new ArrayList<>();
		for (Store.Post p : store.posts()) {
			if ("8".equals(p.type) && (uid == 0 || p.uid == uid)
					&& (p.field("name").contains(keyword) || p.field("content").contains(keyword))) {
				found.add(p);
			}
		}
		return found;
	}

	private static List<Map<String, Object>> items(Store store, List<Store.Post> posts, Store.User viewer) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store.Post p : posts) {
			list.add(ContentEndpoints.postItem(store, p, viewer));
		}
		return list;
	}

	private static Map<String, String> named(String name) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("name", name);
		return m;
	}
}
