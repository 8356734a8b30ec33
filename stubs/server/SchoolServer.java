/*
 * Stand-in for the school's HTTP server: a small server of our own (JDK's com.sun.net.httpserver,
 * JSON through Gson) that serves the paths the app calls, with state kept in memory and seeded
 * from seed.json. Every answer carries resultCode and resultInfo; 100 is success.
 * Start: java -cp target/server-classes:<gson jar> SchoolServer [seed.json]   (listens on 127.0.0.1:80,
 * or the port given by -Dport=N). SMS codes and uploads are written to standard output (the log).
 */
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SchoolServer {

	/** A route's answer: a JsonObject (sent as JSON), a String (sent as an HTML page) or a byte[] file. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** One request's parameters: query string, form, JSON body or multipart parts, merged. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public JsonObject json = new JsonObject();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			if (params.containsKey(name)) {
				return params.get(name);
			}
			JsonElement e = json.get(name);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		public String get(String name, String def) {
			String v = get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name, String.valueOf(def)).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final Gson GSON = new Gson();
	final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	final Store store;

	SchoolServer(Store store) {
		this.store = store;
		new CoreApi(store).register(routes);
		new PushApi(store).register(routes);
		new FileApi(store).register(routes);
		new ProfileApi(store).register(routes);
		new AccountApi(store).register(routes);
		new NoticeApi(store).register(routes);
		new MessageApi(store).register(routes);
		new CommunityApi(store).register(routes);
		new EducationApi(store).register(routes);
	}

	public static void main(String[] args) throws Exception {
		File seed = new File(args.length > 0 ? args[0] : "stubs/server/seed.json");
		Store store = new Store(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		SchoolServer app = new SchoolServer(store);
		int port = Integer.getInteger("port", 80);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
		server.createContext("/", app::serve);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("school server stand-in listening on 127.0.0.1:" + port);
	}

	/** Paths are served both under /app (Constants.SERVER_URL) and at the root. */
	static String route(String path) {
		return path.startsWith("/app/") ? path.substring(4) : path;
	}

	void serve(HttpExchange ex) throws IOException {
		Object answer;
		int status = 200;
		try {
			Request r = parse(ex);
			Handler h = routes.get(r.path);
			if (h == null) {
				status = 404;
				answer = "not found: " + r.path;
			} else {
				answer = checkSession(r);
				if (answer == null) {
					synchronized (store) {
						answer = h.handle(r);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = Store.result(-1, "服务器错误");
		}
		byte[] body;
		String type;
		if (answer instanceof JsonObject) {
			body = GSON.toJson((JsonObject) answer).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=UTF-8";
		} else if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = "application/octet-stream";
		} else {
			body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			type = String.valueOf(answer).startsWith("[") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request that names a user and a session must carry that user's open session. */
	JsonObject checkSession(Request r) {
		String userId = r.get("userId");
		String sessionId = r.get("sessionId");
		if (userId == null || userId.isEmpty() || sessionId == null || sessionId.isEmpty()) {
			return null;
		}
		synchronized (store) {
			if (!sessionId.equals(store.sessions.get(userId))) {
				return Store.result(-222, "登录已失效，请重新登录");
			}
		}
		return null;
	}

	static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request(route(ex.getRequestURI().getPath()));
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, r.params);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return r;
		}
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], r);
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		} else {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (e.isJsonObject()) {
				r.json = e.getAsJsonObject();
			}
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Request r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file != null) {
				r.files.put(name, bytes);
				r.fileNames.put(name, file);
			} else {
				r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
