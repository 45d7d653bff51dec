/*
 * Part of the stand-in for the app's backend server: the shops' comments and ratings, a shop's
 * cases and parts by brand, and the posts of one share type.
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

class ShopEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// the comments on shop "id", newest first (entity ShopCommentEntity)
		s.route("/android/share/comList", req -> {
			JsonObject shop = needShop(store, req.get("id", ""));
			Map<String, Object> m = Req.ok();
			m.put("list", comments(store, shop));
			return m;
		});

		// the caller comments on shop "id": "content", ratings "serve", "price", "technique" (0 to 5),
		// money spent "spentmoney", what was modified "modifytype"; the ratings count in the shop's rank
		s.route("/android/share/commentAdd", req -> {
			Store.User me = req.needUser();
			JsonObject shop = needShop(store, req.get("id", ""));
			String content = req.need("content", "评论内容不能为空");
			Store.ShopComment c = store.addShopComment(shop.get("uid").getAsString(), me.uid);
			c.content = content;
			c.serve = req.getInt("serve", 0);
			c.price = req.getInt("price", 0);
			c.technique = req.getInt("technique", 0);
			c.spentmoney = req.get("spentmoney", "");
			c.modifytype = req.get("modifytype", "");
			return Req.ok();
		});

		// the posts of share type "condition" (all when empty) whose content or name holds
		// "keyword" (or "name"), newest first (entity ShowTimeEntity)
		s.route("/android/share/shareList", req -> {
			Store.User me = req.user();
			String condition = req.get("condition", "");
			String keyword = req.get("keyword", req.get("name", ""));
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if ((condition.isEmpty() || condition.equals(p.type)) && ContentEndpoints.matches(p, keyword)) {
					found.add(p);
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

		// the posts of shop "shopid" (those of every shop when empty) for a brand "keywords" (all
		// when empty): "type" "z" the cases (share type "6") on a car of that brand or series
		// ("models"), "s" the parts ("7", "8") of that parts brand ("modifyPPs"); a post is the
		// shop's when the shop published it or was picked for it ("user", "r_shop"). Entity ShopCaseEntity.
		s.route("/android/share/zhuGaiAndSellBrandList", req -> {
			String shopId = req.get("shopid", "");
			if (!shopId.isEmpty()) {
				needShop(store, shopId);
			}
			String keyword = req.get("keywords", "");
			String type = req.get("type", "");
			List<String> kinds = "z".equals(type) ? Arrays.asList("6") : "s".equals(type) ? Arrays.asList("7", "8")
					: Arrays.asList("6", "7", "8");
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				boolean shops = shopId.isEmpty() || shopId.equals(p.field("user")) || shopId.equals(p.field("r_shop"))
						|| shopId.equals("" + p.uid);
				if (shops && kinds.contains(p.type) && ("6".equals(p.type) ? onCar(store, p, keyword)
						: p.field("modifyPPs").toLowerCase().contains(keyword.toLowerCase()))) {
					found.add(p);
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Post p : req.page(found, 10)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", "" + p.id);
				item.put("name", p.field("name").isEmpty() ? p.field("content") : p.field("name"));
				item.put("categories", "6".equals(p.type) ? "案例" : "7".equals(p.type) ? "二手配件" : "全新配件");
				item.put("type", p.type);
				item.put("picture", DetailEndpoints.pictures(store, p));
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("total", "" + found.size());
			m.put("list", list);
			return m;
		});
	}

	/** The shop's comments, newest first, as entity ShopCommentEntity reads them. */
	static List<Map<String, Object>> comments(Store store, JsonObject shop) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store.ShopComment c : store.shopComments(shop.get("uid").getAsString())) {
			Store.User author = store.user(c.uid);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", "" + c.id);
			item.put("uid", "" + c.uid);
			item.put("uname", author != null ? author.name : "");
			item.put("ulogo", author != null ? author.logo : null);
			item.put("utype", author != null ? author.type : 0);
			item.put("rank", Store.rating(c.rank()));
			item.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.createtime * 1000)));
			item.put("content", c.content);
			list.add(item);
		}
		return list;
	}

	private static JsonObject needShop(Store store, String uid) {
		JsonObject shop = InteractionEndpoints.shop(store, uid);
		if (shop == null) {
			throw new Req.Fail("店铺不存在");
		}
		return shop;
	}

	/** True when the post's car ("models", series ids) has a brand or series name holding keyword (every post for an empty one). */
	private static boolean onCar(Store store, Store.Post p, String keyword) {
		for (String series : p.field("models").split(",")) {
			String name = SearchEndpoints.brandName(store, "c" + series.trim());
			if (keyword.isEmpty() || name != null && name.toLowerCase().contains(keyword.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
