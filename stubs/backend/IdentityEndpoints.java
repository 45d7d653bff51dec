/*
 * Part of the stand-in for the app's backend server: the verification forms (model, photographer,
 * car owner, modified-car owner, shop) with their pictures, and the user's interests (whose trends
 * to follow, the circles of interest, unfollowing a brand).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IdentityEndpoints {

	/** The fields every personal form needs, with the message a missing one gets. */
	private static final String[][] PERSON = {{"name", "请输入姓名"}, {"birthday", "请选择生日"},
			{"fromPlace", "请选择籍贯"}, {"place", "请选择常驻地"}, {"email", "请输入邮箱"},
			{"mobile", "请输入您的手机号码"}, {"school", "请输入毕业学校"}, {"apptype", "请至少绑定一个社交账号"}};

	/** The further fields of each kind: "1" model, "2" photographer, "4" car owner, "5" modified-car owner. */
	private static final Map<String, String[][]> KINDS = new LinkedHashMap<>();

	static {
		KINDS.put("1", new String[][] {{"company", "请输入经纪公司"}, {"length", "请选择身高"}, {"weight", "请选择体重"},
				{"xiema", "请选择鞋码"}, {"pic", "请选择两张您的作品"}});
		KINDS.put("2", new String[][] {{"device", "请输入摄影器材"}, {"style", "请输入可拍摄类型"},
				{"company", "请输入工作单位"}, {"show", "请选择您的作品"}});
		KINDS.put("4", new String[][] {{"job", "请输入职业"}, {"carType", "请选择车型"}, {"company", "请输入工作单位"},
				{"pic", "请选择两张您的爱车图片"}});
		KINDS.put("5", new String[][] {{"job", "请输入职业"}, {"carType", "请选择车型"}, {"company", "请输入工作单位"},
				{"show", "请选择您的改装案例"}});
	}

	/** The fields of a shop's form, in the order the app checks them. */
	private static final String[][] SHOP = {{"shenfen", "请选择身份"}, {"company_name", "请输入公司名称"},
			{"name", "请输入店铺名"}, {"city", "请选择区域"}, {"locationAddress", "请选择定位坐标，方便客户导航"},
			{"lat", "请选择定位坐标，方便客户导航"}, {"lng", "请选择定位坐标，方便客户导航"}, {"address", "请输入详细地址"},
			{"modifytypes", "请选择改装类型"}, {"appPopleJob", "请选择您的职位"}, {"agentBrand", "请选择您代理的品牌"},
			{"products", "请选择您销售的品牌和产品"}, {"changeStyle", "请选择您的主改车系"}, {"man", "请输入联系人"},
			{"phone", "请输入手机号"}, {"license", "请上传营业执照"}, {"doorPhoto", "请上传门头实拍照片"},
			{"shoplogo", "请上传店铺LOGO照片"}};

	static void register(BackendServer s) {
		final Store store = s.store;

		// a picture of a personal form (any file part, with "uid" and the form's "type"; like
		// case/caseUpload the upload client sends no token); answers the name the form sends in "pic"
		s.route("/android/auth/upload_auth", req -> {
			Store.User u = store.user(req.getInt("uid", 0));
			if (u == null) {
				throw new Req.Fail("请先登录");
			}
			if (!KINDS.containsKey(req.get("type", ""))) {
				throw new Req.Fail("认证类型不存在");
			}
			Map<String, Object> m = Req.ok();
			m.put("imgName", fileName(upload(store, req)));
			return m;
		});

		// a new personal form of kind "type"; one a kind, changed later with update_auth
		s.route("/android/auth/commit_auth", req -> {
			Store.User u = req.needUser();
			String type = req.get("type", "");
			checkPerson(store, req, type);
			if (store.auth(u, type) != null) {
				throw new Req.Fail("认证资料已提交，请勿重复提交");
			}
			store.addAuth(u, type).fields.putAll(req.form);
			return Req.ok();
		});

		// the caller's form of kind "type", replaced by the fields sent
		s.route("/android/auth/update_auth", req -> {
			Store.User u = req.needUser();
			String type = req.get("type", "");
			checkPerson(store, req, type);
			Store.Auth auth = store.auth(u, type);
			if (auth == null) {
				throw new Req.Fail("认证资料不存在");
			}
			auth.fields.clear();
			auth.fields.putAll(req.form);
			return Req.ok();
		});

		// the caller's form of kind "type" (entity CarAuthEntity), with the names of its places and car
		s.route("/android/auth/get_auth", req -> {
			Store.User u = req.needUser();
			Store.Auth auth = store.auth(u, req.get("type", ""));
			if (auth == null) {
				throw new Req.Fail("还没有提交认证资料");
			}
			Map<String, Object> data = new LinkedHashMap<>(auth.fields);
			data.put("gender", ContentEndpoints.num(auth.fields.get("gender")) == 1 ? 1 : 0);
			data.put("fromPlaceTitle", regionTitle(store, auth.fields.get("fromPlace")));
			data.put("placeTitle", regionTitle(store, auth.fields.get("place")));
			if (auth.fields.containsKey("carType")) {
				data.put("brandTitle", SearchEndpoints.brandName(store, "c" + auth.fields.get("carType")));
			}
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// a picture of the shop form (file part "license", "doorPhoto" or "shoplogo", with "uid"
		// and "token"); answers its URL
		s.route("/android/shop/shopUploads", req -> {
			req.needUser();
			Map<String, Object> m = Req.ok();
			m.put("url", upload(store, req));
			return m;
		});

		// the caller's shop form; one a user, changed later with upshopauthDetails
		s.route("/android/shop/subShopAuth", req -> {
			Store.User u = req.needUser();
			checkShop(store, req);
			if (store.auth(u, "shop") != null) {
				throw new Req.Fail("店铺认证资料已提交，请勿重复提交");
			}
			store.addAuth(u, "shop").fields.putAll(req.form);
			return Req.ok();
		});

		// the caller's shop form "id", replaced by the fields sent
		s.route("/android/shop/upshopauthDetails", req -> {
			Store.User u = req.needUser();
			Store.Auth auth = store.auth(u, "shop");
			if (auth == null || !req.get("id", "").equals("" + auth.id)) {
				throw new Req.Fail("认证资料不存在");
			}
			checkShop(store, req);
			auth.fields.clear();
			auth.fields.putAll(req.form);
			auth.fields.remove("id");
			return Req.ok();
		});

		// the caller's shop form (entity ShopAuthEntity): "city" the region's name, "cityid" its ids
		s.route("/android/shop/shopauthDetails", req -> {
			Store.User u = req.needUser();
			Store.Auth auth = store.auth(u, "shop");
			if (auth == null) {
				throw new Req.Fail("还没有提交店铺认证资料");
			}
			Map<String, Object> item = new LinkedHashMap<>(auth.fields);
			item.put("id", "" + auth.id);
			item.put("city", regionTitle(store, auth.fields.get("city")));
			item.put("cityid", auth.fields.get("city"));
			List<Object> list = new ArrayList<>();
			list.add(item);
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// whose trends the caller follows: "type" "1" friends only, "2" all; read back by refit/read_cityORbrand
		s.route("/android/refit/perferset", req -> {
			Store.User u = req.needUser();
			String type = req.get("type", "");
			if (!type.equals("1") && !type.equals("2")) {
				throw new Req.Fail("关注类型不存在");
			}
			store.setFollowType(u, type);
			return Req.ok();
		});

		// the operator's circles of kind "type" (all when absent), entity HotsportEntity
		s.route("/android/Circle/getCircle", req -> {
			String type = req.get("type", "");
			List<Map<String, String>> list = new ArrayList<>();
			for (JsonElement e : store.seed("circles")) {
				JsonObject c = e.getAsJsonObject();
				if (type.isEmpty() || type.equals(c.get("type").getAsString())) {
					list.add(circle(c));
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});

		// the circles the caller is interested in, replaced by "hotspot" (comma separated ids);
		// answers them, and refit/read_cityORbrand lists them
		s.route("/android/Person/saveHotspot", req -> {
			Store.User u = req.needUser();
			List<String> ids = new ArrayList<>();
			for (String id : req.need("hotspot", "您还没有选择您感兴趣的圈子").split(",")) {
				if (store.seedItem("circles", id.trim()) == null) {
					throw new Req.Fail("圈子不存在");
				}
				if (!ids.contains(id.trim())) {
					ids.add(id.trim());
				}
			}
			store.hotspots(u).clear();
			store.hotspots(u).addAll(ids);
			Map<String, Object> m = Req.ok();
			m.put("list", hotspotList(store, u));
			return m;
		});

		// unfollows brand "id": a followed brand id or "c" + series id, or a series id as the
		// followed list shows it
		s.route("/android/person/deleteBrand", req -> {
			Store.User u = req.needUser();
			String id = req.need("id", "品牌不存在");
			List<String> followed = store.followedBrands(u);
			if (!followed.remove(id) && !followed.remove("c" + id)) {
				throw new Req.Fail("未关注该品牌");
			}
			return Req.ok();
		});
	}

	/** The circles the user is interested in (entity BrandEntity: id, name). */
	static List<Map<String, String>> hotspotList(Store store, Store.User u) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : store.hotspots(u)) {
			JsonObject c = store.seedItem("circles", id);
			if (c != null) {
				list.add(circle(c));
			}
		}
		return list;
	}

	private static Map<String, String> circle(JsonObject c) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", c.get("id").getAsString());
		m.put("type", c.get("type").getAsString());
		m.put("name", c.get("name").getAsString());
		return m;
	}

	/** Refuses a personal form of kind type that lacks a field, or names an unknown place, car, picture or post. */
	private static void checkPerson(Store store, Req req, String type) {
		String[][] kind = KINDS.get(type);
		if (kind == null) {
			throw new Req.Fail("认证类型不存在");
		}
		need(req, PERSON);
		need(req, kind);
		if (regionTitle(store, req.get("fromPlace")) == null) {
			throw new Req.Fail("请选择籍贯");
		}
		if (regionTitle(store, req.get("place")) == null) {
			throw new Req.Fail("请选择常驻地");
		}
		if (req.get("carType") != null && SearchEndpoints.brandName(store, "c" + req.get("carType")) == null) {
			throw new Req.Fail("请选择车型");
		}
		if (req.get("pic") != null) {
			String[] pics = req.get("pic").split(",");
			if (pics.length != 2 || !uploaded(store, pics[0]) || !uploaded(store, pics[1])) {
				throw new Req.Fail(type.equals("1") ? "请选择两张您的作品" : "请选择两张您的爱车图片");
			}
		}
		if (req.get("show") != null) {
			for (String id : req.get("show").split(",")) {
				if (store.post((int) ContentEndpoints.num(id.trim())) == null) {
					throw new Req.Fail("作品不存在");
				}
			}
		}
	}

	/** Refuses a shop form that lacks a field, or names an unknown region or picture. */
	private static void checkShop(Store store, Req req) {
		need(req, SHOP);
		if (regionTitle(store, req.get("city")) == null) {
			throw new Req.Fail("请选择区域");
		}
		for (String picture : new String[] {"license", "doorPhoto", "shoplogo"}) {
			if (!uploaded(store, req.get(picture))) {
				throw new Req.Fail("图片不存在，请重新上传");
			}
		}
	}

	private static void need(Req req, String[][] fields) {
		for (String[] field : fields) {
			req.need(field[0], field[1]);
		}
	}

	/** Keeps the first file part of the request and returns its URL (relative to Store.HOST). */
	private static String upload(Store store, Req req) {
		for (Req.Upload up : req.uploads) {
			if (up.bytes.length > 0) {
				return store.addFile(up.fileName, up.contentType, up.bytes);
			}
		}
		throw new Req.Fail("请选择图片");
	}

	/** The stored file's name (as Store.file takes it) in a URL or name. */
	private static String fileName(String urlOrName) {
		int at = urlOrName.indexOf("/files/");
		return at < 0 ? urlOrName : urlOrName.substring(at + "/files/".length());
	}

	/** True when the URL or name is that of an uploaded file. */
	private static boolean uploaded(Store store, String urlOrName) {
		try {
			return urlOrName != null && !urlOrName.isEmpty() && store.file(fileName(urlOrName.trim())) != null;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** "province city" for "province id,city id" (seed "regions", as the app's city.txt); null when unknown. */
	static String regionTitle(Store store, String ids) {
		String[] parts = ids == null ? new String[0] : ids.split(",");
		JsonObject province = parts.length == 2 ? store.seedItem("regions", parts[0].trim()) : null;
		if (province != null) {
			for (JsonElement e : province.getAsJsonArray("areas")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(parts[1].trim())) {
					return province.get("name").getAsString() + " " + e.getAsJsonObject().get("name").getAsString();
				}
			}
		}
		return null;
	}
}
