/*
 * Replacement of the app's own server (Constant.SERVER_HOST, http://api-server.example/), which can't be had.
 * Plain JDK com.sun.net.httpserver on 127.0.0.1:80, reached through the host names of stubs/hosts.
 * This file is the base: request parsing (GET query, POST form and multipart), routing by path and by the
 * "method" parameter, the caller known by "access_token", uploaded files served back under static/...
 * The endpoints live in Accounts and Pictures; the data in Store (plus catalogue.json read at start).
 * Run alone: java -cp target/test-classes:<android-all jar for org.json> localserver.AppServer
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AppServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 80;

	/** An endpoint: answers a JSONObject, a JSONArray, a plain string, or a java.net.URI to redirect to. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static boolean elsewhere;

	private AppServer() {
	}

	/** Starts the server once per JVM; later calls return at once. */
	public static synchronized void ensureStarted() {
		if (server != null || elsewhere) {
			return;
		}
		Store.get();
		Accounts.register();
		Pictures.register();
		Campaigns.register();
		Social.register();
		Timeline.register();
		UserPages.register();
		Stickers.register();
		PropHouse.register();
		Background.register();
		Instagram.register();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 64);
			s.createContext("/", AppServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "appserver");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			// Another class loader of this JVM (e.g. a second Robolectric sandbox) already serves the port.
			if (!answers()) {
				throw new IllegalStateException("port " + PORT + " is taken by something else", e);
			}
			elsewhere = true;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds an endpoint: "huotusns/sns/picList", or "pendant?method=ctu" for one value of the method parameter. */
	public static void route(String path, Handler h) {
		routes.put(path, h);
	}

	public static void main(String[] args) {
		ensureStarted();
		System.out.println("app server on http://" + HOST + ":" + PORT + "/ (" + routes.size() + " endpoints)");
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/static/ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 && "localserver".equals(c.getHeaderField("Server"));
		} catch (IOException e) {
			return false;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Request r = new Request(ex);
			if (r.path.startsWith("static/")) {
				Store.File f = Store.get().file(r.path);
				if (r.path.equals("static/ping")) {
					body = "localserver".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else if (f == null) {
					code = 404;
					body = new byte[0];
				} else {
					body = f.bytes;
					type = f.type;
				}
			} else {
				Handler h = routes.get(r.path + "?method=" + r.p("method"));
				if (h == null) {
					h = routes.get(r.path);
				}
				if (h == null) {
					code = 404;
					body = fail("404", "no such endpoint: " + r.path).toString().getBytes(StandardCharsets.UTF_8);
				} else {
					Object out = h.handle(r);
					if (out instanceof java.net.URI) { // a redirect
						code = 302;
						ex.getResponseHeaders().set("Location", out.toString());
					}
					if (!(out instanceof JSONObject) && !(out instanceof JSONArray)) {
						type = "text/plain; charset=UTF-8";
					}
					body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Server", "localserver");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- JSON helpers ----

	/** A JSONObject of name/value pairs; a null value is written as JSON null. */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	public static JSONObject ok(Object... kv) {
		JSONObject o = obj(kv);
		put(o, "result", "success");
		return o;
	}

	/** A refusal: readers look for result != "success", for "error" in the body, or for errorCode/msg. */
	public static JSONObject fail(String errorCode, String msg) {
		return obj("result", "fail", "errorCode", errorCode, "msg", msg);
	}

	public static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? JSONObject.NULL : v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** One request: its path (no leading '/'), parameters from query and body, uploaded files, caller. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Store.File> files = new LinkedHashMap<>();
		final String host;

		Request(HttpExchange ex) throws IOException {
			String p = ex.getRequestURI().getRawPath();
			while (p.startsWith("/")) {
				p = p.substring(1);
			}
			while (p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			path = URLDecoder.decode(p, StandardCharsets.UTF_8);
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? HOST : h;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(body, ct);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String q) {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.put(k, v);
			}
		}

		private void multipart(byte[] body, String contentType) {
			int b = contentType.indexOf("boundary=");
			String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF after the delimiter
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				if (filename != null) {
					String ptype = null;
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							ptype = line.substring(13).trim();
						}
					}
					files.put(name, new Store.File(filename, ptype, data));
				} else if (name != null) {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String name) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		/** The parameter, or "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The first parameter present among the names (paging keys differ in case between callers). */
		public int i(int def, String... names) {
			for (String n : names) {
				try {
					return Integer.parseInt(p(n).trim());
				} catch (NumberFormatException e) {
					// next name
				}
			}
			return def;
		}

		/** The user whose access_token came with the request, or null. */
		public Store.User caller() {
			return Store.get().byToken(p("access_token"));
		}

		/** An absolute URL on the host the request came to, for a path such as static/... */
		public String url(String path) {
			return path == null || path.isEmpty() ? "" : "http://" + host + "/" + path;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
