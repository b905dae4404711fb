package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the shop's backend: the fun and news actions (shake for prizes, prize detail, the quiz,
 * news flashes), from the tables of seed-fun.json. Prizes won go to the users' tickets (userTickets).
 */
public class FunActions {
	private static final Store ST = StubServer.store();
	/** The draw; tests may replace it to fix the outcome. */
	public static Random random = new Random();

	public static void register(StubServer s) {
		s.on("allowYaoyiyao", FunActions::allowShake);
		s.on("yaoyiyao", FunActions::shake);
		s.on("getUserTicketInfoById", r -> {
			Map<String, Object> t = ST.find("userTickets", "id", r.param("ut.id"));
			if (t == null || !Store.same(t.get("userId"), ST.user(r).get("id")))
				throw new Fail(2, "奖品不存在");
			Map<String, Object> v = new LinkedHashMap<>(t);
			Map<String, Object> store = ST.find("store", "id", t.get("storeId"));
			v.putIfAbsent("storeName", store == null ? "" : store.get("name"));
			return v;
		});
		s.on("getQuestionCategory", FunActions::questionTypes);
		s.on("getQuestionStart", FunActions::startQuestions);
		s.on("getQuestionInfoById", r -> {
			Map<String, Object> v = new LinkedHashMap<>(row("question", r.param("qi.id")));
			v.remove("answer");
			return v;
		});
		s.on("answerQuestion", FunActions::answer);
		s.on("getMyQuestion", r -> ST.page(mine("question", "questionType", ST.user(r)), r));
		s.on("publishQuestion", FunActions::publishQuestion);
		s.on("getNewsflashCategory", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : HomeActions.select(ST.table("newsflashType"),
					t -> HomeActions.inDistrict(t.get("districtCode"), HomeActions.district(r)))) {
				Map<String, Object> v = new LinkedHashMap<>(t);
				v.put("total", news(r, t.get("id")).size());
				l.add(v);
			}
			return l;
		});
		s.on("getNewsflashes", r -> ST.page(news(r, r.param("ni.type")), r));
		s.on("getMyNewsflashes", r -> ST.page(mine("newsflash", "newsflashType", ST.user(r)), r));
		s.on("publishNewsflash", FunActions::publishNews);
		s.on("addVisitCount", r -> {
			if (r.intParam("collect.type", -1) != 99)
				return GoodsActions.count(r, "visitCount");
			Map<String, Object> n = row("newsflash", r.param("collect.typeId"));
			n.put("visitCount", (long) num(n, "visitCount") + 1);
			return null;
		});
	}

	/** The cost of a draw, the tries left today and the prizes of the user's district. */
	private static Object allowShake(Req r) throws Fail {
		Map<String, Object> u = ST.user(r), set = ST.table("shakeSetting").get(0);
		List<Map<String, Object>> tickets = new ArrayList<>();
		for (Map<String, Object> p : prizes(u)) {
			Map<String, Object> t = new LinkedHashMap<>();
			for (String k : new String[] { "name", "image", "value" })
				t.put(k, p.get(k));
			tickets.add(t);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("integral", set.get("integral"));
		m.put("times", triesLeft(u, set));
		m.put("tickets", tickets);
		return m;
	}

	/** A draw: takes the points and a try; wins a prize by the prizes' rates (the prize, or null for none). */
	private static Object shake(Req r) throws Fail {
		Map<String, Object> u = ST.user(r), set = ST.table("shakeSetting").get(0);
		if (triesLeft(u, set) <= 0)
			throw new Fail(2, "今天次数用完了！");
		if (num(u, "integral") < num(set, "integral"))
			throw new Fail(2, "积分不足");
		MoneyActions.add(u, "integral", -num(set, "integral"));
		ST.table("shakeDraw").add(new LinkedHashMap<>(Map.of("userId", u.get("id"), "date", LocalDate.now().toString())));
		double x = random.nextDouble(), sum = 0;
		for (Map<String, Object> p : prizes(u)) {
			sum += num(p, "rate");
			if (x < sum) {
				p.put("stock", (long) num(p, "stock") - 1);
				Map<String, Object> t = new LinkedHashMap<>(p);
				t.keySet().removeAll(Arrays.asList("rate", "stock", "districtCode"));
				t.put("ticketId", p.get("id"));
				t.put("id", ST.nextId("userTickets"));
				t.put("userId", u.get("id"));
				t.put("idNumber", String.format("%012d", (long) (random.nextDouble() * 1e12)));
				t.put("status", 0);
				t.put("statusName", "未使用");
				ST.table("userTickets").add(t);
				ST.table("shakeRecord").add(new LinkedHashMap<>(Map.of("id", ST.nextId("shakeRecord"), "userId", u.get("id"),
						"phone", u.get("phone"), "name", p.get("name"), "districtCode", u.get("districtCode"))));
				return t;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> prizes(Map<String, Object> u) {
		return HomeActions.select(ST.table("shakePrize"),
				p -> num(p, "stock") > 0 && HomeActions.inDistrict(p.get("districtCode"), (String) u.get("districtCode")));
	}

	private static int triesLeft(Map<String, Object> u, Map<String, Object> set) {
		String today = LocalDate.now().toString();
		return (int) num(set, "times") - HomeActions.select(ST.table("shakeDraw"),
				d -> Store.same(d.get("userId"), u.get("id")) && today.equals(d.get("date"))).size();
	}

	/** The question types of the district, each with the questions left to the user and their rewards. */
	private static Object questionTypes(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> t : HomeActions.select(ST.table("questionType"),
				t -> HomeActions.inDistrict(t.get("districtCode"), HomeActions.district(r)))) {
			Map<String, Object> v = new LinkedHashMap<>(t);
			List<Map<String, Object>> qs = open(u, t.get("id"));
			double reward = 0;
			for (Map<String, Object> q : qs)
				reward += num(q, "reward");
			v.put("total", qs.size());
			v.put("reward", GoodsActions.round(reward));
			l.add(v);
		}
		return l;
	}

	/** The questions of a type the user may still answer: others', with answers left, not yet answered by the user. */
	private static List<Map<String, Object>> open(Map<String, Object> u, Object type) {
		List<Object> answered = new ArrayList<>();
		for (Map<String, Object> rec : ST.table("questionRecord"))
			if (Store.same(rec.get("userId"), u.get("id")))
				answered.addAll((List<?>) rec.get("questionId"));
		return HomeActions.select(ST.table("question"), q -> Store.same(q.get("type"), type) && num(q, "remainCount") > 0
				&& !Store.same(q.get("userId"), u.get("id")) && answered.stream().noneMatch(a -> Store.same(a, q.get("id"))));
	}

	/** Starts a round of a type: takes the type's points, hands out up to 5 open questions. */
	private static Object startQuestions(Req r) throws Fail {
		Map<String, Object> u = ST.user(r), type = row("questionType", r.param("qi.type"));
		List<Map<String, Object>> qs = open(u, type.get("id"));
		if (qs.isEmpty())
			throw new Fail(2, "所选答题已经答完了，下次抓紧机会哦！");
		if (num(u, "integral") < num(type, "integral"))
			throw new Fail(2, "你的积分不足，请先消费获取或购买积分。");
		MoneyActions.add(u, "integral", -num(type, "integral"));
		List<Object> ids = new ArrayList<>();
		for (Map<String, Object> q : qs.subList(0, Math.min(5, qs.size())))
			ids.add(q.get("id"));
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("id", ST.nextId("questionRecord"));
		rec.put("userId", u.get("id"));
		rec.put("questionId", ids);
		rec.put("answered", new ArrayList<>());
		ST.table("questionRecord").add(rec);
		return Map.of("questionRecordId", rec.get("id"), "questionId", ids);
	}

	/** An answer of a round's question: result 1 and the reward to the user's coin when right, else 0. */
	private static Object answer(Req r) throws Fail {
		Map<String, Object> u = ST.user(r), q = row("question", r.param("qa.questionId"));
		Map<String, Object> rec = ST.find("questionRecord", "id", r.param("qa.questionRecordId"));
		if (rec == null || !Store.same(rec.get("userId"), u.get("id"))
				|| ((List<?>) rec.get("questionId")).stream().noneMatch(id -> Store.same(id, q.get("id"))))
			throw new Fail(2, "题目有更新，请重新答题。");
		@SuppressWarnings("unchecked")
		List<Object> done = (List<Object>) rec.get("answered");
		if (done.stream().anyMatch(id -> Store.same(id, q.get("id"))) || num(q, "remainCount") <= 0)
			throw new Fail(2, "此题已经答过了！");
		done.add(q.get("id"));
		q.put("remainCount", (long) num(q, "remainCount") - 1);
		boolean right = String.valueOf(q.get("answer")).equalsIgnoreCase(r.param("qa.answer"));
		if (right)
			MoneyActions.add(u, "coin", num(q, "reward"));
		return Map.of("result", right ? 1 : 0);
	}

	/** A question: its cost (count x reward) comes off the user's coin; open to others at once. */
	private static Object publishQuestion(Req r) throws Fail {
		Map<String, Object> u = ST.user(r), type = row("questionType", r.param("qi.type"));
		int count = r.intParam("qi.totalCount", 0);
		double reward = r.doubleParam("qi.reward", 0);
		if (num(u, "coin") < count * reward)
			throw new Fail(2, "余额不足");
		MoneyActions.add(u, "coin", -count * reward);
		List<Map<String, String>> options = new ArrayList<>();
		for (String d : r.values("description"))
			options.add(Map.of("description", d));
		Map<String, Object> q = published(r, "question", u, "qi.");
		q.put("districtCode", type.get("districtCode"));
		q.put("reward", reward);
		q.put("totalCount", count);
		q.put("remainCount", count);
		q.put("answer", r.param("qi.answer"));
		q.put("options", options);
		q.put("statusName", "进行中");
		return null;
	}

	/** A news flash: kept for audit (status 0), shown in the user's own list. */
	private static Object publishNews(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		row("newsflashType", r.param("ni.type"));
		Map<String, Object> n = published(r, "newsflash", u, "ni.");
		n.put("districtCode", u.get("districtCode"));
		n.put("status", 0);
		n.put("statusName", "审核中");
		return null;
	}

	/** A new row of table from the post's type, title, content and image. */
	private static Map<String, Object> published(Req r, String table, Map<String, Object> u, String prefix) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", ST.nextId(table));
		row.put("userId", u.get("id"));
		row.put("title", r.param(prefix + "title"));
		row.put("content", r.param(prefix + "content"));
		row.put("type", r.intParam(prefix + "type", 0));
		row.put("image", r.files.containsKey("image") ? ST.keep(r.files.get("image"), r.fileNames.get("image")) : "");
		row.put("timeText", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		ST.table(table).add(row);
		return row;
	}

	/** The approved news flashes of a type in the district asked for, newest first, with their authors. */
	private static List<Map<String, Object>> news(Req r, Object type) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> n : HomeActions.select(ST.table("newsflash"), n -> Store.same(n.get("type"), type)
				&& num(n, "status") == 1 && HomeActions.inDistrict(n.get("districtCode"), HomeActions.district(r)))) {
			Map<String, Object> v = new LinkedHashMap<>(n), author = ST.find("user", "id", n.get("userId"));
			v.put("username", author == null ? "" : author.get("username"));
			v.put("headImage", author == null ? "" : author.get("headImage"));
			l.add(v);
		}
		Collections.reverse(l);
		return l;
	}

	/** The user's rows of table, newest first, with their type's name. */
	private static List<Map<String, Object>> mine(String table, String typeTable, Map<String, Object> u) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> row : HomeActions.select(ST.table(table), x -> Store.same(x.get("userId"), u.get("id")))) {
			Map<String, Object> v = new LinkedHashMap<>(row), type = ST.find(typeTable, "id", row.get("type"));
			v.remove("answer");
			v.put("typeName", type == null ? "" : type.get("name"));
			l.add(v);
		}
		Collections.reverse(l);
		return l;
	}

	private static Map<String, Object> row(String table, Object id) throws Fail {
		Map<String, Object> row = ST.find(table, "id", id);
		if (row == null)
			throw new Fail(2, "记录不存在");
		return row;
	}

	private static double num(Map<String, Object> row, String field) {
		Object v = row.get(field);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}
}
