/*
 * Part of the stand-in for the app's backend server: account endpoints (verification codes,
 * register in three steps and a referee, login with token or a social account, logout, forgotten
 * password, bound social accounts, phone, profile edits) and the lists the register screens read
 * (cities, brands, users to pick a referee from).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AccountEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// type "1" register and "3" bind a phone want a new number, "2" (forgotten password) a known one
		s.route("/android/login/getCode", req -> {
			String phone = req.need("phone", "手机号不能为空！");
			String type = req.get("type", "1");
			Store.User known = store.userByPhone(phone);
			boolean registered = known != null && known.password != null;
			if ("2".equals(type) && !registered) {
				throw new Req.Fail("该手机号未注册");
			}
			if (!"2".equals(type) && registered) {
				throw new Req.Fail("该手机号已注册");
			}
			Map<String, Object> m = Req.ok();
			m.put("code", store.sendCode(type, phone));
			return m;
		});

		s.route("/android/login/registerFirst", req -> {
			String phone = req.need("phone", "手机号不能为空！");
			String cityId = req.need("id", "请选择一个城市");
			if (!store.useCode("1", phone, req.get("code"))) {
				throw new Req.Fail("验证码错误");
			}
			Store.User u = store.userByPhone(phone);
			if (u != null && u.password != null) {
				throw new Req.Fail("该手机号已注册");
			}
			if (u == null) {
				u = store.addUser(phone);
			}
			u.cityId = cityId;
			Map<String, Object> m = Req.ok();
			m.put("uid", u.uid);
			return m;
		});

		// the second step sets the password once; it answers the user with a token, as login does
		s.route("/android/login/registerSecond", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			String password = req.need("password", "密码不能为空！");
			if (u == null) {
				throw new Req.Fail("用户不存在");
			}
			if (u.password != null) {
				throw new Req.Fail("该手机号已注册");
			}
			u.password = hash(u, password);
			store.newToken(u);
			return userInfo(u);
		});

		// the third step names the account; the app sends no token yet, so only a user still
		// without a name may be named this way
		s.route("/android/login/registerThirdly", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			String name = req.need("name", "昵称不能为空！");
			if (u == null || u.password == null) {
				throw new Req.Fail("用户不存在");
			}
			if (u.name != null && req.user() != u) {
				throw new Req.Fail("请先登录");
			}
			if (nameTaken(store, u, name)) {
				throw new Req.Fail("该昵称已被使用");
			}
			u.name = name;
			u.models = req.get("models", "");
			return Req.ok();
		});

		s.route("/android/login/increaseTheReferee", req -> {
			Store.User u = req.needUser();
			Store.User referee = store.user(req.getInt("fid", 0));
			if (referee == null || referee == u) {
				throw new Req.Fail("推荐人不存在");
			}
			if (u.referee != 0) {
				throw new Req.Fail("已添加过推荐人");
			}
			u.referee = referee.uid;
			return Req.ok();
		});

		s.route("/android/login/doLogin", req -> {
			String phone = req.need("phone", "手机号不能为空！");
			String password = req.need("password", "密码不能为空！");
			Store.User u = store.userByPhone(phone);
			if (u == null || u.password == null || !u.password.equals(hash(u, password))) {
				throw new Req.Fail("手机号或密码错误");
			}
			store.newToken(u);
			return userInfo(u);
		});

		s.route("/android/login/logout", req -> {
			req.needUser().token = null;
			return Req.ok();
		});

		// a matched code lets the next passwordEdit of that uid go without a token
		s.route("/android/login/forgetPassword", req -> {
			String phone = req.need("phone", "手机号不能为空！");
			Store.User u = store.userByPhone(phone);
			if (u == null || u.password == null) {
				throw new Req.Fail("该手机号未注册");
			}
			if (!store.useCode("2", phone, req.get("code"))) {
				throw new Req.Fail("验证码错误");
			}
			u.resetAllowed = true;
			Map<String, Object> m = Req.ok();
			m.put("uid", u.uid);
			return m;
		});

		s.route("/android/login/passwordEdit", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			String password = req.need("newpass", "密码不能为空！");
			if (u == null || !(u.resetAllowed || req.user() == u)) {
				throw new Req.Fail("请先登录");
			}
			u.resetAllowed = false;
			u.password = hash(u, password);
			store.newToken(u);
			return userInfo(u);
		});

		// a social account (type "1" Weibo, "2" WeChat, "3" QQ zone; id, name, logo from the platform)
		// logs in its user; one not known yet becomes an account of its own, named and pictured
		// after the platform's profile, that can bind a phone later
		s.route("/android/login/loginThirdly", req -> {
			String type = socialType(req);
			String id = req.need("id", "授权失败");
			Store.User u = store.socialUser(type, id);
			if (u == null) {
				u = store.addUser(null);
				String name = req.get("name", "");
				u.name = name.isEmpty() || nameTaken(store, u, name) ? name + u.uid : name;
				u.logo = req.get("logo", null);
				store.bindSocial(u, type, id);
			}
			store.newToken(u);
			return userInfo(u);
		});

		// which social accounts the user has bound, 1 or 0 each (entity BingResult)
		s.route("/android/person/bingSocialcheck", req -> {
			Store.User u = req.needUser();
			Map<String, Object> m = Req.ok();
			for (int i = 0; i < SOCIALS.length; i++) {
				m.put(SOCIALS[i], store.social(u, "" + (i + 1)) != null ? 1 : 0);
			}
			return m;
		});

		s.route("/android/person/bingSocialAccount", req -> {
			Store.User u = req.needUser();
			String type = socialType(req);
			String id = req.need("id", "授权失败");
			Store.User owner = store.socialUser(type, id);
			if (owner != null && owner != u) {
				throw new Req.Fail("该账号已绑定其他用户");
			}
			store.bindSocial(u, type, id);
			return Req.ok();
		});

		// the last social account of a user who cannot log in by phone and password stays
		s.route("/android/person/bingSocialdel", req -> {
			Store.User u = req.needUser();
			String type = socialType(req);
			String id = store.social(u, type);
			if (id == null) {
				throw new Req.Fail("未绑定该账号");
			}
			store.unbindSocial(u, type);
			if ((u.phone == null || u.password == null) && !hasSocial(store, u)) {
				store.bindSocial(u, type, id);
				throw new Req.Fail("请先绑定手机号并设置密码");
			}
			return Req.ok();
		});

		// binds or changes the phone, once a code of type "3" went to the new number
		s.route("/android/person/phoneEdit", req -> {
			Store.User u = req.needUser();
			String phone = req.need("phone", "手机号不能为空！");
			Store.User other = store.userByPhone(phone);
			if (other != null && other != u) {
				throw new Req.Fail("该手机号已注册");
			}
			if (!store.useCode("3", phone, store.code("3", phone))) {
				throw new Req.Fail("请先获取验证码");
			}
			u.phone = phone;
			return Req.ok();
		});

		s.route("/android/person/nameEdit", req -> {
			Store.User u = req.needUser();
			String name = req.need("name", "昵称不能为空！");
			if (nameTaken(store, u, name)) {
				throw new Req.Fail("该昵称已被使用");
			}
			u.name = name;
			return Req.ok();
		});

		// gender as the app writes it: "0" man, "1" woman
		s.route("/android/person/sexEdit", req -> {
			Store.User u = req.needUser();
			String gender = req.need("gender", "请选择性别");
			if (!"0".equals(gender) && !"1".equals(gender)) {
				throw new Req.Fail("请选择性别");
			}
			u.gender = Integer.parseInt(gender);
			return Req.ok();
		});

		// the head picture: a file part "pic", with uid and token as text parts
		s.route("/android/person/headEdit", req -> {
			Store.User u = req.needUser();
			for (Req.Upload up : req.uploads) {
				if ("pic".equals(up.field) && up.bytes.length > 0) {
					u.logo = store.addFile(up.fileName, up.contentType, up.bytes);
					Map<String, Object> m = Req.ok();
					m.put("logo", u.logo);
					return m;
				}
			}
			throw new Req.Fail("请选择图片");
		});

		// completes the profile: nickname, city id and car ("subbrandId,..."; its brand is looked up)
		s.route("/android/person/setInfo", req -> {
			Store.User u = req.needUser();
			String name = req.need("nickname", "请输入昵称");
			String sub = req.need("car", "请选择关注品牌").split(",")[0];
			String brand = null;
			for (JsonElement e : store.seed("brands")) {
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("sublist")) {
					if (c.getAsJsonObject().get("id").getAsString().equals(sub)) {
						brand = e.getAsJsonObject().get("id").getAsString();
					}
				}
			}
			if (brand == null) {
				throw new Req.Fail("请选择关注品牌");
			}
			String city = req.get("city", "");
			if (store.seedItem("cities", city) == null) {
				throw new Req.Fail("请选择城市");
			}
			if (nameTaken(store, u, name)) {
				throw new Req.Fail("该昵称已被使用");
			}
			u.name = name;
			u.cityId = city;
			u.models = sub + "," + brand;
			return Req.ok();
		});

		// one field of the personal center: "sign" (the intro), "job", "company", "school",
		// "birthday", or "place" / "fromPlace" ("provinceId,cityId": the city lived in, the home town)
		s.route("/android/personCenter/update", req -> {
			Store.User u = req.needUser();
			String key = req.need("key", "参数错误");
			String value = req.get("value", "");
			if ("place".equals(key) || "fromPlace".equals(key)) {
				value = value.substring(value.lastIndexOf(',') + 1);
				if (store.seedItem("cities", value) == null) {
					throw new Req.Fail("城市不存在");
				}
			}
			if ("sign".equals(key)) {
				u.intro = value;
			} else if ("place".equals(key)) {
				u.cityId = value;
			} else if (Arrays.asList("job", "company", "school", "birthday", "fromPlace").contains(key)) {
				store.profile(u).put(key, value);
			} else {
				throw new Req.Fail("参数错误");
			}
			return Req.ok();
		});

		// a profile (entity UserEntity: {"data": UserDataEntity})
		s.route("/android/personCenter/get_info", req -> {
			Store.User me = req.user();
			Store.User u = store.user(req.getInt("uid", me != null ? me.uid : 0));
			if (u == null || u.password == null && !hasSocial(store, u)) {
				throw new Req.Fail("用户不存在");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("type", "" + u.type);
			d.put("name", u.name);
			d.put("gender", "" + u.gender);
			// the app asks for its own profile with isMine "true" and a uid, which keeps its
			// interceptor from adding the token; it reads phoneNum to know a phone is bound
			if (u == me || "true".equals(req.get("isMine"))) {
				d.put("phoneNum", u.phone);
				OwnEndpoints.saleFields(store, u, d);
			}
			d.put("appAccount", u.name);
			d.put("sign", u.intro);
			d.put("avatar", u.logo);
			d.put("avatarSouce", u.logo);
			d.put("cityId", u.cityId);
			JsonObject city = store.seedItem("cities", u.cityId);
			d.put("place", city != null ? city.get("name").getAsString() : "");
			String[] car = (u.models == null ? "" : u.models).split(",");
			if (car.length == 2) {
				d.put("subbrand_id", car[0]);
				d.put("brand_id", car[1]);
				JsonObject brand = store.seedItem("brands", car[1]);
				if (brand != null) {
					d.put("attentionBrand", brand.get("name").getAsString());
					d.put("myBrand", brand.get("name").getAsString());
					for (JsonElement e : brand.getAsJsonArray("sublist")) {
						if (e.getAsJsonObject().get("id").getAsString().equals(car[0])) {
							d.put("attentionSubBrand", e.getAsJsonObject().get("name").getAsString());
						}
					}
				}
			}
			List<String> followed = new ArrayList<>();
			for (String id : store.followedBrands(u)) {
				followed.add(SearchEndpoints.brandName(store, id));
			}
			if (!followed.isEmpty()) {
				d.put("attentionBrand", String.join(" ", followed));
			}
			Map<String, String> profile = store.profile(u);
			for (String key : new String[] { "job", "company", "school", "birthday" }) {
				d.put(key, profile.get(key));
			}
			JsonObject home = store.seedItem("cities", profile.get("fromPlace"));
			d.put("fromPlace", home != null ? home.get("name").getAsString() : null);
			d.put("introducer", u.referee != 0 ? "" + u.referee : "");
			d.put("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.createtime * 1000)));
			int fans = 0;
			for (Store.User other : store.users()) {
				if (other.follows.contains(u.uid)) {
					fans++;
				}
			}
			d.put("attentionCount", "" + u.follows.size());
			d.put("fansCount", "" + fans);
			// the viewer comes as "myuid" where the app's uid keeps the token away
			Store.User viewer = me != null ? me : store.user(req.getInt("myuid", 0));
			d.put("isFriend", viewer != null && viewer.follows.contains(u.uid) ? "1" : "0");
			d.put("shop", "0");
			Map<String, Object> m = Req.ok();
			m.put("data", d);
			return m;
		});

		// the brand and city a user follows (entity PerferarrEntity): the user's own series (type
		// "0"), then the brands and series followed (type "1", a series by its id); whose trends
		// they follow ("type") and their circles of interest
		s.route("/android/refit/read_cityORbrand", req -> {
			Store.User u = req.needUser();
			List<Map<String, String>> brands = new ArrayList<>();
			String[] car = (u.models == null ? "" : u.models).split(",");
			JsonObject brand = car.length == 2 ? store.seedItem("brands", car[1]) : null;
			if (brand != null) {
				Map<String, String> b = new LinkedHashMap<>();
				b.put("id", car[0]);
				b.put("name", brand.get("name").getAsString());
				b.put("type", "0");
				brands.add(b);
			}
			for (String id : store.followedBrands(u)) {
				if (brand != null && id.equals("c" + car[0])) {
					continue; // the user's own series, listed above
				}
				Map<String, String> b = new LinkedHashMap<>();
				b.put("id", id.startsWith("c") ? id.substring(1) : id);
				b.put("name", SearchEndpoints.brandName(store, id));
				b.put("type", "1");
				brands.add(b);
			}
			List<Map<String, String>> cities = new ArrayList<>();
			JsonObject city = store.seedItem("cities", u.cityId);
			if (city != null) {
				Map<String, String> c = new LinkedHashMap<>();
				c.put("cid", u.cityId);
				c.put("cname", city.get("name").getAsString());
				cities.add(c);
			}
			Map<String, Object> m = Req.ok();
			m.put("brandList", brands);
			m.put("type", store.followType(u));
			m.put("hotspotList", IdentityEndpoints.hotspotList(store, u));
			m.put("list", cities);
			return m;
		});

		// users to pick a referee from, by name; gender "0" men, "1" women, else all (entity RefreeUserInfo)
		s.route("/android/person/searchUser", req -> {
			Store.User me = req.user();
			String name = req.get("name", "");
			String gender = req.get("gender", "2");
			List<Map<String, Object>> found = new ArrayList<>();
			for (Store.User u : store.users()) {
				if (u == me || u.name == null || !u.name.contains(name)
						|| "0".equals(gender) && u.gender != 0 || "1".equals(gender) && u.gender != 1) {
					continue;
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", "" + u.uid);
				item.put("uname", u.name);
				item.put("ulogo", u.logo);
				item.put("utype", u.type);
				item.put("gender", u.gender);
				found.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("list", req.page(found, 10));
			return m;
		});

		// cities: {"city": the named or nearest city, "hotcity": [...], "list": {"a": [...], ...}}
		s.route("/android/login/getCity", req -> cities(store, req, false));
		s.route("/android/login/getOversCity", req -> cities(store, req, true));

		// brands by first letter: {"list": {"A": [{"id", "name", "logo", "sublist": [{"id", "name"}]}]}};
		// the series also as "Models", where the brand and model picker reads them
		BackendServer.Handler brands = req -> {
			Map<String, Object> m = Req.ok();
			Map<String, List<JsonObject>> byLetter = new TreeMap<>();
			for (JsonElement e : store.seed("brands")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				b.add("Models", b.get("sublist"));
				String letter = b.has("letter") ? b.get("letter").getAsString() : "#";
				byLetter.computeIfAbsent(letter, k -> new ArrayList<>()).add(b);
			}
			m.put("list", byLetter);
			return m;
		};
		s.route("/android/login/getAssocBrand", brands);
		s.route("/android/login/getBrand", brands);
		s.route("/android/login/getAllBrandModes", brands);
	}

	/** The keys of entity BingResult, for social types "1", "2" and "3". */
	private static final String[] SOCIALS = { "weibo", "weixin", "qq" };

	private static String socialType(Req req) {
		String type = req.need("type", "请选择社交账号");
		if (!Arrays.asList("1", "2", "3").contains(type)) {
			throw new Req.Fail("请选择社交账号");
		}
		return type;
	}

	private static boolean hasSocial(Store store, Store.User u) {
		for (int i = 1; i <= SOCIALS.length; i++) {
			if (store.social(u, "" + i) != null) {
				return true;
			}
		}
		return false;
	}

	/** True when another user goes by that name. */
	private static boolean nameTaken(Store store, Store.User u, String name) {
		for (Store.User other : store.users()) {
			if (other != u && name.equals(other.name)) {
				return true;
			}
		}
		return false;
	}

	/** The fields of entity UserInfo. "password" is the chat account's password, not the login's. */
	static Map<String, Object> userInfo(Store.User u) {
		Map<String, Object> m = Req.ok();
		m.put("uid", u.uid);
		m.put("token", u.token);
		m.put("type", u.type);
		m.put("gender", u.gender);
		m.put("name", u.name);
		m.put("logo", u.logo);
		m.put("password", u.chatPassword);
		return m;
	}

	private static Map<String, Object> cities(Store store, Req req, boolean overseas) {
		Map<String, Object> m = Req.ok();
		JsonArray hot = new JsonArray();
		Map<String, JsonArray> list = new TreeMap<>();
		String named = req.get("name", "");
		String here = "";
		double best = Double.MAX_VALUE;
		double lon = parse(req.get("lon")), lat = parse(req.get("lat"));
		for (JsonElement e : store.seed("cities")) {
			JsonObject c = e.getAsJsonObject();
			if (bool(c, "overseas") != overseas) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", c.get("id").getAsString());
			item.addProperty("name", c.get("name").getAsString());
			if (bool(c, "hot")) {
				hot.add(item);
			}
			list.computeIfAbsent(c.get("letter").getAsString().toLowerCase(), k -> new JsonArray()).add(item);
			if (!named.isEmpty()) {
				if (c.get("name").getAsString().startsWith(named)) {
					here = c.get("name").getAsString();
				}
			} else if (!Double.isNaN(lon) && !Double.isNaN(lat) && c.has("lon") && c.has("lat")) {
				double d = Math.hypot(c.get("lon").getAsDouble() - lon, c.get("lat").getAsDouble() - lat);
				if (d < best) {
					best = d;
					here = c.get("name").getAsString();
				}
			}
		}
		m.put("city", here);
		m.put("hotcity", hot);
		m.put("list", list);
		return m;
	}

	private static boolean bool(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	private static double parse(String s) {
		try {
			return s == null ? Double.NaN : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	public static String hash(Store.User u, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((u.uid + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
