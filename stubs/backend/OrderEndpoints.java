/*
 * Part of the stand-in for the app's backend server: buying the operator's sale items (seed
 * "sales", with their "stock"). An order is made unpaid with a payment charge for the Ping++ SDK;
 * the app reports the payment's outcome, and a paid order waits for the operator to ship it (the
 * operator's part, set in Store). The buyer's delivery addresses, refunds and returns, receipt,
 * and the buyer's orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderEndpoints {

	private static final String[][] STATUS = {{"111", "待付款"}, {"212", "待发货"}, {"221", "退款中"},
			{"311", "已发货"}, {"321", "退货中"}, {"411", "已完成"}};
	private static final String[] ADDRESS = {"username", "mobile", "area", "address", "postcode"};

	static void register(BackendServer s) {
		final Store store = s.store;

		// a sale item to buy (entity SpecialEntity): "count" the stock left, with the caller's
		// default delivery address
		s.route("/android/order/getOrder", req -> {
			Store.User me = req.user();
			JsonObject goods = goods(store, req.get("id", ""));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("name", goods.get("name").getAsString());
			data.put("price", goods.get("price").getAsString());
			data.put("originalPrice", goods.get("pu_price").getAsString());
			data.put("modify", goods.get("modify").getAsString());
			data.put("car", goods.get("car").getAsString());
			data.put("count", left(store, goods));
			data.put("pic", goods.get("pic").getAsString());
			List<Map<String, String>> addresses = me != null ? store.addresses(me.uid) : new ArrayList<>();
			data.put("address", addresses.isEmpty() ? null : addresses.get(0));
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// an unpaid order of "count" of item "id", to pay by "channel" (wx, alipay), delivered to
		// the address given (saved address "aid", or a new one); addAddress "true" makes it the
		// default; answers the order id and the charge the payment SDK takes
		s.route("/android/order/create", req -> {
			Store.User me = req.needUser();
			JsonObject goods = goods(store, req.get("id", ""));
			int count = req.getInt("count", 0);
			if (count < 1) {
				throw new Req.Fail("请输入购买数量");
			}
			if (count > left(store, goods)) {
				throw new Req.Fail("该商品只剩" + left(store, goods) + "件库存");
			}
			String channel = req.get("channel", "");
			if (!"wx".equals(channel) && !"alipay".equals(channel)) {
				throw new Req.Fail("请选择支付方式");
			}
			Map<String, String> address = address(store, req);
			Map<String, String> saved = saved(store, me, req.get("aid", ""));
			if ("true".equals(req.get("addAddress"))) {
				if (saved == null) {
					saved = new LinkedHashMap<>();
					saved.put("aid", store.newAddressId());
				}
				saved.putAll(address);
				store.addresses(me.uid).remove(saved);
				store.addresses(me.uid).add(0, saved);
			}
			if (saved != null) {
				address.put("aid", saved.get("aid"));
			}
			Store.Order o = store.addOrder(me.uid, goods.get("id").getAsString());
			o.count = count;
			o.channel = channel;
			o.remark = req.get("remark", "");
			o.address = address;
			Map<String, Object> charge = new LinkedHashMap<>();
			charge.put("id", "ch_" + o.orderNo);
			charge.put("object", "charge");
			charge.put("livemode", false);
			charge.put("paid", false);
			charge.put("channel", channel);
			charge.put("order_no", o.orderNo);
			charge.put("amount", Math.round(Double.parseDouble(goods.get("price").getAsString()) * count * 100));
			charge.put("currency", "cny");
			charge.put("subject", goods.get("name").getAsString());
			charge.put("body", goods.get("name").getAsString() + " x" + count);
			charge.put("created", o.createtime);
			charge.put("credential", new LinkedHashMap<>());
			Map<String, Object> m = Req.ok();
			m.put("oid", "" + o.id);
			m.put("charge", charge);
			return m;
		});

		// the payment's outcome as the app has it from the payment SDK: "success" "1" paid (the
		// items leave the stock), else the order stays unpaid
		s.route("/android/order/completePay", req -> {
			Store.Order o = order(store, req);
			if ("1".equals(req.get("success"))) {
				if (!"111".equals(o.status)) {
					throw new Req.Fail("订单已支付");
				}
				o.status = "212";
				store.addSold(o.goods, o.count);
				// the buyer's referee earns the item's commission when he shared it
				store.sell(store.user(o.uid), o.goods, o.count);
			}
			return Req.ok();
		});

		// changes saved address "aid" and, with "oid", that order's address while it is not shipped
		s.route("/android/order/updateAddress", req -> {
			Store.User me = req.needUser();
			Map<String, String> address = address(store, req);
			Map<String, String> saved = saved(store, me, req.need("aid", "地址不存在"));
			Store.Order o = req.get("oid", "").isEmpty() ? null : order(store, req);
			if (o != null && modifiable(o) == 0) {
				throw new Req.Fail("订单已发货，不能修改收货地址");
			}
			saved.putAll(address);
			if (o != null) {
				o.address = new LinkedHashMap<>(saved);
			}
			Map<String, Object> m = Req.ok();
			m.put("addressId", saved.get("aid"));
			return m;
		});

		// one of the caller's orders (entity OrderInfo)
		s.route("/android/order/getOrderDetail", req -> {
			Store.Order o = order(store, req);
			Map<String, Object> data = item(store, o);
			data.put("emsCompany", o.emsCompany);
			data.put("emsNo", o.emsNo);
			data.put("address", o.address);
			data.put("addressModify", modifiable(o));
			data.put("remark", o.remark);
			Map<String, Object> m = Req.ok();
			m.put("data", data);
			return m;
		});

		// the buyer confirms a shipped order received
		s.route("/android/order/done", req -> {
			Store.Order o = order(store, req);
			if (!"311".equals(o.status)) {
				throw new Req.Fail("订单尚未发货");
			}
			o.status = "411";
			return Req.ok();
		});

		// a refund of a paid order not shipped yet, or a return of a shipped one, for "reason"
		s.route("/android/order/refund", req -> {
			Store.Order o = order(store, req);
			String reason = req.need("reason", "请选择退款理由");
			if (!"212".equals(o.status) && !"311".equals(o.status)) {
				throw new Req.Fail("该订单不能退款");
			}
			o.status = "212".equals(o.status) ? "221" : "321";
			o.refundReason = reason;
			return Req.ok();
		});

		// the caller's orders, newest first (entity OrderEntity); refreshType "1" with "oid": those
		// after that order
		s.route("/android/order/getOrderList", req -> {
			Store.User me = req.needUser();
			List<Store.Order> mine = new ArrayList<>();
			int from = 0;
			for (Store.Order o : store.orders()) {
				if (o.uid == me.uid) {
					mine.add(o);
					if ("1".equals(req.get("refreshType")) && req.get("oid", "").equals("" + o.id)) {
						from = mine.size();
					}
				}
			}
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Order o : from > 0 ? mine.subList(from, Math.min(mine.size(), from + req.pageSize(10)))
					: req.page(mine, 10)) {
				list.add(item(store, o));
			}
			Map<String, Object> m = Req.ok();
			m.put("list", list);
			return m;
		});
	}

	private static JsonObject goods(Store store, String id) {
		JsonObject goods = store.seedItem("sales", id);
		if (goods == null) {
			throw new Req.Fail("商品不存在");
		}
		return goods;
	}

	private static int left(Store store, JsonObject goods) {
		return Math.max(0, goods.get("stock").getAsInt() - store.sold(goods.get("id").getAsString()));
	}

	/** The caller's order "oid"; refuses the call when there is none. */
	private static Store.Order order(Store store, Req req) {
		Store.User me = req.needUser();
		Store.Order o = store.order(InteractionEndpoints.num(req.get("oid", "")));
		if (o == null || o.uid != me.uid) {
			throw new Req.Fail("订单不存在");
		}
		return o;
	}

	/** 1 while the order's address may change: until it is shipped. */
	private static int modifiable(Store.Order o) {
		return "111".equals(o.status) || "212".equals(o.status) ? 1 : 0;
	}

	/** The caller's saved address aid; none for an empty aid, refused when unknown. */
	private static Map<String, String> saved(Store store, Store.User me, String aid) {
		for (Map<String, String> a : store.addresses(me.uid)) {
			if (a.get("aid").equals(aid)) {
				return a;
			}
		}
		if (!aid.isEmpty()) {
			throw new Req.Fail("地址不存在");
		}
		return null;
	}

	/** The address sent, each field needed, with the names of its area (seed "regions" ids, comma separated). */
	private static Map<String, String> address(Store store, Req req) {
		Map<String, String> a = new LinkedHashMap<>();
		for (String key : ADDRESS) {
			a.put(key, req.need(key, "请完善您的收货地址"));
		}
		StringBuilder names = new StringBuilder();
		Iterable<JsonElement> level = store.seed("regions");
		for (String id : a.get("area").split(",")) {
			JsonObject found = null;
			for (JsonElement e : level) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
					found = e.getAsJsonObject();
				}
			}
			if (found == null) {
				throw new Req.Fail("请选择所在区域");
			}
			names.append(names.length() > 0 ? " " : "").append(found.get("name").getAsString());
			level = found.has("areas") ? found.getAsJsonArray("areas") : new JsonArray();
		}
		a.put("areaName", names.toString());
		return a;
	}

	/** An order as entity OrderEntity has it. */
	private static Map<String, Object> item(Store store, Store.Order o) {
		JsonObject goods = store.seedItem("sales", o.goods);
		double price = Double.parseDouble(goods.get("price").getAsString());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("orderId", "" + o.id);
		m.put("productId", o.goods);
		m.put("name", goods.get("name").getAsString());
		m.put("price", goods.get("price").getAsString());
		m.put("originalPrice", goods.get("pu_price").getAsString());
		m.put("totalPrice", String.format("%.2f", price * o.count));
		m.put("modify", goods.get("modify").getAsString());
		m.put("car", goods.get("car").getAsString());
		m.put("count", "" + o.count);
		m.put("pic", goods.get("pic").getAsString());
		m.put("orderNo", o.orderNo);
		m.put("statusCode", o.status);
		for (String[] status : STATUS) {
			if (status[0].equals(o.status)) {
				m.put("statusName", status[1]);
			}
		}
		return m;
	}
}
