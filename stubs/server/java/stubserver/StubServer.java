package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's backend, which can't be had: a small HTTP server on port 8888 of the
 * address the JVM's hosts file gives www.shop.example (every host the app names maps there). A path
 * ending in "X.action" (after "mobile!", "user!" ...) goes to the action registered as "X", which
 * answers {"status":0,"reason":"","root":...}; uploaded files are served back at their path; the
 * help page is a small HTML page; any other GET is an image and gets a plain coloured PNG.
 * Port 8888 speaks both plain HTTP and HTTPS (the first byte of a connection tells which): the
 * certificate is the key store named by the system property javax.net.ssl.keyStore, which the build
 * makes for every host in stubs/hosts and the tests' JVM also trusts (javax.net.ssl.trustStore).
 * Each area registers its actions in stubserver.&lt;Area&gt;Actions.register(StubServer).
 */
public class StubServer {
	private static final String[] AREAS = { "Home", "Account", "Goods", "Money", "Fun", "Push" };
	private static final Pattern ACTION = Pattern.compile("([A-Za-z0-9_]+)\\.action$");
	private static final Pattern SECRET = Pattern.compile("(?i)(token|password)$");
	private static final Store STORE = new Store();
	private static StubServer running;

	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, byte[]> fileActions = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) {
		StubServer s = ensureStarted();
		System.out.println("stub server on http(s)://" + s.http.getAddress().getAddress().getHostAddress() + ":8888");
	}

	/** Starts the server once per JVM. */
	public static synchronized StubServer ensureStarted() {
		if (running == null) {
			StubServer s = new StubServer();
			for (String area : AREAS) {
				try {
					Class.forName("stubserver." + area + "Actions").getMethod("register", StubServer.class)
							.invoke(null, s);
				} catch (ClassNotFoundException e) {
					// that area has no actions yet
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(area + "Actions.register", e);
				}
			}
			try {
				InetAddress addr;
				try {
					addr = InetAddress.getByName("www.shop.example");
				} catch (UnknownHostException e) {
					addr = InetAddress.getLoopbackAddress(); // run alone without the hosts file
				}
				s.http = HttpServer.create(new InetSocketAddress(addr, 0), 50);
				s.https = HttpsServer.create(new InetSocketAddress(addr, 0), 50);
				s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				ServerSocket front = new ServerSocket(8888, 50, addr);
				Thread t = new Thread(() -> s.accept(front), "stub-8888");
				t.setDaemon(true);
				t.start();
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			for (HttpServer server : new HttpServer[] { s.http, s.https }) {
				server.createContext("/", s::serve);
				server.start();
			}
			running = s;
		}
		return running;
	}

	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Hands each connection on port 8888 to the HTTPS server when it opens with a TLS record (0x16), else to HTTP. */
	private void accept(ServerSocket front) {
		while (true) {
			try {
				Socket in = front.accept();
				new Thread(() -> {
					try (Socket client = in) {
						int first = client.getInputStream().read();
						if (first < 0)
							return;
						HttpServer to = first == 0x16 ? https : http;
						try (Socket server = new Socket(to.getAddress().getAddress(), to.getAddress().getPort())) {
							server.getOutputStream().write(first);
							Thread up = new Thread(() -> pipe(client, server));
							up.setDaemon(true);
							up.start();
							pipe(server, client);
						}
					} catch (IOException e) {
						// the connection closed
					}
				}).start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	public static Store store() {
		return STORE;
	}

	/** Back to the seeded data, as at start. */
	public static void reset() {
		STORE.reset();
	}

	public void on(String action, Action a) {
		actions.put(action, a);
	}

	/** An action that answers a file (the app's download) instead of JSON. */
	public void onFile(String action, byte[] body) {
		fileActions.put(action, body);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m = ACTION.matcher(path);
			byte[] file;
			boolean action = m.find();
			if (action && fileActions.containsKey(m.group(1))) {
				send(ex, "application/octet-stream", fileActions.get(m.group(1)));
			} else if (action) {
				send(ex, "application/json; charset=utf-8", answer(m.group(1), new Req(ex), ex instanceof HttpsExchange).getBytes(StandardCharsets.UTF_8));
			} else if ((file = STORE.upload(path)) != null) {
				send(ex, "application/octet-stream", file);
			} else if (path.endsWith("/help/help.html")) {
				send(ex, "text/html; charset=utf-8", HELP.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, "image/png", png(path));
			}
		} finally {
			ex.close();
		}
	}

	/** An action that is sent a token or a password is answered over HTTPS alone. */
	private String answer(String name, Req req, boolean secure) {
		String json;
		try {
			Action a = actions.get(name);
			if (a == null)
				throw new Fail(-1, "no action " + name);
			if (!secure && req.params.keySet().stream().anyMatch(SECRET.asPredicate()))
				throw new Fail(-1, "请使用HTTPS");
			json = "{\"status\":0,\"reason\":\"\",\"root\":" + Store.GSON.toJson(a.handle(req)) + "}";
		} catch (Fail f) {
			json = "{\"status\":" + f.status + ",\"reason\":" + Store.GSON.toJson(f.getMessage()) + ",\"root\":null}";
		} catch (RuntimeException e) {
			e.printStackTrace();
			json = "{\"status\":-1,\"reason\":\"服务器错误\",\"root\":null}";
		}
		System.out.println("stub " + name + " " + req + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
		return json;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** A small PNG of one colour, picked from the path, so different images look different. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head><body>"
			+ "<h2><a name=\"user_level\" id=\"user_level\">会员等级</a></h2><p>消费和参与活动可获得积分，积分越多等级越高；部分特价商品要求达到相应等级才能购买。</p>"
			+ "<h2><a name=\"coin\" id=\"coin\">东东币</a></h2><p>东东币可通过充值卡或在线充值获得，用于在商家消费，支付时需输入支付密码。</p>"
			+ "<h2><a name=\"prize\" id=\"prize\">奖品与代金券</a></h2><p>摇一摇中得的奖品在“我的奖品”中查看，凭券号或二维码到适用商家验证使用。</p>"
			+ "<h2><a name=\"service\" id=\"service\">联系客服</a></h2><p>如有疑问，请在“意见反馈”中留言，或拨打客服热线。</p>"
			+ "</body></html>";
}
