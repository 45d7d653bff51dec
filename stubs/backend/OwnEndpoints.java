/*
 * Part of the stand-in for the app's backend server: the caller's own lists and money: the posts
 * they published (and deleting one), the posts they collected, their sales of shared sale items
 * and the withdrawal of what those earned, and their ticket to an event they joined.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OwnEndpoints {

	static void register(BackendServer s) {
		final Store store = s.store;

		// the caller's posts of share type "type" ("7": all), newest first (entity ModifiedCase)
		s.route("/android/person/myIssueList", req -> {
			Store.User me = req.needUser();
			String type = req.get("type", "7");
			List<Store.Post> mine = new ArrayList<>();
			for (Store.Post p : store.posts()) {
				if (p.uid == me.uid && ("7".equals(type) || type.equals(p.type))) {
					mine.add(p);
				}
			}
			return cases(store, req.page(mine, 10), me);
		});

		// the caller deletes post "id" of their own
		s.route("/android/person/deleteInfo", req -> {
			Store.User me = req.needUser();
			Store.Post p = store.post(InteractionEndpoints.num(req.get("id", "")));
			if (p == null) {
				throw new Req.Fail("内容不存在");
			}
			if (p.uid != me.uid) {
				throw new Req.Fail("只能删除自己发布的内容");
			}
			store.removePost(p);
			return Req.ok();
		});

		// the posts (and operator items) the caller collected, of share type "type" ("7": all),
		// last collected first (entity ModifiedCase); refit/collectContent lets one go
		s.route("/android/person/collectList", req -> {
			final Store.User me = req.needUser();
			String type = req.get("type", "7");
			List<Store.Post> collected = new ArrayList<>();
			for (Store.Post p : store.collected(me.uid)) {
				if ("7".equals(type) || type.equals(p.type)) {
					collected.add(p);
				}
			}
			collected.sort(Comparator.comparingLong(p -> -p.collects.get(me.uid)));
			return cases(store, req.page(collected, 10), me);
		});

		// the caller's sales, newest first, and what they earned in all (entity AmountInfo)
		s.route("/android/Sale/getRecords", req -> {
			Store.User me = req.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Sale sale : req.page(store.sales(me.uid), 10)) {
				Store.User buyer = store.user(sale.buyer);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("avatar", buyer.logo);
				item.put("name", buyer.name);
				item.put("time", InteractionEndpoints.time(sale.createtime));
				item.put("amount", money(sale.amount));
				item.put("status", sale.status);
				list.add(item);
			}
			Map<String, Object> m = Req.ok();
			m.put("amount", money(earned(store, me, 0)));
			m.put("list", list);
			return m;
		});

		// what the caller can withdraw now, and whether a WeChat account (social type "2") is
		// bound to be paid to (entity DrawInfo)
		s.route("/android/Sale/drawInfo", req -> {
			Store.User me = req.needUser();
			BigDecimal amount = earned(store, me, 1);
			boolean any = amount.signum() > 0;
			Map<String, Object> m = Req.ok();
			m.put("bind", store.social(me, "2") != null ? 1 : 0);
			m.put("status", any ? 1 : 0);
			m.put("title", any ? "可提现销售额" + money(amount) + "元" : "暂无可提现的销售额");
			m.put("amount", money(amount));
			return m;
		});

		// the caller asks for all they can withdraw to be paid to their WeChat account
		s.route("/android/Sale/draw", req -> {
			Store.User me = req.needUser();
			if (store.social(me, "2") == null) {
				throw new Req.Fail("请先绑定微信");
			}
			if (earned(store, me, 1).signum() == 0) {
				throw new Req.Fail("暂无可提现的销售额");
			}
			for (Store.Sale sale : store.sales(me.uid)) {
				if (sale.status == 1) {
					sale.status = 2;
				}
			}
			return Req.ok();
		});

		// the caller's ticket to event "id" they joined (entity TicketEntity)
		s.route("/android/ticket/ticketInfo", req -> {
			Store.User me = req.needUser();
			Store.Post p = DetailEndpoints.event(store, req);
			if (!store.joins(p.id).contains(me.uid)) {
				throw new Req.Fail("您没有报名该活动");
			}
			List<Map<String, Object>> pictures = DetailEndpoints.pictures(store, p);
			Map<String, Object> m = Req.ok();
			m.put("name", p.field("name"));
			m.put("code", store.ticketCode(p.id, me.uid));
			m.put("imgurl", pictures.isEmpty() ? "" : pictures.get(0).get("path"));
			m.put("address", p.field("address"));
			m.put("lat", p.field("lat"));
			m.put("lng", p.field("lon"));
			m.put("usedate", p.field("starttime"));
			m.put("extime", DetailEndpoints.stopDate(p));
			m.put("note", p.field("refitList").isEmpty() ? p.field("content") : p.field("refitList"));
			m.put("reminder", p.field("reminder"));
			m.put("phone", p.field("tel"));
			return m;
		});
	}

	/** Fields of the profile (entity UserDataEntity) about selling: shared yet, the item to share, the sales amount. */
	static void saleFields(Store store, Store.User u, Map<String, Object> data) {
		data.put("isShareProduct", store.saleShares(u.uid).isEmpty() ? 0 : 1);
		data.put("adviseProductId", store.seed("sales").size() > 0
				? store.seed("sales").get(0).getAsJsonObject().get("id").getAsString() : "0");
		data.put("saleAmount", money(earned(store, u, 0)));
	}

	/** What the user's sales of a status (0: any) earned. */
	private static BigDecimal earned(Store store, Store.User u, int status) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.Sale sale : store.sales(u.uid)) {
			if (status == 0 || sale.status == status) {
				sum = sum.add(sale.amount);
			}
		}
		return sum;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** Posts as the older screens list them (entity ModifiedCase). */
	private static Map<String, Object> cases(Store store, List<Store.Post> posts, Store.User viewer) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Store.Post p : posts) {
			String[] who = InteractionEndpoints.who(store, p.uid);
			Map<String, Object> author = new LinkedHashMap<>();
			author.put("uid", p.uid);
			author.put("name", who[0].isEmpty() ? p.field("uname") : who[0]);
			author.put("avatar", who[1]);
			author.put("type", Integer.parseInt(who[2]));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", p.id);
			item.put("type", Integer.parseInt(p.type));
			item.put("name", p.field("name").isEmpty() ? p.field("content") : p.field("name"));
			item.put("content", p.field("content").isEmpty() ? p.field("name") : p.field("content"));
			item.put("time", InteractionEndpoints.time(p.createtime));
			item.put("url", Store.HOST + "/share/" + p.id);
			item.put("author", author);
			item.put("pictureList", DetailEndpoints.pictures(store, p));
			item.put("commentNumber", p.comments.size());
			item.put("loveNumber", p.praises.size());
			item.put("praise", viewer != null && p.praises.contains(viewer.uid) ? 1 : 0);
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("list", list);
		return m;
	}
}
