// Stands in for the Spotter app server (notes/jobs.md §4), which can't be had: a small in-memory
// HTTP server that answers the paths the app calls, as the response models' parseJson read them.
// It keeps what the app sends (accounts, logins, SMS codes it issued, posts, parties, ...) in
// memory and answers from that; a restart forgets all.
// Start: java -cp <classes> com.lorvara.stubserver.StubServer [port]   (port 8000 by default)
// In process: StubServer s = new StubServer(); int port = s.start(0); ... s.stop();
// Point the app's "host" preference (and the config URL setting) at http://127.0.0.1:<port>.
// No SMS gateway: an issued code is printed and handed to tests by smsCode(phone).
package com.lorvara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	/** One path's work: reads the call, answers the fields beside errno and msg. */
	interface Route {
		Map<String, Object> run(Call c);
	}

	/** A refusal: errno (100 = the login expired) and its message. */
	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final int errno;

		Fail(int errno, String msg) {
			super(msg);
			this.errno = errno;
		}
	}

	/** One request: query and form parameters in one map, the base URL it reached, the path. */
	static class Call {
		final Map<String, String> p = new HashMap<>();
		String base, path;
		byte[] body = new byte[0]; // the raw body: an uploaded file or package

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	final Map<String, Route> routes = new HashMap<>();
	final Api api = new Api(this);
	HttpServer server;

	public static void main(String[] args) throws Exception {
		int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
		System.out.println("Spotter server stand-in on http://127.0.0.1:" + port);
	}

	/** Starts on the port (0 = a free one) and returns the port it bound. */
	public int start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** The last SMS code issued for the phone, or null: what the phone would have received. */
	public String smsCode(String phone) {
		return api.codes.get(phone);
	}

	/** Test-only, as the organizer's back office: one sku (prices in fen) more for the party's goods of that name; returns its SKID. */
	public synchronized String addGoods(String pid, String name, int type, int maxbuy, String sku, int price, int stock, int deliveryType, int deliveryFee) {
		return api.mall.addGoods(pid, name, type, maxbuy, sku, price, stock, deliveryType, deliveryFee);
	}

	/** Test-only, as the back office's freight table: the delivery fee (yuan) to a district. */
	public synchronized void setFreight(String districtId, String yuan) {
		api.mall.freight.put(districtId, yuan);
	}

	/** Test-only, as the payment provider's notice, which the app can't send: the unpaid order is paid. */
	public synchronized void markPaid(String orderCode) {
		api.mall.markPaid(orderCode);
	}

	/** Test-only, as the organizer's back office: the party's coupon, its levels "partners:description" unlocked as partners sign up. */
	public synchronized void coupon(String pid, String title, String detail, String... levels) {
		java.util.List<Object> l = new java.util.ArrayList<>();
		for (String v : levels) l.add(map("num", v.split(":", 2)[0], "desc", v.split(":", 2)[1]));
		Api.find(api.parties, "PID", pid, null).put("_coupon", map("CPID", ++api.seq, "title", title, "detail", detail, "levels", l, "_claimed", new HashMap<String, Object>()));
	}

	/** Test-only, as the organizer's back office (no screen writes it): the detail of the party's poll item of that title, a photo and "name:text" rows. */
	public synchronized void voteDetail(String pid, String title, byte[] photo, String... rows) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String v : rows) r.put(v.split(":", 2)[0], v.split(":", 2)[1]);
		api.files.put("" + ++api.seq, photo);
		for (Map<String, Object> i : api.voteItems)
			if (title.equals(i.get("title")) && pid.equals("" + ((Map<?, ?>) ((Map<?, ?>) i.get("_poll")).get("_party")).get("PID")))
				i.putAll(map("hasdetail", "1", "detail", java.util.Arrays.asList(map("imgs", java.util.Arrays.asList(map("content", "/file/get?fid=" + api.seq, "title", title))), r)));
	}

	/** Test-only, as the organizer's back office (no screen sets it): the party's poll, its title, the votes each user has, its items. */
	public synchronized void poll(String pid, String title, int perUser, String... items) {
		PartyApi.poll(api, Api.find(api.parties, "PID", pid, null), title, perUser, items);
	}

	/** Test-only, as the organizer's back office: the party signs up on this server's web page (attendext 1). */
	public synchronized void webSignup(String pid) {
		Api.find(api.parties, "PID", pid, null).putAll(map("attendext", "1", "attendurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/party/signup?pid=" + pid));
	}

	/** Test-only, as the organizer's back office: the party signs up by joining the WeChat group of that link (attendext 2). */
	public synchronized void wechatGroup(String pid, String url) {
		Api.find(api.parties, "PID", pid, null).putAll(map("attendext", "2", "attendurl", url));
	}

	/** Test-only, as the organizer's back office: the party takes live subtitles (danmaku). */
	public synchronized void danmaku(String pid) {
		Api.find(api.parties, "PID", pid, null).put("danmaku", 1);
	}

	/** The share log that the app uploaded (/report/client): "urid url" entries, oldest first. */
	public java.util.List<String> reports() {
		return api.reports;
	}

	/** An operator's approval of a user's verification (VIP) request: the level, 0 for none. */
	public void verify(String urid, int level) {
		api.users.get(urid).put("verify", "" + level);
	}

	/** An operator's web banner on the home feed: its title and the page that it opens. */
	public void banner(String title, String url) {
		api.banners.add(map("title", title, "jumptype", "0", "url", url));
	}

	/** An operator's music track (no screen uploads music), offered by /weather/musiclist; returns its MUID. */
	public synchronized String music(String title, byte[] bytes) {
		String id = "" + ++api.seq;
		api.files.put("m" + id, bytes);
		api.music.add(map("MUID", id, "title", title));
		return id;
	}

	/** An operator's interest tag in the catalogue that /user/taglist offers (no screen adds one but the user's own). */
	public synchronized void tag(String name) {
		api.tags.put("" + ++api.seq, name);
	}

	/** An operator's party category, offered by /party/catlist. */
	public void category(String name) {
		api.categories.put("" + ++api.seq, name);
	}

	/** A payment for a party (its title) that reached an organizer (the test's own call: nothing is paid otherwise). */
	public void paid(String hostUrid, String fromUrid, double amount, String title) {
		api.funds.add(map("UFID", ++api.seq, "type", 1, "from", 1, "amount", amount, "title", title, "fromurid", fromUrid,
				"fromnickname", api.users.get(fromUrid).get("nickname"), "createdtime", System.currentTimeMillis() / 1000, "_urid", hostUrid));
	}

	void serve(HttpExchange ex) {
		Map<String, Object> out;
		try {
			Call c = new Call();
			c.path = ex.getRequestURI().getPath().toLowerCase();
			String host = ex.getRequestHeaders().getFirst("Host");
			c.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
			parse(ex.getRequestURI().getRawQuery(), c.p);
			c.body = read(ex.getRequestBody());
			String body = new String(c.body, "UTF-8").trim();
			if (body.startsWith("{")) new Json(body).object(c.p);
			else parse(body, c.p);
			Route r = routes.get(c.path);
			synchronized (this) {
				out = r == null ? fail(404, "no such path: " + c.path) : r.run(c);
			}
		} catch (Fail f) {
			out = fail(f.errno, f.getMessage());
		} catch (Exception e) {
			out = fail(500, String.valueOf(e));
		}
		if (!out.containsKey("errno")) out.put("errno", 0);
		if (!out.containsKey("msg")) out.put("msg", "");
		try {
			byte[] b = out.get("_bytes") instanceof byte[] ? (byte[]) out.get("_bytes") // a file, as it was posted
					: write(new StringBuilder(), out).toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", out.containsKey("_type") ? "" + out.get("_type") : out.containsKey("_bytes") ? "application/octet-stream" : "application/json; charset=utf-8");
			String range = out.containsKey("_bytes") ? ex.getRequestHeaders().getFirst("Range") : null; // a resumed download: "bytes=N-"
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			boolean past = from > 0 && from >= b.length; // the whole file is there already
			b = java.util.Arrays.copyOfRange(b, past ? b.length : from, b.length);
			ex.sendResponseHeaders(past ? 416 : from > 0 ? 206 : 200, past ? -1 : b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception ignored) {
		}
		ex.close();
	}

	static Map<String, Object> fail(int errno, String msg) {
		return map("errno", errno, "msg", msg);
	}

	/** A map of key, value, key, value... in that order. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Adds a=b&c=d pairs; values the app sends unencoded stay as they came. */
	static void parse(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) continue;
			into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Writes maps (leaving out null values), collections, strings, numbers and booleans as JSON. */
	static StringBuilder write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (e.getValue() == null) continue; // an absent key, as the parsers expect
				write(sb.append(sep), String.valueOf(e.getKey())).append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			return sb.append('}');
		}
		if (v instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object o : (Collection<?>) v) {
				write(sb.append(sep), o);
				sep = ",";
			}
			return sb.append(']');
		}
		if (v == null || v instanceof Number || v instanceof Boolean || v instanceof Raw) return sb.append(v);
		sb.append('"');
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"');
	}

	/** JSON text that the app sent (a list of contents, photos, ...), written back as it came. */
	static class Raw {
		final String json;

		Raw(String json) {
			this.json = json;
		}

		public String toString() {
			return json;
		}
	}

	/** Reads a JSON object body into text values; a nested object or array is kept as its text. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		void object(Map<String, String> into) {
			i = s.indexOf('{') + 1;
			while (skip() != '}' && i < s.length()) {
				if (s.charAt(i) == ',') {
					i++;
					continue;
				}
				String k = value();
				skip();
				i++; // ':'
				skip();
				into.put(k, value());
			}
		}

		char skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			return i < s.length() ? s.charAt(i) : '}';
		}

		String value() {
			int start = i;
			if (s.charAt(i) == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (ch == 'n') ch = '\n';
						else if (ch == 't') ch = '\t';
						else if (ch == 'r') ch = '\r';
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int depth = 0;
			boolean str = false;
			for (; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (str) {
					if (ch == '\\') i++;
					else if (ch == '"') str = false;
				} else if (ch == '"') str = true;
				else if (ch == '{' || ch == '[') depth++;
				else if (ch == '}' || ch == ']') {
					if (depth-- == 0) break;
				} else if (ch == ',' && depth == 0) break;
			}
			String v = s.substring(start, i).trim();
			return v.equals("null") ? "" : v;
		}
	}
}
