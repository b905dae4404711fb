package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's backend: one request, with the query, form (x-www-form-urlencoded) and
 * multipart/form-data parameters the app posts. A name sent more than once keeps its first value in
 * params, and all of them, apart, in values(name).
 */
public class Req {
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, List<String>> all = new LinkedHashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final Map<String, String> fileNames = new LinkedHashMap<>();

	public Req(String path) {
		this.path = path;
	}

	Req(HttpExchange ex) throws IOException {
		this(ex.getRequestURI().getPath());
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && b.find())
			parseMultipart(body, b.group(1));
		else
			parseForm(new String(body, StandardCharsets.UTF_8));
	}

	public String param(String name) {
		return params.get(name);
	}

	public List<String> values(String name) {
		return all.getOrDefault(name, List.of());
	}

	public int intParam(String name, int dflt) {
		Double d = number(name);
		return d == null ? dflt : d.intValue();
	}

	public long longParam(String name, long dflt) {
		try {
			return Long.parseLong(params.get(name).trim());
		} catch (RuntimeException e) {
			Double d = number(name);
			return d == null ? dflt : d.longValue();
		}
	}

	public double doubleParam(String name, double dflt) {
		Double d = number(name);
		return d == null ? dflt : d;
	}

	private Double number(String name) {
		try {
			return Double.valueOf(params.get(name).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	void add(String name, String value) {
		params.putIfAbsent(name, value);
		all.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // after the delimiter and its CRLF ("--" ends it)
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher n = NAME.matcher(head), f = FILE_NAME.matcher(head);
			if (n.find()) {
				if (f.find()) {
					files.put(n.group(1), data);
					fileNames.put(n.group(1), f.group(1));
				} else {
					add(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	@Override
	public String toString() {
		return path + " " + params + (files.isEmpty() ? "" : " files " + fileNames);
	}
}
