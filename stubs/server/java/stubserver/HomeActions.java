package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the shop's backend: the start path's actions (cities, version, login, the home page
 * and the store, group-buy and promotion tabs), from the tables of seed-home.json. The views of a
 * store, goods or offer row as the app's beans read them (storeVO, goodsVO, ...) are public for the
 * other areas' actions.
 */
public class HomeActions {
	private static final Store ST = StubServer.store();

	public static void register(StubServer s) {
		s.on("getAllCity", r -> ST.table("city"));
		s.on("getAllCountyInCity", HomeActions::counties);
		s.on("getNewVersion", r -> ST.table("version").get(ST.table("version").size() - 1));
		s.on("userLogin", HomeActions::userLogin);
		s.on("getStoreTypeHome", r -> categories(false));
		s.on("getAllCategory", r -> categories(true));
		s.on("getAdmentInfo", r -> select(ST.table("ad"), row -> inDistrict(row.get("districtCode"), district(r))));
		s.on("getHomePagePromotion", r -> first(2, offers("promotion", r)));
		s.on("getHomePageGroupOn", r -> first(2, offers("groupOn", r)));
		s.on("getHomePageSpecailGoods", r -> first(2, offers("special", r)));
		s.on("getHomePageLocalGoods", r -> first(2, sorted(goods(r, g -> Boolean.TRUE.equals(g.get("isLocalGoods"))), 1)));
		s.on("publishYYYWinners", r -> {
			List<Map<String, Object>> l = select(ST.table("shakeRecord"), w -> inDistrict(w.get("districtCode"), district(r)));
			Collections.reverse(l); // the latest first
			return first(10, l);
		});
		s.on("goodsYouLike", r -> {
			int type = r.intParam("type", 0); // 2: special goods, 4: promotion goods, else any
			String flag = type == 2 ? "isSpecial" : type == 4 ? "isPrefer" : null;
			return first(6, sorted(goods(r, g -> flag == null || Boolean.TRUE.equals(g.get(flag))), 2));
		});
		s.on("storeYouLike", r -> first(4, sorted(stores(r), 2)));
		s.on("getStoreList", r -> ST.page(sorted(stores(r), orderId(r)), r));
		s.on("getGroupOnList", r -> ST.page(sorted(offers("groupOn", r), orderId(r)), r));
		s.on("getPromotionList", r -> ST.page(sorted(offers("promotion", r), orderId(r)), r));
		// "store.isSpecial" 0: local specialities only, else any goods
		s.on("getGoodsList", r -> ST.page(sorted(goods(r, g -> r.intParam("store.isSpecial", 1) != 0
				|| Boolean.TRUE.equals(g.get("isLocalGoods"))), orderId(r)), r));
		s.on("getSpecailGoodsList", r -> ST.page(sorted(offers("special", r), orderId(r)), r));
		s.on("globalSearch", HomeActions::globalSearch);
		s.on("findCustomer", r -> {
			Map<String, Object> st = ST.find("store", "id", r.param("store.id"));
			if (st == null)
				throw new Fail(-1, "店铺不存在");
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("username", st.get("name") + "客服");
			v.put("phone", st.get("phone"));
			return v;
		});
		s.on("feedback", r -> {
			Map<String, Object> fb = new LinkedHashMap<>();
			fb.put("id", ST.nextId("feedback"));
			fb.put("userId", ST.user(r).get("id"));
			fb.put("opinion", r.param("fb.opinion"));
			ST.table("feedback").add(fb);
			return null;
		});
	}

	/** Stores ("what" 0) or goods (1) of the district whose name, address or description holds "keyWord". */
	private static Object globalSearch(Req r) {
		String k = r.param("keyWord");
		Predicate<Map<String, Object>> has = v -> k != null && (v.get("name") + "|" + v.get("address") + "|"
				+ v.get("introduction") + "|" + v.get("goodsName") + "|" + v.get("goodsDescription")).contains(k);
		return ST.page(r.intParam("what", 1) == 0 ? select(stores(r), has) : goods(r, has), r);
	}

	/** The city itself first (the whole city), then its counties; for a county (the user's, after login), those of its city. */
	private static Object counties(Req r) throws Fail {
		Map<String, Object> county = ST.find("county", "code", r.param("district.code"));
		Map<String, Object> city = ST.find("city", "code", county != null ? county.get("cityCode") : r.param("district.code"));
		if (city == null)
			throw new Fail(-1, "地区不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(city);
		list.addAll(select(ST.table("county"), c -> city.get("code").equals(c.get("cityCode"))));
		return list;
	}

	private static Object userLogin(Req r) throws Fail {
		Map<String, Object> user = ST.find("user", "phone", r.param("userInfo.phone"));
		if (user == null || !user.get("password").equals(r.param("userInfo.password")))
			throw new Fail(-1, "手机号或密码错误");
		user.put("token", UUID.randomUUID().toString());
		return userVO(user);
	}

	/** A user row as the app's User reads it: with the login password (the app checks it locally), payPassword "1" when one is set, else "0". */
	public static Map<String, Object> userVO(Map<String, Object> user) {
		Map<String, Object> u = new LinkedHashMap<>(user);
		u.remove("payPwd");
		Object pay = user.get("payPwd");
		u.put("payPassword", pay == null || pay.toString().isEmpty() ? "0" : "1");
		return u;
	}

	/** Top-level store types in order; with their sub-types under "list" when withList. */
	private static List<Map<String, Object>> categories(boolean withList) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : select(ST.table("storeType"), t -> Store.same(t.get("parentId"), 0))) {
			Map<String, Object> v = new LinkedHashMap<>(t);
			if (withList)
				v.put("list", select(ST.table("storeType"), c -> Store.same(c.get("parentId"), t.get("id"))));
			list.add(v);
		}
		return list;
	}

	/** The district code a request names: "code", "districCode" or "districtCode", with any prefix. */
	public static String district(Req r) {
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String k = e.getKey().substring(e.getKey().lastIndexOf('.') + 1);
			if (k.equals("code") || k.equals("districCode") || k.equals("districtCode"))
				return e.getValue();
		}
		return null;
	}

	/** Whether a row's district is the code asked for: the same, or one is the city of the other. */
	public static boolean inDistrict(Object rowCode, String code) {
		if (code == null || code.isEmpty() || code.equals(rowCode))
			return true;
		Map<String, Object> county = ST.find("county", "code", rowCode), asked = ST.find("county", "code", code);
		return county != null && code.equals(county.get("cityCode"))
				|| asked != null && asked.get("cityCode").equals(rowCode);
	}

	/** Whether a store is of the store type asked for ("store.type"; -1 or none: any), or of its sub-types. */
	public static boolean ofType(Map<String, Object> store, Req r) {
		int type = r.intParam("store.type", -1);
		Map<String, Object> t = ST.find("storeType", "id", store.get("type"));
		return type == -1 || Store.same(store.get("type"), type) || t != null && Store.same(t.get("parentId"), type);
	}

	/** Stores of the district and type asked for. */
	public static List<Map<String, Object>> stores(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : ST.table("store"))
			if (inDistrict(s.get("districtCode"), district(r)) && ofType(s, r))
				list.add(storeVO(s, r));
		return list;
	}

	/** Goods (as goodsVO) of stores of the district and type asked for, that match. */
	public static List<Map<String, Object>> goods(Req r, Predicate<Map<String, Object>> match) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : ST.table("goods")) {
			Map<String, Object> s = ST.find("store", "id", g.get("storeId"));
			Map<String, Object> v = goodsVO(g, r);
			if (s != null && inDistrict(s.get("districtCode"), district(r)) && ofType(s, r) && match.test(v))
				list.add(v);
		}
		return list;
	}

	/** The rows of an offer table ("promotion", "special", "groupOn") whose goods are in the district and type asked for. */
	public static List<Map<String, Object>> offers(String table, Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : ST.table(table)) {
			Map<String, Object> g = ST.find("goods", "id", o.get("goodsId"));
			Map<String, Object> s = g == null ? null : ST.find("store", "id", g.get("storeId"));
			if (s != null && inDistrict(s.get("districtCode"), district(r)) && ofType(s, r))
				list.add(offerVO(o, g, r));
		}
		return list;
	}

	/** A store row as StoreVO reads it, with its distance and what its goods offer. */
	public static Map<String, Object> storeVO(Map<String, Object> store, Req r) {
		Map<String, Object> v = new LinkedHashMap<>(store);
		Double d = distance(store, r);
		if (d != null)
			v.put("distance", d);
		for (Map<String, Object> g : select(ST.table("goods"), g -> Store.same(g.get("storeId"), store.get("id")))) {
			if (Boolean.TRUE.equals(g.get("isLocalGoods")))
				v.put("hasLocalGoods", true);
			if (ST.find("promotion", "goodsId", g.get("id")) != null)
				v.put("hasPromotion", true);
			if (ST.find("special", "goodsId", g.get("id")) != null)
				v.put("hasSpecial", true);
			if (ST.find("groupOn", "goodsId", g.get("id")) != null)
				v.put("hasGroupOn", true);
		}
		return v;
	}

	/**
	 * A goods row as GoodsVO reads it: its id as goodsId, its store's name, address and distance, and
	 * the promotion (price is then the promotion's), special offer and group-buy it is in.
	 */
	public static Map<String, Object> goodsVO(Map<String, Object> goods, Req r) {
		Map<String, Object> v = new LinkedHashMap<>(goods);
		v.put("goodsId", v.remove("id"));
		Map<String, Object> s = ST.find("store", "id", goods.get("storeId"));
		if (s != null) {
			v.put("storeName", s.get("name"));
			v.put("storeAddress", s.get("address"));
			Double d = distance(s, r);
			if (d != null)
				v.put("distance", d);
		}
		Map<String, Object> p = ST.find("promotion", "goodsId", goods.get("id"));
		if (p != null) {
			v.put("isPrefer", true);
			v.put("preferId", p.get("id"));
			v.put("price", p.get("price"));
		}
		Map<String, Object> sp = ST.find("special", "goodsId", goods.get("id"));
		if (sp != null) {
			v.put("isSpecial", true);
			v.put("specialId", sp.get("id"));
		}
		Map<String, Object> g = ST.find("groupOn", "goodsId", goods.get("id"));
		if (g != null) {
			v.put("hasGroupOn", true);
			v.put("groupOnId", g.get("id"));
		}
		return v;
	}

	/** An offer row (promotion, special or group-buy) over its goods' view; a group-buy's name is its store's. */
	public static Map<String, Object> offerVO(Map<String, Object> offer, Map<String, Object> goods, Req r) {
		Map<String, Object> v = goodsVO(goods, r);
		v.putAll(offer);
		if (offer.containsKey("deposit"))
			v.put("name", v.get("storeName"));
		return v;
	}

	/**
	 * Metres from the position the app sends (latitude/longitude, or lat/lon from the search) to the
	 * store; null when it sends none (0, 0).
	 */
	public static Double distance(Map<String, Object> store, Req r) {
		double lat = r.doubleParam("latitude", r.doubleParam("lat", 0)), lon = r.doubleParam("longitude", r.doubleParam("lon", 0));
		if ((lat == 0 && lon == 0) || !(store.get("latitude") instanceof Number))
			return null;
		double la = Math.toRadians(((Number) store.get("latitude")).doubleValue()), lb = Math.toRadians(lat);
		double dl = Math.toRadians(((Number) store.get("longitude")).doubleValue() - lon);
		double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return (double) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** The app's sort order "store.orderId": 1 nearest first, 2 most popular first, else as stored. */
	public static int orderId(Req r) {
		return r.intParam("store.orderId", 0);
	}

	/** Sorted by order 1 (distance) or 2 (popularity: visits, sales or group-buy members). */
	public static List<Map<String, Object>> sorted(List<Map<String, Object>> list, int order) {
		List<Map<String, Object>> l = new ArrayList<>(list);
		if (order == 1)
			l.sort(Comparator.comparingDouble(v -> v.get("distance") == null ? 0 : (Double) v.get("distance")));
		else if (order == 2)
			l.sort(Comparator.comparingDouble(v -> -popularity(v)));
		return l;
	}

	private static double popularity(Map<String, Object> v) {
		for (String k : new String[] { "visitisCount", "nowCount", "sellCount" })
			if (v.get(k) instanceof Number)
				return ((Number) v.get(k)).doubleValue();
		return 0;
	}

	public static List<Map<String, Object>> select(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> row : rows)
			if (p.test(row))
				l.add(row);
		return l;
	}

	private static <T> List<T> first(int n, List<T> list) {
		return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
	}
}
