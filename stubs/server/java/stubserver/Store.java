package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's backend: its database, tables of rows held in memory. The tables are
 * seeded from the files seed-&lt;area&gt;.json on the class path (stubs/server/data); a table named
 * in two seed files gets the rows of both. reset() reloads the seeds and drops uploaded files.
 */
public class Store {
	private static final String[] AREAS = { "home", "account", "goods", "money", "fun", "push" };
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping()
			.create();

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();

	Store() {
		reset();
	}

	public synchronized void reset() {
		tables.clear();
		uploads.clear();
		for (String area : AREAS) {
			InputStream in = Store.class.getResourceAsStream("/seed-" + area + ".json");
			if (in == null)
				continue;
			Map<String, List<Map<String, Object>>> seed = GSON.fromJson(
					new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, List<Map<String, Object>>>>() {
					}.getType());
			seed.forEach((name, rows) -> table(name).addAll(rows));
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, n -> new ArrayList<>());
	}

	/** The first row whose field equals value (numbers by value, so 3 finds "3"), or null. */
	public Map<String, Object> find(String table, String field, Object value) {
		if (value == null)
			return null;
		for (Map<String, Object> row : table(table))
			if (same(row.get(field), value))
				return row;
		return null;
	}

	public static boolean same(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		try {
			return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
		} catch (NumberFormatException e) {
			return a.toString().equals(b.toString());
		}
	}

	/** One more than the largest "id" in the table. */
	public long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : table(table))
			if (row.get("id") instanceof Number)
				max = Math.max(max, ((Number) row.get("id")).longValue());
		return max + 1;
	}

	/**
	 * The rows from the app's "start" offset, at most "limit" of them. The app also sends them with a
	 * prefix ("store.start", "gc.limit"), which is accepted too.
	 */
	public <T> List<T> page(List<T> list, Req req) {
		int start = Math.max(0, pageParam(req, "start", 0));
		int limit = pageParam(req, "limit", list.size());
		return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(list.size(), start + limit)));
	}

	private static int pageParam(Req req, String name, int dflt) {
		for (String key : req.params.keySet())
			if (key.equals(name) || key.endsWith("." + name))
				return req.intParam(key, dflt);
		return dflt;
	}

	/**
	 * The signed-in user a request names: the app sends its id as "userId", "X.userId" or
	 * "userInfo.id", with its login token as "token" or "X.token". Status 1 (signed in elsewhere)
	 * when the token is not the user's current one.
	 */
	public Map<String, Object> user(Req req) throws Fail {
		String id = null, token = null;
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			String k = e.getKey();
			if (k.equals("userId") || k.endsWith(".userId") || k.equals("userInfo.id"))
				id = e.getValue();
			else if (k.equals("token") || k.endsWith(".token"))
				token = e.getValue();
		}
		Map<String, Object> user = find("user", "id", id);
		if (user == null)
			throw new Fail(-1, "请先登录");
		if (token != null && !token.equals(user.get("token")))
			throw new Fail(1, "当前用户在其他设备登陆,请重新登陆!");
		return user;
	}

	/** Keeps an uploaded file; the server answers GET of the returned path with it. */
	public synchronized String keep(byte[] data, String fileName) {
		String path = "/diandian2/upload/" + (uploads.size() + 1) + "-" + fileName.replaceAll("[^\\w.-]", "_");
		uploads.put(path, data);
		return path;
	}

	synchronized byte[] upload(String path) {
		return uploads.get(path.replaceAll("/+", "/"));
	}
}
