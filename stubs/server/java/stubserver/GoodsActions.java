package stubserver;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's backend: goods, store and group-buy details, comments, favourites, visit
 * and share counts, the user's vouchers and the orders (getSubmitOrder, getBulkGoodsEndPay), over
 * the tables of seed-home.json and seed-goods.json. Orders are kept in "payRecords" in the shape
 * OrderRecordBean is read from.
 */
public class GoodsActions {
	private static final Store ST = StubServer.store();
	private static final String[] OFFER_TABLES = { "store", "goods", "groupOn", "special", "promotion" };

	public static void register(StubServer s) {
		s.on("getGoodsDetail", r -> HomeActions.goodsVO(row("goods", r.param("id")), r));
		s.on("getSpecailGoodsDetail", r -> offer("special", r));
		s.on("getPromotionDetail", r -> offer("promotion", r));
		s.on("getGroupOnDetail", r -> offer("groupOn", r));
		s.on("getStoreDetail", r -> HomeActions.storeVO(row("store", r.param("store.id")), r));
		s.on("getStoreProducts", GoodsActions::storeProducts);
		s.on("findCommentInfo", r -> ST.page(comments(r), r));
		s.on("getCommentsStatistics", GoodsActions::statistics);
		s.on("creatComment", GoodsActions::creatComment);
		s.on("getCollectByTypeId", r -> Collections.singletonMap("isCollect", favorite(r) != null));
		s.on("addOrRemoveFavorites", GoodsActions::addOrRemoveFavorites);
		s.on("getFavorites", GoodsActions::favorites);
		s.on("addVisitCount", r -> count(r, "visitCount"));
		s.on("addShareCount", r -> count(r, "shareCount"));
		s.on("getUserTickets", r -> {
			Object user = ST.user(r).get("id");
			return ST.page(HomeActions.select(ST.table("userTickets"), t -> Store.same(t.get("userId"), user)
					&& Store.same(t.get("type"), r.intParam("ut.type", 1))), r);
		});
		s.on("getSubmitOrder", GoodsActions::submitOrder);
		s.on("getBulkGoodsEndPay", GoodsActions::bulkGoodsEndPay);
	}

	private static Map<String, Object> row(String table, Object id) throws Fail {
		Map<String, Object> row = ST.find(table, "id", id);
		if (row == null)
			throw new Fail(2, table.equals("store") ? "商家不存在" : "商品不存在");
		return row;
	}

	private static Object offer(String table, Req r) throws Fail {
		Map<String, Object> o = row(table, r.param("id"));
		return HomeActions.offerVO(o, row("goods", o.get("goodsId")), r);
	}

	/** filter1: 1 new, 2 hot, 3 local goods; filter2: 1 promotion, 2 special, 3 group-buy; 0 any. */
	private static Object storeProducts(Req r) throws Fail {
		Object store = row("store", r.param("store.id")).get("id");
		String f1 = new String[] { null, "isNewGoods", "isHot", "isLocalGoods" }[r.intParam("store.filter1", 0)];
		String f2 = new String[] { null, "isPrefer", "isSpecial", "hasGroupOn" }[r.intParam("store.filter2", 0)];
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : ST.table("goods")) {
			Map<String, Object> v = HomeActions.goodsVO(g, r);
			if (Store.same(g.get("storeId"), store) && (f1 == null || Boolean.TRUE.equals(v.get(f1)))
					&& (f2 == null || Boolean.TRUE.equals(v.get(f2))))
				list.add(v);
		}
		return list;
	}

	/** The comments on one goods, offer or group-buy ("comment.type", "comment.typeId"), newest first. */
	private static List<Map<String, Object>> comments(Req r) {
		List<Map<String, Object>> list = HomeActions.select(ST.table("comments"),
				c -> Store.same(c.get("type"), r.param("comment.type")) && Store.same(c.get("typeId"), r.param("comment.typeId")));
		Collections.reverse(list);
		return list;
	}

	private static Object statistics(Req r) {
		Map<String, Object> m = new LinkedHashMap<>();
		List<Map<String, Object>> list = comments(r);
		int[] stars = new int[6];
		double sum = 0;
		for (Map<String, Object> c : list) {
			int g = ((Number) c.get("grade")).intValue();
			stars[g]++;
			sum += g;
		}
		m.put("totalScore", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
		m.put("totalUsers", list.size());
		String[] names = { null, "one", "two", "three", "four", "five" };
		for (int i = 1; i <= 5; i++)
			m.put(names[i], stars[i]);
		return m;
	}

	/** A review of an order (multipart, up to four photos): one comment on each thing the order bought. */
	private static Object creatComment(Req r) throws Fail {
		Map<String, Object> user = ST.user(r);
		Map<String, Object> order = ST.find("payRecords", "payRecordId", r.param("comment.payRecordId"));
		if (order == null || !Store.same(order.get("userId"), user.get("id")))
			throw new Fail(2, "订单不存在");
		if (Boolean.TRUE.equals(order.get("isComment")))
			throw new Fail(3, "您已经评论过了");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("userName", user.get("username"));
		c.put("userHeader", user.get("headImage"));
		c.put("userLevel", ((Number) user.get("grade")).intValue());
		c.put("time", now());
		c.put("grade", Math.max(1, Math.min(5, r.intParam("comment.grade", 5))));
		c.put("commentContent", r.param("comment.commentContent"));
		for (int i = 1; i <= 4; i++)
			if (r.files.containsKey("image" + i))
				c.put("image" + i, ST.keep(r.files.get("image" + i), r.fileNames.get("image" + i)));
		int dealType = ((Number) order.get("dealType")).intValue();
		List<Object[]> targets = new ArrayList<>(); // {type, typeId}: type 0 goods, 1 group-buy, 2 special
		if (dealType == 0)
			for (Object item : (List<?>) order.get("data"))
				targets.add(new Object[] { 0, ((Map<?, ?>) item).get("goodsId") });
		else
			targets.add(new Object[] { dealType, ((Map<?, ?>) order.get("data")).get("id") });
		for (Object[] t : targets) {
			Map<String, Object> one = new LinkedHashMap<>(c);
			one.put("id", ST.nextId("comments"));
			one.put("type", t[0]);
			one.put("typeId", t[1]);
			one.put("payRecordId", order.get("payRecordId"));
			ST.table("comments").add(one);
		}
		order.put("isComment", true);
		return null;
	}

	/** "collect.type": 0 store, 1 goods; "collect.typeId" its id. */
	private static Map<String, Object> favorite(Req r) throws Fail {
		Object user = ST.user(r).get("id");
		for (Map<String, Object> f : ST.table("favorites"))
			if (Store.same(f.get("userId"), user) && Store.same(f.get("type"), r.param("collect.type"))
					&& Store.same(f.get("typeId"), r.param("collect.typeId")))
				return f;
		return null;
	}

	/** "collect.operation" 0 adds, 1 removes. */
	private static Object addOrRemoveFavorites(Req r) throws Fail {
		Map<String, Object> f = favorite(r);
		if (r.intParam("collect.operation", 0) == 1) {
			ST.table("favorites").remove(f);
		} else if (f == null) {
			f = new LinkedHashMap<>();
			f.put("id", ST.nextId("favorites"));
			f.put("userId", ST.user(r).get("id"));
			f.put("type", r.intParam("collect.type", 0));
			f.put("typeId", r.intParam("collect.typeId", 0));
			ST.table("favorites").add(f);
		}
		return null;
	}

	/** The user's collected stores (type 0) or goods (type 1), as StoreVO and GoodsVO, paged. */
	private static Object favorites(Req r) throws Fail {
		Object user = ST.user(r).get("id");
		int type = r.intParam("collect.type", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> f : ST.table("favorites")) {
			if (!Store.same(f.get("userId"), user) || !Store.same(f.get("type"), type))
				continue;
			Map<String, Object> row = ST.find(type == 0 ? "store" : "goods", "id", f.get("typeId"));
			if (row != null)
				list.add(type == 0 ? HomeActions.storeVO(row, r) : HomeActions.goodsVO(row, r));
		}
		return ST.page(list, r);
	}

	/** One more visit or share of "collect.type": 0 store, 1 goods, 2 group-buy, 3 special, 4 promotion. */
	static Object count(Req r, String field) throws Fail {
		int type = r.intParam("collect.type", -1);
		if (type < 0 || type >= OFFER_TABLES.length)
			throw new Fail(2, "类型错误");
		Map<String, Object> row = row(OFFER_TABLES[type], r.param("collect.typeId"));
		if (type == 0 && field.equals("visitCount"))
			field = "visitisCount";
		row.put(field, (row.get(field) instanceof Number ? ((Number) row.get(field)).longValue() : 0) + 1);
		return null;
	}

	/** A group-buy's price now: from beginPrice down to endPrice as members join (as the app's progress view shows). */
	static double groupOnNowPrice(Map<String, Object> g) {
		double begin = num(g.get("beginPrice")), end = num(g.get("endPrice")), max = num(g.get("endCount"));
		return round(begin - Math.min(num(g.get("nowCount")), max) * (begin - end) / max);
	}

	/**
	 * An order: dealType 0 goods (each at its promotion price if it has one), 1 a group-buy's deposit,
	 * 2 a special offer. The total must be what the goods cost, the ticket money what the tickets
	 * named are worth, and the hashCode what the pay password check set up; the user pays the total
	 * plus the send fee less the tickets.
	 */
	@SuppressWarnings("unchecked")
	private static Object submitOrder(Req r) throws Fail {
		Map<String, Object> user = ST.user(r);
		Map<String, Object> store = row("store", r.param("payRecord.storeId"));
		int dealType = r.intParam("payRecord.dealType", -1);
		double total = r.doubleParam("payRecord.totalPrice", 0), send = r.doubleParam("payRecord.sendMoney", 0);
		double ticketMoney = r.doubleParam("payRecord.ticketMoney", 0);
		DecimalFormat df = new DecimalFormat("0.00");
		AccountActions.checkPayment(r, "" + user.get("id") + store.get("id") + df.format(total) + df.format(send)
				+ df.format(total - ticketMoney + send) + user.get("token"), "");
		double sum = 0;
		List<Map<String, Object>> items = new ArrayList<>();
		Map<String, Object> offer = null;
		for (Map<String, Object> o : list(r.param("payRecord.goods"))) {
			Map<String, Object> g = row("goods", o.get("goodsId"));
			int count = (int) num(o.get("count"));
			if (count <= 0) // an item set to 0 in the order is not bought
				continue;
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("goodsId", g.get("id"));
			item.put("goodsName", g.get("goodsName"));
			item.put("goodsMainImg", g.get("goodsMainImg"));
			item.put("goodsPrice", g.get("goodsPrice"));
			item.put("count", count);
			double price;
			if (dealType == 0) {
				Map<String, Object> p = ST.find("promotion", "goodsId", g.get("id"));
				price = num(p == null ? g.get("goodsPrice") : p.get("price"));
			} else {
				offer = ST.find(dealType == 1 ? "groupOn" : "special", "goodsId", g.get("id"));
				if (offer == null)
					throw new Fail(2, "商品不存在");
				price = num(offer.get(dealType == 1 ? "deposit" : "price"));
				item.put("id", offer.get("id"));
				item.put("name", store.get("name"));
				item.put("deposit", offer.get("deposit"));
				item.put("endTime", offer.get("endTime"));
			}
			item.put("price", price);
			sum += price * count;
			items.add(item);
		}
		if (items.isEmpty() || Math.abs(round(sum) - total) > 0.005 || dealType < 0 || dealType > 2)
			throw new Fail(4, "订单金额错误");
		useTickets(user, r.param("payRecord.ticketIds"), ticketMoney);
		double pay = round(total + send - ticketMoney);
		takeCoins(user, pay);
		Map<String, Object> order = new LinkedHashMap<>();
		long id = ST.nextId("payRecords");
		order.put("id", id);
		order.put("payRecordId", id);
		order.put("userId", user.get("id"));
		order.put("storeId", store.get("id"));
		order.put("storeName", store.get("name"));
		order.put("dealType", dealType);
		order.put("dealNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
		order.put("time", now());
		order.put("money", round(total + send));
		order.put("payValue", pay);
		order.put("couponValue", ticketMoney);
		order.put("sendMoney", send);
		order.put("isSend", r.intParam("payRecord.isSend", 1));
		order.put("isSendAlert", 0);
		order.put("status", dealType == 0 ? 1 : dealType == 1 ? 8 : 9);
		order.put("beforeStatus", 0);
		order.put("getIntegral", round(pay * num(store.get("integralValue")) / 100));
		order.put("buyerName", user.get("username"));
		order.put("buyerPhone", user.get("phone"));
		order.put("buyerHeader", user.get("headImage"));
		order.put("storeConfirmCode", String.valueOf(100000 + id * 7919 % 900000));
		order.put("storeConfirmed", false);
		order.put("isComment", false);
		order.put("receiveAddressId", r.intParam("payRecord.receiveAddressId", 0));
		order.put("leaveNote", r.param("payRecord.leaveNote"));
		order.put("messages", new ArrayList<>());
		if (dealType == 0) {
			order.put("data", items);
		} else {
			Map<String, Object> item = items.get(0);
			if (dealType == 1) {
				offer.put("nowCount", ((Number) offer.get("nowCount")).longValue() + 1);
				item.put("nowPrice", groupOnNowPrice(offer));
				for (Map<String, Object> p : ST.table("payRecords")) // the members' orders show the new price
					if (Store.same(p.get("dealType"), 1) && ((Map<?, ?>) p.get("data")).get("id").equals(offer.get("id")))
						((Map<String, Object>) p.get("data")).put("nowPrice", item.get("nowPrice"));
			}
			order.put("data", item);
		}
		MoneyActions.add(user, "integral", num(order.get("getIntegral")));
		ST.table("payRecords").add(order);
		return null;
	}

	/** The group-buy balance: its price now (as the order holds it) less the deposit and the tickets, plus the send fee. */
	private static Object bulkGoodsEndPay(Req r) throws Fail {
		Map<String, Object> user = ST.user(r);
		Map<String, Object> order = ST.find("payRecords", "payRecordId", r.param("payRecord.id"));
		if (order == null || !Store.same(order.get("userId"), user.get("id")) || !Store.same(order.get("status"), 8))
			throw new Fail(2, "订单不存在或不能支付尾款");
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) order.get("data");
		double nowPrice = num(item.get("nowPrice"));
		double ticketMoney = r.doubleParam("payRecord.ticketMoney", 0), send = r.doubleParam("payRecord.sendMoney", 0);
		DecimalFormat df = new DecimalFormat("0.00");
		AccountActions.checkPayment(r, "" + user.get("id") + df.format(r.doubleParam("payRecord.totalPrice", 0))
				+ df.format(ticketMoney) + user.get("token"), "");
		double pay = round(nowPrice - num(item.get("deposit")) - ticketMoney + send);
		if (Math.abs(r.doubleParam("payRecord.totalPrice", 0) - nowPrice) > 0.005
				|| Math.abs(r.doubleParam("payRecord.useCoin", 0) - pay) > 0.005)
			throw new Fail(4, "订单金额错误");
		useTickets(user, r.param("payRecord.ticketIds"), ticketMoney);
		takeCoins(user, pay);
		item.put("nowPrice", nowPrice);
		order.put("money", round(nowPrice + send));
		order.put("payValue", round(num(order.get("payValue")) + pay));
		order.put("couponValue", ticketMoney);
		order.put("sendMoney", send);
		order.put("isSend", r.intParam("payRecord.isSend", 1));
		order.put("beforeStatus", 8);
		order.put("status", 10);
		return null;
	}

	/** Marks the user's unused tickets named ([{ticketId, count}]) used; their values must add up to ticketMoney. */
	private static void useTickets(Map<String, Object> user, String json, double ticketMoney) throws Fail {
		List<Map<String, Object>> used = new ArrayList<>();
		double value = 0;
		for (Map<String, Object> t : list(json)) {
			int n = (int) num(t.get("count"));
			for (Map<String, Object> ut : ST.table("userTickets"))
				if (n > 0 && Store.same(ut.get("userId"), user.get("id")) && Store.same(ut.get("ticketId"), t.get("ticketId"))
						&& Store.same(ut.get("status"), 0) && !used.contains(ut)) {
					used.add(ut);
					value += num(ut.get("value"));
					n--;
				}
			if (n > 0)
				throw new Fail(5, "代金券不可用");
		}
		if (Math.abs(value - ticketMoney) > 0.005)
			throw new Fail(5, "代金券金额错误");
		for (Map<String, Object> ut : used) {
			ut.put("status", 1);
			ut.put("statusName", "已使用");
		}
	}

	private static void takeCoins(Map<String, Object> user, double pay) throws Fail {
		if (num(user.get("coin")) < pay)
			throw new Fail(6, "余额不足");
		MoneyActions.add(user, "coin", -pay);
	}

	/** A JSON array of objects the app posts as one parameter. */
	private static List<Map<String, Object>> list(String json) {
		return Store.GSON.fromJson(json == null || json.isEmpty() ? "[]" : json,
				new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {
				}.getType());
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
	}

	/** To the cent. */
	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
