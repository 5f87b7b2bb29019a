/*
 * Stand-in for the app's backend, which can't be had: one /index.php endpoint (route in `r`, from the query or the
 * form body), replying {errorCode, errorStr, results, extraInfo}, with in-memory state loaded from data.json beside
 * this file. Runs on 127.0.0.1:80; the app's fixed hosts reach it through -Djdk.net.hosts.file=stubs/hosts.
 * /img/<name>.png serves a plain placeholder picture for every image URL the data names.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {
	/** A route answers the `results` of a call; it may put into call.extraInfo, and throws Fail for an error reply. */
	public interface Route {
		Object handle(Call call) throws Fail;
	}

	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	/** A route's answer that is a page for a WebView rather than a reply. */
	public static class Html {
		final String body;

		public Html(String body) {
			this.body = body;
		}
	}

	public static class Call {
		/** The errorStr of a successful reply (some screens show it). */
		public String message = "";
		public final Map<String, String> params = new LinkedHashMap<>();
		/** The URL's raw query, as it would stand in an access log. */
		public String query;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final Map<String, Object> extraInfo = new LinkedHashMap<>();

		public String param(String name) throws Fail {
			String v = params.get(name);
			if (v == null || v.isEmpty()) throw new Fail("缺少参数" + name);
			return v;
		}

		public String param(String name, String fallback) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? fallback : v;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name, "" + fallback));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	static final Map<String, Route> routes = new LinkedHashMap<>();
	/** The server's state: the data file's tables, changed by the routes. */
	public static Map<String, Object> data;
	/** The latest call of each route, for tests that check what the app sent. */
	public static final Map<String, Call> lastCalls = new java.util.concurrent.ConcurrentHashMap<>();
	/** What the server logged (issued codes, ...), newest last. */
	public static final List<String> log = new ArrayList<>();
	static HttpServer server;

	static {
		Routes.register(routes);
	}

	public static synchronized void start() throws Exception {
		if (server != null) return;
		reset();
		server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 80), 50);
		server.createContext("/index.php", Backend::api);
		server.createContext("/img/", Backend::image);
		server.createContext("/upload/", AccountRoutes::upload);
		server.createContext("/news/", PlaceRoutes::page);
		server.createContext("/guide/", PlaceRoutes::page);
		Qiniu.start(server, System.getProperty("backend.host", "127.0.0.1"));
		server.start();
	}

	/** Loads the data files again (their tables side by side): every test starts from the same state. */
	public static synchronized void reset() throws Exception {
		data = new LinkedHashMap<>();
		File[] files = new File(System.getProperty("backend.data", "stubs/server/data")).listFiles((d, n) -> n.endsWith(".json"));
		java.util.Arrays.sort(files);
		for (File f : files)
			data.putAll(toMap(new JSONObject(new JSONTokener(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)))));
		log.clear();
		lastCalls.clear();
	}

	/** The user whose session the call's Userid/Logintime/Checkcode headers name. */
	public static Map<String, Object> user(Call call) throws Fail {
		Map<String, Object> u = find("users", call.headers.get("userid"));
		if (u == null || !String.valueOf(u.get("checkcode")).equals(call.headers.get("checkcode"))
				|| !String.valueOf(u.get("logintime")).equals(call.headers.get("logintime")))
			throw new Fail("请先登录");
		return u;
	}

	/** The row of a table with the given id, or null. */
	public static Map<String, Object> find(String table, Object id) {
		for (Map<String, Object> row : table(table))
			if (String.valueOf(row.get("id")).equals(String.valueOf(id))) return row;
		return null;
	}

	/** A new id for a row of the table. */
	public static int nextId(String table) {
		int max = 0;
		for (Map<String, Object> row : table(table))
			max = Math.max(max, Integer.parseInt(String.valueOf(row.get("id"))));
		return max + 1;
	}

	public static synchronized void log(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) (List<?>) data.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static void api(HttpExchange ex) {
		Map<String, Object> reply = new LinkedHashMap<>();
		Call call = new Call();
		try {
			call.query = ex.getRequestURI().getRawQuery();
			parse(call.query, call.params);
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(body, call.params);
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
				call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			if (call.params.get("r") != null) lastCalls.put(call.params.get("r"), call);
			Route route = routes.get(call.params.get("r"));
			if (route == null) throw new Fail("未知的请求" + call.params.get("r"));
			Object results;
			synchronized (Backend.class) {
				results = route.handle(call);
			}
			if (results instanceof Html) {
				send(ex, 200, "text/html; charset=utf-8", ((Html) results).body.getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply.put("errorCode", 0);
			reply.put("errorStr", call.message);
			reply.put("results", results == null ? new LinkedHashMap<>() : results);
		} catch (Fail e) {
			reply.put("errorCode", 1);
			reply.put("errorStr", e.getMessage());
			reply.put("results", new LinkedHashMap<>());
		} catch (Exception e) {
			e.printStackTrace();
			reply.put("errorCode", 1);
			reply.put("errorStr", "服务器错误");
			reply.put("results", new LinkedHashMap<>());
		}
		reply.put("extraInfo", call.extraInfo);
		send(ex, 200, "application/json; charset=utf-8", new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8));
	}

	static void image(HttpExchange ex) {
		String name = ex.getRequestURI().getPath();
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (Exception ignored) {
		}
		send(ex, 200, "image/png", out.toByteArray());
	}

	static void send(HttpExchange ex, int code, String type, byte[] bytes) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(bytes);
			}
		} catch (Exception ignored) {
		}
	}

	static void parse(String raw, Map<String, String> into) throws Exception {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static Map<String, Object> toMap(JSONObject o) throws Exception {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Iterator<String> it = o.keys(); it.hasNext(); ) {
			String k = it.next();
			m.put(k, toJava(o.get(k)));
		}
		return m;
	}

	static Object toJava(Object v) throws Exception {
		if (v instanceof JSONObject) return toMap((JSONObject) v);
		if (v instanceof JSONArray) {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(toJava(((JSONArray) v).get(i)));
			return l;
		}
		return v == JSONObject.NULL ? null : v;
	}
}
