package stubserver;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the shop's backend: the money and seller actions over the tables
 * "rechargeCard", "recharge", "buyPoints", "giveCoin", "withdrawAccount", "withdraw", "myStore"
 * (userId owns storeId), "storeGrant" (seed-money), "payRecords" (orders, as GoodsActions records
 * them: the fields the app's OrderRecordBean reads, with userId and storeId), "userTickets" and
 * "shakePrize" (the prizes), "store" and "user".
 * Online (Alipay) recharge is billing: it answers unpaid.
 */
public class MoneyActions {
	private static final Store ST = StubServer.store();
	private static final Random RANDOM = new Random();

	public static void register(StubServer s) {
		s.on("getRechangeByCard", MoneyActions::rechargeByCard);
		s.on("getRechangeByAlipay", r -> {
			Map<String, Object> u = ST.user(r);
			double money = r.doubleParam("recharge.money", 0);
			if (money <= 0)
				throw new Fail(2, "充值金额不正确");
			Map<String, Object> row = row("recharge", "userId", u.get("id"), "money", money, "type", 2, "paid", false,
					"dealNumber", "ZFB" + System.currentTimeMillis());
			return map("dealNumber", row.get("dealNumber"), "paid", false);
		});
		s.on("getRechangeRecords", r -> ST.page(mine("recharge", "userId", ST.user(r)), r));
		s.on("buyPoints", r -> {
			Map<String, Object> u = ST.user(r);
			double n = r.doubleParam("exc.integral", 0);
			if (n <= 0)
				throw new Fail(2, "请输入购买的积分数量");
			if (n > num(u, "coin"))
				throw new Fail(2, "余额不足，无法购买积分");
			add(u, "coin", -n);
			add(u, "integral", n);
			return row("buyPoints", "userId", u.get("id"), "integral", n, "coin", n);
		});
		s.on("buyPointsList", r -> ST.page(mine("buyPoints", "userId", ST.user(r)), r));
		s.on("getUserInfoByPhone", r -> {
			Map<String, Object> u = ST.find("user", "phone", r.param("userInfo.phone"));
			if (u == null)
				throw new Fail(2, "该手机号未注册");
			return map("username", u.get("username"), "phone", u.get("phone"), "headImage", u.get("headImage"));
		});
		s.on("giveMoneyToFriend", MoneyActions::giveCoin);
		s.on("findGotCoinList", r -> coinList(r, "getUserId", "giveUserId", "give"));
		s.on("findGivenCoinList", r -> coinList(r, "giveUserId", "getUserId", "get"));
		s.on("userWithdrawInfo", r -> {
			Map<String, Object> a = ST.find("withdrawAccount", "userId", ST.user(r).get("id"));
			if (a == null)
				throw new Fail(2, "您还没有提现账号");
			return a;
		});
		s.on("withdrawSaveOrUpdate", r -> {
			Map<String, Object> u = ST.user(r);
			Map<String, Object> a = ST.find("withdrawAccount", "userId", u.get("id"));
			if (a == null)
				ST.table("withdrawAccount").add(a = map("userId", u.get("id")));
			for (String k : new String[] { "alipayCard", "alipayUser", "bankCard", "bankUser", "bankName" })
				a.put(k, r.param("wb." + k));
			return null;
		});
		s.on("userWithdraw", MoneyActions::withdraw);
		s.on("userWithdrawRecords", r -> ST.page(mine("withdraw", "userId", ST.user(r)), r));
		s.on("getPayRecords", r -> {
			Map<String, Object> u = ST.user(r);
			return records(r, p -> Store.same(p.get("userId"), u.get("id")));
		});
		s.on("getPayRecordDetail", r -> recordVO(record(r, false)));
		s.on("getPaymentRecords", r -> {
			Object storeId = storeOf(ST.user(r), r.param("payRecord.storeId"));
			String phone = r.param("payRecord.phone");
			return records(r, p -> Store.same(p.get("storeId"), storeId) && (phone == null || phone.isEmpty()
					|| String.valueOf(recordVO(p).get("buyerPhone")).contains(phone)));
		});
		s.on("getPaymentRecordDetail", r -> recordVO(record(r, true)));
		s.on("updatePaymentRecord", MoneyActions::updateRecord);
		s.on("getSendAlert", r -> {
			record(r, false).put("isSendAlert", 1);
			return null;
		});
		s.on("getUnresovledPayment", r -> {
			Object storeId = storeOf(ST.user(r), r.param("store.id"));
			int count = 0;
			for (Map<String, Object> p : ST.table("payRecords"))
				if (Store.same(p.get("storeId"), storeId) && Arrays.asList(1, 3, 6).contains((int) num(p, "status")))
					count++;
			return map("count", count);
		});
		s.on("faceToFaceCreat", MoneyActions::faceToFaceCreate);
		s.on("faceToFaceGet", r -> {
			ST.user(r);
			Map<String, Object> p = ST.find("payRecords", "dealNumber", r.param("payRecord.dealNumber"));
			if (p == null || num(p, "dealType") != 3 || num(p, "status") != 12)
				throw new Fail(2, "无效的交易号");
			return map("payRecordId", p.get("id"), "dealNumber", p.get("dealNumber"), "money", p.get("money"),
					"statusDesc", p.get("statusDesc"), "storeId", p.get("storeId"), "storeName", recordVO(p).get("storeName"));
		});
		s.on("faceToFacePay", MoneyActions::faceToFacePay);
		s.on("newStore", MoneyActions::newStore);
		s.on("getMyStores", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : mine("myStore", "userId", ST.user(r))) {
				Map<String, Object> st = ST.find("store", "id", m.get("storeId"));
				l.add(map("storeId", m.get("storeId"), "storeName", st == null ? "" : st.get("name")));
			}
			return l;
		});
		s.on("getGrantUserList", r -> {
			Object storeId = storeOf(ST.user(r), r.param("storeGrant.storeId"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> g : ST.table("storeGrant"))
				if (Store.same(g.get("storeId"), storeId)) {
					Map<String, Object> u = ST.find("user", "id", g.get("userId"));
					l.add(map("userName", u.get("username"), "userPhone", u.get("phone"), "userHeader", u.get("headImage"),
							"grantTime", g.get("grantTime")));
				}
			return ST.page(l, r);
		});
		s.on("grantUser", r -> {
			Map<String, Object> u = ST.user(r);
			Object storeId = storeOf(u, r.param("storeGrant.storeId"));
			Map<String, Object> to = ST.find("user", "phone", r.param("storeGrant.userPhone"));
			if (to == null)
				throw new Fail(2, "该手机号未注册");
			if (to == u || num(to, "type") == 2)
				throw new Fail(2, "不能授权给商家");
			if (num(to, "isGrant") > 0)
				throw new Fail(2, "该用户已被授权");
			to.put("isGrant", storeId);
			return row("storeGrant", "storeId", storeId, "userId", to.get("id"), "grantTime", new Timestamp(System.currentTimeMillis()).toString());
		});
		s.on("cancelStoreGrant", r -> {
			Object storeId = storeOf(ST.user(r), r.param("storeGrant.storeId"));
			Map<String, Object> to = ST.find("user", "phone", r.param("storeGrant.userPhone"));
			if (to == null || !ST.table("storeGrant").removeIf(g -> Store.same(g.get("storeId"), storeId) && Store.same(g.get("userId"), to.get("id"))))
				throw new Fail(2, "该用户没有被授权");
			to.put("isGrant", 0);
			return null;
		});
		s.on("verifySpecialGoodsPayment", r -> {
			Object storeId = storeOf(ST.user(r), r.param("payRecord.storeId"));
			Map<String, Object> p = ST.find("payRecords", "storeConfirmCode", r.param("payRecord.storeConfirmCode"));
			if (p == null || !Store.same(p.get("storeId"), storeId) || Arrays.asList(3, 4, 6, 7).contains((int) num(p, "status")))
				throw new Fail(2, "无效的验证码");
			if (Boolean.TRUE.equals(p.get("storeConfirmed")))
				throw new Fail(2, "该验证码已经兑换过了");
			p.put("storeConfirmed", true);
			setStatus(p, 5, 5, "商家已验证兑换");
			return null;
		});
		s.on("verifyUserTicket", r -> {
			Object storeId = storeOf(ST.user(r), r.param("ut.storeId"));
			Map<String, Object> t = ST.find("userTickets", "idNumber", r.param("ut.validateCode"));
			if (t == null || !Store.same(t.get("storeId"), storeId))
				throw new Fail(2, "无效的兑奖号");
			if (num(t, "status") == 2 || String.valueOf(t.get("endTimeText")).compareTo(now()) < 0)
				throw new Fail(2, "该奖品已过期");
			if (num(t, "status") != 0)
				throw new Fail(2, "该奖品已经兑换过了");
			t.put("status", 1);
			t.put("statusName", "已使用");
			return null;
		});
		s.on("getTicketsInfo", r -> {
			Object storeId = storeOf(ST.user(r), r.param("ti.storeId"));
			Map<Object, Map<String, Object>> byTicket = new LinkedHashMap<>();
			for (Map<String, Object> p : ST.table("shakePrize")) // the prizes the store gives out
				if (Store.same(p.get("storeId"), storeId))
					prize(byTicket, p, p.get("id"));
			for (Map<String, Object> t : ST.table("userTickets")) // and those users hold
				if (Store.same(t.get("storeId"), storeId)) {
					Map<String, Object> v = prize(byTicket, t, t.get("ticketId"));
					v.put("sendCount", (int) num(v, "sendCount") + 1);
					v.put("consumedCount", (int) num(v, "consumedCount") + (num(t, "status") == 1 ? 1 : 0));
				}
			return ST.page(new ArrayList<>(byTicket.values()), r);
		});
	}

	/** A store's prize as PrizeInThisStoreBean reads it (status -1: expired), made from its first row. */
	private static Map<String, Object> prize(Map<Object, Map<String, Object>> byTicket, Map<String, Object> row, Object ticketId) {
		return byTicket.computeIfAbsent(ticketId, k -> {
			Map<String, Object> v = map("sendCount", 0, "consumedCount", 0, "startTimeText", "2026-12-01 00:00:00", "minmoney",
					row.get("minMoney"), "description", row.get("description") == null ? "" : row.get("description"), "status",
					String.valueOf(row.get("endTimeText")).compareTo(now()) < 0 ? -1 : 0);
			for (String f : new String[] { "name", "image", "value", "typeName", "endTimeText", "goodsName", "maxCount", "isSingle" })
				v.put(f, row.get(f));
			return v;
		});
	}

	/** Status 1: card used; 2: expired; 3: unknown card or wrong password. */
	private static Object rechargeByCard(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		Map<String, Object> card = ST.find("rechargeCard", "idNumber", r.param("cards.idNumber"));
		if (card == null || !String.valueOf(card.get("password")).equals(r.param("cards.password")))
			throw new Fail(3, "充值卡无效");
		if (Boolean.TRUE.equals(card.get("used")))
			throw new Fail(1, "该充值卡已经被使用过");
		if (String.valueOf(card.get("endTime")).compareTo(now()) < 0)
			throw new Fail(2, "充值卡过期");
		card.put("used", true);
		add(u, "coin", num(card, "money"));
		return row("recharge", "userId", u.get("id"), "money", card.get("money"), "type", 1, "paid", true, "dealNumber", card.get("idNumber"));
	}

	/** Gives coins to the user of a phone; it costs the giver coin/100 points. */
	private static Object giveCoin(Req r) throws Fail {
		Map<String, Object> u = user(r, "gc.giveUserId");
		Map<String, Object> to = ST.find("user", "phone", r.param("gc.phone"));
		double coin = r.doubleParam("gc.coin", 0), integral = coin / 100.0;
		if (to == null)
			throw new Fail(2, "该手机号未注册");
		if (to == u)
			throw new Fail(2, "不能赠送给自己");
		if (coin <= 0 || coin > num(u, "coin"))
			throw new Fail(2, "您目前无法赠送这么多点币数");
		if (integral > num(u, "integral"))
			throw new Fail(2, "积分不足，无法赠送");
		add(u, "coin", -coin);
		add(u, "integral", -integral);
		add(to, "coin", coin);
		return row("giveCoin", "giveUserId", u.get("id"), "getUserId", to.get("id"), "coin", coin, "integral", integral,
				"message", r.param("gc.message"));
	}

	/** The gifts where the user is the "me" side, each with the other side's name, phone and head image. */
	private static Object coinList(Req r, String me, String other, String prefix) throws Fail {
		Map<String, Object> u = user(r, "gc." + me);
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> g : mine("giveCoin", me, u)) {
			Map<String, Object> o = ST.find("user", "id", g.get(other));
			Map<String, Object> v = new LinkedHashMap<>(g);
			v.put(prefix + "Username", o.get("username"));
			v.put(prefix + "Phone", o.get("phone"));
			v.put(prefix + "HeadImage", o.get("headImage"));
			l.add(v);
		}
		return ST.page(l, r);
	}

	/** Type 1 to the Alipay account, 2 to the bank card. */
	private static Object withdraw(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		Map<String, Object> a = ST.find("withdrawAccount", "userId", u.get("id"));
		int type = r.intParam("wi.type", 0);
		double cash = r.doubleParam("wi.cash", 0);
		if (a == null || empty(a.get(type == 1 ? "alipayCard" : "bankCard")))
			throw new Fail(2, "您没有添加提现方式");
		if (cash <= 0 || cash > num(u, "coin"))
			throw new Fail(2, "提现金额不能超过余额");
		add(u, "coin", -cash);
		return row("withdraw", "userId", u.get("id"), "cash", cash, "type", type, "alipayCard", a.get("alipayCard"),
				"bankCard", a.get("bankCard"), "consumeTime", 0, "statusName", "处理中");
	}

	/**
	 * The buyer asks to cancel (3, from 1), confirms (5, from 2) or asks to return (6, from 2 or 5);
	 * the store ships (2, from 1, 3 or 10), cancels (4, from 1, 2, 3, 10, or 5 for a face-to-face
	 * pay), agrees to a return (7) or refuses it (back to the status before the request). A cancel
	 * or a return pays the buyer back.
	 */
	private static Object updateRecord(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		Map<String, Object> p = ST.find("payRecords", "id", r.param("payRecord.id"));
		if (p == null)
			throw new Fail(2, "无效的记录");
		int from = (int) num(p, "status"), to = r.intParam("payRecord.status", -1);
		boolean buyer = Store.same(p.get("userId"), u.get("id"));
		if (!buyer)
			storeOf(u, p.get("storeId"));
		boolean ok;
		if (buyer)
			ok = (to == 3 && from == 1) || (to == 5 && from == 2) || (to == 6 && (from == 2 || from == 5));
		else if (from == 6)
			ok = to == 7 || to == num(p, "beforeStatus");
		else
			ok = (to == 2 && (from == 1 || from == 3 || from == 10))
					|| (to == 4 && (from == 1 || from == 2 || from == 3 || from == 10 || (from == 5 && num(p, "dealType") == 3)));
		if (!ok)
			throw new Fail(2, "订单状态已改变，请刷新");
		if (to == 3 || to == 6)
			p.put("beforeStatus", from);
		if (to == 4 || to == 7)
			add(ST.find("user", "id", p.get("userId")), "coin", num(p, "money"));
		setStatus(p, to, from == 6 && to != 7 ? 11 : to, r.param("payRecord.statusDesc"));
		return null;
	}

	private static Object faceToFaceCreate(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		Object storeId = storeOf(u, r.param("payRecord.storeId"));
		double money = r.doubleParam("payRecord.totalPrice", 0);
		if (money <= 0)
			throw new Fail(2, "收款不能为0");
		String dealNumber;
		do
			dealNumber = "2" + String.format("%010d", (long) (RANDOM.nextDouble() * 1e10));
		while (ST.find("payRecords", "dealNumber", dealNumber) != null);
		Map<String, Object> p = row("payRecords", "userId", 0, "storeId", storeId, "dealType", 3, "dealNumber", dealNumber,
				"money", money, "status", 12, "statusDesc", r.param("payRecord.statusDesc"));
		p.put("payRecordId", p.get("id"));
		setStatus(p, 12, 12, r.param("payRecord.statusDesc"));
		return map("dealNumber", dealNumber, "payRecordId", p.get("id"));
	}

	/**
	 * The buyer pays a face-to-face deal, checked with the pay token: hashCode = md5(userId + token +
	 * payPassword + timingToken + storeId + money ("0.00") + payRecordId + privateKey). The chosen
	 * vouchers ("payRecord.ticketIds", [{ticketId, count}]) are used up and lower the price; the
	 * store's owner gets the rest, the buyer its points.
	 */
	private static Object faceToFacePay(Req r) throws Fail {
		Map<String, Object> p = ST.find("payRecords", "id", r.param("payRecord.id"));
		if (p == null || num(p, "dealType") != 3 || num(p, "status") != 12)
			throw new Fail(2, "无效的交易号");
		String money = new DecimalFormat("0.00").format(num(p, "money"));
		Map<String, Object> u = AccountActions.checkPayment(r, r.param("payRecord.userId") + r.param("payRecord.token"),
				p.get("storeId") + money + p.get("id"));
		double coupon = 0;
		List<Map<String, Object>> used = new ArrayList<>();
		for (Object o : Store.GSON.fromJson(r.param("payRecord.ticketIds") == null ? "[]" : r.param("payRecord.ticketIds"), List.class)) {
			Map<?, ?> t = (Map<?, ?>) o;
			for (int i = 0; i < ((Number) t.get("count")).intValue(); i++) {
				Map<String, Object> ut = null;
				for (Map<String, Object> x : ST.table("userTickets"))
					if (Store.same(x.get("userId"), u.get("id")) && Store.same(x.get("ticketId"), t.get("ticketId"))
							&& num(x, "status") == 0 && !used.contains(x))
						ut = x;
				if (ut == null)
					throw new Fail(5, "代金券不可用");
				used.add(ut);
				coupon += num(ut, "value");
			}
		}
		double pay = Math.max(0, num(p, "money") - coupon);
		if (pay > num(u, "coin"))
			throw new Fail(2, "余额不足");
		for (Map<String, Object> ut : used) {
			ut.put("status", 1);
			ut.put("statusName", "已使用");
		}
		Map<String, Object> store = ST.find("store", "id", p.get("storeId"));
		double points = Math.round(pay * (store == null ? 0 : num(store, "integralValue"))) / 100.0;
		add(u, "coin", -pay);
		add(u, "integral", points);
		Map<String, Object> owner = ST.find("myStore", "storeId", p.get("storeId"));
		if (owner != null)
			add(ST.find("user", "id", owner.get("userId")), "coin", pay);
		p.put("userId", u.get("id"));
		p.put("time", now());
		p.put("payValue", pay);
		p.put("couponValue", coupon);
		p.put("getIntegral", points);
		setStatus(p, 5, 5, "当面支付完成");
		return null;
	}

	/** A new store of the user, with its licence photo; the user becomes a seller who owns it. */
	private static Object newStore(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		byte[] image = r.files.get("image");
		if (image == null || empty(r.param("store.name")))
			throw new Fail(2, "开店信息不完整");
		Map<String, Object> st = map("id", ST.nextId("store"), "name", r.param("store.name"), "type", r.intParam("store.type", 0),
				"districtCode", u.get("districtCode"), "address", r.param("store.address"), "introduction",
				r.param("store.introduction"), "phone", r.param("store.phone"), "mainImage", ST.keep(image, r.fileNames.get("image")),
				"grade", 1.0, "integralValue", r.doubleParam("store.integralValue", 0), "latitude",
				r.doubleParam("store.latitude", 0), "longitude", r.doubleParam("store.longitude", 0), "sendMoney", 0.0);
		ST.table("store").add(st);
		row("myStore", "userId", u.get("id"), "storeId", st.get("id"));
		u.put("type", 2);
		return null;
	}

	/** A record of the signed-in buyer (or, for the store side, of a store the user acts for). */
	private static Map<String, Object> record(Req r, boolean store) throws Fail {
		Map<String, Object> u = ST.user(r);
		Map<String, Object> p = ST.find("payRecords", "id", r.param("payRecord.id"));
		if (p == null || (!store && !Store.same(p.get("userId"), u.get("id"))))
			throw new Fail(2, "无效的记录");
		if (store)
			storeOf(u, p.get("storeId"));
		return p;
	}

	/** The records matching, filtered by "payRecord.dealType" (-1 all) and "payRecord.statusList", the latest first. */
	private static List<Map<String, Object>> records(Req r, java.util.function.Predicate<Map<String, Object>> match) {
		int type = r.intParam("payRecord.dealType", -1);
		List<String> statusList = new ArrayList<>(r.values("payRecord.statusList"));
		statusList.remove(""); // sent empty for all
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> p : ST.table("payRecords"))
			if (match.test(p) && (type < 0 || num(p, "dealType") == type)
					&& (statusList.isEmpty() || statusList.contains(String.valueOf((int) num(p, "status")))))
				l.add(0, recordVO(p));
		return ST.page(l, r);
	}

	/** A record as the app reads it: its buyer, its store and the defaults of what it lacks. */
	static Map<String, Object> recordVO(Map<String, Object> p) {
		Map<String, Object> v = new LinkedHashMap<>(p);
		v.put("payRecordId", p.get("id"));
		Map<String, Object> buyer = ST.find("user", "id", p.get("userId"));
		Map<String, Object> store = ST.find("store", "id", p.get("storeId"));
		v.put("buyerName", buyer == null ? "" : buyer.get("username"));
		v.put("buyerPhone", buyer == null ? "" : buyer.get("phone"));
		v.put("buyerHeader", buyer == null ? "" : buyer.get("headImage"));
		v.put("storeName", store == null ? "" : store.get("name"));
		if (num(p, "dealType") == 3 && store != null)
			v.put("data", map("name", store.get("name"), "mainImage", store.get("mainImage"), "address", store.get("address")));
		for (Object[] d : new Object[][] { { "time", "" }, { "getIntegral", 0 }, { "payValue", p.get("money") }, { "couponValue", 0 },
				{ "beforeStatus", 0 }, { "storeConfirmCode", "" }, { "storeConfirmed", false }, { "isComment", false },
				{ "isSend", 0 }, { "sendMoney", 0 }, { "isSendAlert", 0 }, { "messages", new ArrayList<>() } })
			v.putIfAbsent((String) d[0], d[1]);
		return v;
	}

	@SuppressWarnings("unchecked")
	private static void setStatus(Map<String, Object> p, int status, int messageStatus, String desc) {
		p.put("status", status);
		List<Object> m = (List<Object>) p.computeIfAbsent("messages", k -> new ArrayList<>());
		m.add(map("payStatus", messageStatus, "statusDesc", desc == null ? "" : desc, "typeTime", now()));
	}

	/** The store id if the user owns that store or was granted it; status 2 if not. */
	static Object storeOf(Map<String, Object> u, Object storeId) throws Fail {
		for (Map<String, Object> m : ST.table("myStore"))
			if (Store.same(m.get("userId"), u.get("id")) && Store.same(m.get("storeId"), storeId))
				return m.get("storeId");
		if (storeId != null && Store.same(u.get("isGrant"), storeId) && num(u, "isGrant") > 0)
			return u.get("isGrant");
		throw new Fail(2, "您没有该店铺的权限");
	}

	/** The user the param names (the app sends the giver or receiver's id under its own name), checked by token. */
	private static Map<String, Object> user(Req r, String idParam) throws Fail {
		Map<String, Object> u = ST.find("user", "id", r.param(idParam));
		if (u == null)
			throw new Fail(-1, "请先登录");
		if (!String.valueOf(u.get("token")).equals(r.param("gc.token")))
			throw new Fail(1, "当前用户在其他设备登陆,请重新登陆!");
		return u;
	}

	/** The user's rows of a table, the latest first. */
	private static List<Map<String, Object>> mine(String table, String field, Map<String, Object> u) {
		List<Map<String, Object>> l = HomeActions.select(ST.table(table), x -> Store.same(x.get(field), u.get("id")));
		Collections.reverse(l);
		return l;
	}

	/** A new row with an id and the time, added to the table. */
	private static Map<String, Object> row(String table, Object... kv) {
		Map<String, Object> m = map("id", ST.nextId(table), "timeText", now());
		m.putAll(map(kv));
		ST.table(table).add(m);
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static double num(Map<String, Object> row, String field) {
		Object o = row.get(field);
		return o instanceof Number ? ((Number) o).doubleValue() : o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString());
	}

	/** Changes a balance (coin or points) as a ledger does: kept to the cent. */
	static void add(Map<String, Object> row, String field, double d) {
		row.put(field, GoodsActions.round(num(row, field) + d));
	}

	private static boolean empty(Object o) {
		return o == null || o.toString().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
