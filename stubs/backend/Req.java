/*
 * Part of the stand-in for the app's backend server: one request as the endpoints see it (route,
 * query and body parameters, uploaded files, the logged-in user) and the answer helpers.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

	/** Thrown by an endpoint to answer state "0" with this message. */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	/** A file part of a multipart body. */
	public static class Upload {
		public final String field, fileName, contentType;
		public final byte[] bytes;

		Upload(String field, String fileName, String contentType, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String method;
	/** The endpoint's name: the "r" parameter on /dev/index.php, else the path, e.g. "/android/login/doLogin". */
	public final String route;
	/** Base URL the caller reached the server by, e.g. "http://127.0.0.1:8099". */
	public final String base;
	public final Map<String, String> query = new LinkedHashMap<>();
	public final Map<String, String> form = new LinkedHashMap<>();
	public final List<Upload> uploads = new ArrayList<>();
	private final Store store;

	Req(HttpExchange ex, byte[] body, Store store) {
		this.store = store;
		method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		parseForm(ex.getRequestURI().getRawQuery(), query);
		String path = ex.getRequestURI().getPath();
		String r = query.get("r");
		route = path.endsWith("/index.php") && r != null ? (r.startsWith("/") ? r : "/" + r) : path;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type);
		} else if (body.length > 0) {
			// Form bodies; the app labels them application/json at times, so look at the bytes.
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (!text.startsWith("{") && !text.startsWith("[")) {
				parseForm(text, form);
			}
		}
	}

	/** The named parameter from the body, else from the query; null when absent. */
	public String get(String name) {
		String v = form.get(name);
		return v != null ? v : query.get(name);
	}

	/** The named parameter, or def when absent or empty. */
	public String get(String name, String def) {
		String v = get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** The named parameter, refused with message when absent or empty. */
	public String need(String name, String message) {
		String v = get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail(message);
		}
		return v.trim();
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name, "" + def).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The user named by the uid and token the app adds to every call, or null. */
	public Store.User user() {
		Store.User u = store.user(getInt("uid", 0));
		String token = get("token");
		return u != null && u.token != null && u.token.equals(token) ? u : null;
	}

	/** The logged-in user; refuses the call when uid and token do not match a login. */
	public Store.User needUser() {
		Store.User u = user();
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	/** Page number from "page" (1 when absent). */
	public int page() {
		return Math.max(1, getInt("page", 1));
	}

	/** Page size from "pagesize" / "pageSize", else def. */
	public int pageSize(int def) {
		int size = getInt("pagesize", getInt("pageSize", def));
		return size > 0 ? size : def;
	}

	/** The items of the requested page. */
	public <T> List<T> page(List<T> all, int defSize) {
		int size = pageSize(defSize);
		int from = (page() - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** A success answer: state "1", to which the endpoint adds its fields. */
	public static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("state", "1");
		m.put("message", "");
		return m;
	}

	public static Map<String, Object> failure(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("state", "0");
		m.put("message", message);
		return m;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private void parseMultipart(byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) {
			return;
		}
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String disposition = "", partType = "text/plain";
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					disposition = line;
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			Matcher nm = NAME.matcher(disposition);
			String name = nm.find() ? nm.group(1) : "";
			Matcher fm = FILENAME.matcher(disposition);
			boolean hasName = fm.find();
			if (hasName || !partType.toLowerCase().startsWith("text/")) {
				uploads.add(new Upload(name, hasName ? fm.group(1) : name, partType, data));
			} else {
				form.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
