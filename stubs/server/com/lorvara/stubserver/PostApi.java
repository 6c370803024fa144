// Stands in for the Spotter app server's post paths: details, likes, fades, comments, weather, take-parts, reports, over the records that Api holds.
// A post is sent flat, as SpotDetail.parseJson reads it: the stick's fields, its note's fields and its author's.
// Uploaded files are kept in memory and served back under the url the upload answered.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorvara.stubserver.StubServer.map;

class PostApi {
	static final int FADES = 10; // fades that finish a fading post
	static final String[] KINDS = {"", "sun", "cloudy", "windy", "cold"}; // the weather kinds by op
	static final int[] CODES = {0, 2000, 200, 30, 303}; // the code (state) each kind draws as, digits time, height, wind, kind (ParticleFactory): sunlight, clouds, wind, snow

	@SuppressWarnings("unchecked")
	static <T> T own(Map<String, Object> r, String key, T empty) {
		if (!r.containsKey(key)) r.put(key, empty);
		return (T) r.get(key);
	}

	/** A post as the caller sees it: flat, with likes, fade, collection, weather and take-parts counted for him. */
	static Map<String, Object> stick(Api api, Map<String, Object> p, Map<String, Object> me) {
		String u = "" + me.get("urid");
		Map<String, Object> v = Api.view(p), note = own(p, "note", new LinkedHashMap<>());
		v.remove("note");
		v.putAll(note);
		v.putAll(Api.view(api.users.get(p.get("_urid"))));
		v.put("st_type", num("" + note.get("share")));
		Map<String, Integer> enl = own(p, "_enl", new LinkedHashMap<>());
		int likes = 0;
		for (int op : enl.values()) if (op == 1) likes++;
		v.put("enl", map("enum", likes, "dnum", enl.size() - likes, "enl_op", enl.containsKey(u) ? enl.get(u) : 0, "enl_able", 1));
		List<String> fades = own(p, "_fade", new ArrayList<>());
		if ("1".equals("" + p.get("isfade")))
			v.put("fade", map("fd_end", (Long) p.get("st_time") + 24 * 3600, "fd_all", FADES, "fd_num", fades.size(), "fd_op", fades.contains(u) ? 1 : 0));
		v.put("collected", own(p, "_collect", new LinkedHashMap<>()).containsKey(u) ? 1 : 0);
		v.put("weatherinfo", weather(p));
		List<Map<String, Object>> tps = own(p, "_tp", new ArrayList<>());
		v.put("tpnum", tps.size());
		v.put("takeparts", takeparts(api, tps, u));
		return v;
	}

	/** The posts as the caller sees them, newest first. */
	static List<Object> sticks(Api api, List<Map<String, Object>> posts, Map<String, Object> me) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : posts) out.add(0, stick(api, p, me));
		return out;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The post's weather: the given kinds counted, the state the kind given last (or the one posted with), its music. */
	static Map<String, Object> weather(Map<String, Object> p) {
		int[] n = own(p, "_wx", new int[5]);
		Map<?, ?> note = (Map<?, ?>) p.get("note");
		Object state = p.containsKey("_state") ? p.get("_state") : note.get("weather_state");
		return map("weather_state", state, "ori_weather_state", note.get("weather_state"), "MUID", note.get("muid"),
				"sun", n[1], "cloudy", n[2], "windy", n[3], "cold", n[4]);
	}

	/** The kinds of weather a user holds to give: earned by liking and commenting on others' posts. */
	static Map<String, Object> account(Map<String, Object> u) {
		int[] n = own(u, "_wx", new int[5]);
		Map<String, Object> a = Api.view(u);
		a.putAll(map("login_id", u.get("_login_id"), "sun", n[1], "cloudy", n[2], "windy", n[3], "cold", n[4]));
		return a;
	}

	/** One weather kind earned for acting on another's post: the kinds come in turn. */
	static void reward(Map<String, Object> me, Map<String, Object> p, Map<String, Object> out) {
		if (me.get("urid").equals(p.get("_urid"))) return;
		int[] n = own(me, "_wx", new int[5]);
		int kind = 1 + (n[0]++ % 4);
		n[kind]++;
		out.put("weatherinfo", map("op", kind, "num", 1));
		out.put("accountinfo", account(me));
	}

	static List<Object> takeparts(Api api, List<Map<String, Object>> tps, String u) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> t : tps) {
			Map<String, Object> v = Api.view(t);
			v.putAll(Api.view(api.users.get(t.get("_urid"))));
			List<String> likes = own(t, "_like", new ArrayList<>());
			v.put("likenum", likes.size());
			v.put("islike", likes.contains(u) ? 1 : 0);
			out.add(0, v);
		}
		return out;
	}

	/** The items of a JSON array, each as its text. */
	static List<String> items(String array) {
		List<String> out = new ArrayList<>();
		StubServer.Json j = new StubServer.Json(array);
		j.i = array.indexOf('[') + 1;
		while (j.skip() != ']' && j.i < array.length()) {
			if (array.charAt(j.i) == ',') j.i++;
			else out.add(j.value());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static void register(Api api, Map<String, StubServer.Route> r) {
		StubServer.Route one = c -> {
			Map<String, Object> me = api.me(c);
			String id = c.get("stid").isEmpty() ? c.get("id").isEmpty() ? c.get("token") : c.get("id") : c.get("stid");
			Map<String, Object> p;
			try {
				p = Api.find(api.posts, "stid", id, me);
			} catch (Fail f) {
				throw new Fail(2, "the post was deleted");
			}
			Map<String, Object> v = stick(api, p, me);
			if (!me.get("urid").equals(p.get("_urid"))) own(p, "_pv", new java.util.HashSet<>()).add("" + me.get("urid"));
			v.put("pvnum", "" + own(p, "_pv", new java.util.HashSet<>()).size());
			return v;
		};
		r.put("/stick/findone", one);
		r.put("/stick/fromshare", one);
		r.put("/album/detail", one);
		r.put("/stick/list", c -> {
			Map<String, Object> me = api.me(c), u = api.users.get(c.get("furid").isEmpty() ? "" + me.get("urid") : c.get("furid"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : api.posts) if (u != null && u.get("urid").equals(p.get("_urid"))) out.add(0, stick(api, p, me));
			return Api.page(c, "notes", out);
		});
		r.put("/stick/collectlist", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : api.posts) {
				Map<String, Long> col = own(p, "_collect", new LinkedHashMap<>());
				if (!col.containsKey("" + me.get("urid"))) continue;
				Map<String, Object> v = stick(api, p, me);
				v.put("collect_time", col.get("" + me.get("urid")));
				out.add(0, v);
			}
			return Api.page(c, "notes", out);
		});
		r.put("/stick/enlarge", c -> { // op 1 like, 2 unlike, 0 take back
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			Map<String, Integer> enl = own(p, "_enl", new LinkedHashMap<>());
			String u = "" + me.get("urid");
			int op = c.num("op", 0);
			boolean first = !enl.containsKey(u);
			if (op == 0) enl.remove(u);
			else enl.put(u, op);
			Map<String, Object> out = new LinkedHashMap<>((Map<String, Object>) stick(api, p, me).get("enl"));
			out.put("stid", p.get("stid"));
			if (op != 0 && first) reward(me, p, out);
			return out;
		});
		r.put("/stick/fadeop", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			if (!"1".equals("" + p.get("isfade"))) throw new Fail(1, "not a fading post");
			List<String> fades = own(p, "_fade", new ArrayList<>());
			if (!fades.contains("" + me.get("urid"))) fades.add("" + me.get("urid"));
			return map("stid", p.get("stid"), "fd_num", fades.size(), "fd_all", FADES, "fd_op", 1);
		});
		r.put("/stick/collect", c -> { // op 1 collect, 2 drop
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			Map<String, Long> col = own(p, "_collect", new LinkedHashMap<>());
			if (c.num("op", 0) == 1) col.put("" + me.get("urid"), System.currentTimeMillis() / 1000);
			else col.remove("" + me.get("urid"));
			return map();
		});
		StubServer.Route comment = r.get("/stick/savecomment");
		r.put("/stick/savecomment", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			if (c.get("contents").trim().isEmpty()) throw new Fail(1, "empty comment");
			Map<String, Object> out = comment.run(c);
			reward(me, p, out);
			return out;
		});
		r.put("/user/account", c -> account(api.me(c)));
		r.put("/weather/config", c -> { // the kinds of weather this server counts, each its state
			api.me(c);
			List<Object> out = new ArrayList<>();
			for (int k = 1; k < KINDS.length; k++) out.add(map("key", KINDS[k], "name", KINDS[k], "val", CODES[k]));
			return map("weather", out);
		});
		r.put("/weather/musiclist", c -> {
			api.me(c);
			return Api.page(c, "list", new ArrayList<>(api.music));
		});
		r.put("/file/downloadmusic", c -> {
			api.me(c);
			byte[] b = api.files.get("m" + c.get("muid"));
			if (b == null) throw new Fail(1, "no such music");
			return map("_bytes", b);
		});
		r.put("/party/storylist", r.get("/user/myparty")); // the parties a story may join: those the caller hosts or attends
		r.put("/album/weather", c -> { // op 1 sun, 2 cloudy, 3 windy, 4 cold: gives one of the kind the caller holds
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			int op = c.num("op", 0);
			int[] mine = own(me, "_wx", new int[5]);
			if (op < 1 || op > 4) throw new Fail(1, "no such weather");
			if (mine[op] <= 0) throw new Fail(3, "none of this weather left");
			mine[op]--;
			own(p, "_wx", new int[5])[op]++;
			p.put("_state", CODES[op]);
			Map<String, Object> out = weather(p);
			out.put("accountinfo", account(me));
			return out;
		});
		r.put("/stick/takepart", c -> { // each photo of the contents becomes one take-part
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			List<String> photos = items(c.get("contents"));
			if (photos.isEmpty()) throw new Fail(1, "no photos");
			for (String photo : photos) {
				Map<String, Object> t = map("TPID", ++api.seq, "stid", p.get("stid"), "content", photo, "cmtnum", 0, "ismask", 0,
						"_urid", me.get("urid"));
				own(p, "_tp", new ArrayList<Map<String, Object>>()).add(t);
			}
			return map();
		});
		r.put("/stick/gettakeparts", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			List<Map<String, Object>> tps = own(p, "_tp", new ArrayList<>());
			Map<String, Object> out = Api.page(c, "takeparts", takeparts(api, tps, "" + me.get("urid")));
			java.util.Set<Object> users = new java.util.HashSet<>();
			for (Map<String, Object> t : tps) users.add(t.get("_urid"));
			out.put("tpnum", tps.size());
			out.put("tpusernum", users.size());
			return out;
		});
		StubServer.Route tpOp = c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			List<Map<String, Object>> tps = own(p, "_tp", new ArrayList<>());
			Map<String, Object> t = Api.find(tps, "TPID", c.get("tpid"), me);
			String u = "" + me.get("urid");
			boolean owner = u.equals(p.get("_urid")), taker = u.equals(t.get("_urid"));
			if (c.path.endsWith("like")) {
				List<String> likes = own(t, "_like", new ArrayList<>());
				likes.remove(u);
				if (c.num("islike", 0) == 1) likes.add(u);
			} else if (c.path.endsWith("mask")) {
				if (!owner) throw new Fail(1, "not your post");
				t.put("ismask", c.num("ismask", 0));
			} else {
				if (!owner && !taker) throw new Fail(1, "not yours");
				tps.remove(t);
			}
			return map();
		};
		r.put("/takepart/like", tpOp);
		r.put("/takepart/mask", tpOp);
		r.put("/stick/deltakepart", tpOp);
		r.put("/stick/send", c -> { // the post goes to each friend as a message of type 3 holding its id
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			List<String> to = Api.ids(c.get("to_urids"));
			if (to.isEmpty() || to.get(0).isEmpty()) throw new Fail(1, "no friends chosen");
			for (String f : to) {
				if (api.users.get(f) == null) throw new Fail(1, "no such user");
				api.add(api.messages, me, "MSID", map("FromURID", me.get("urid"), "FromUser", me.get("user"), "Fnickname", me.get("nickname"),
						"Content", "" + p.get("stid"), "Type", 3, "CreatedTime", System.currentTimeMillis() / 1000, "_to", f, "_read", false));
			}
			return map();
		});
		r.put("/stick/report", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("stid"), me);
			if (c.get("reason").isEmpty()) throw new Fail(1, "no reason");
			own(p, "_reports", new ArrayList<>()).add(map("urid", me.get("urid"), "reason", c.get("reason")));
			return map();
		});
		r.put("/note/update", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.posts, "stid", c.get("noid"), me);
			if (!me.get("urid").equals(p.get("_urid"))) throw new Fail(1, "not your post");
			Map<String, Object> note = own(p, "note", new LinkedHashMap<>()), f = Api.fields(c);
			for (String k : new String[] {"title", "contents"}) if (f.get(k) != null) note.put(k, f.get(k));
			return map();
		});
		StubServer.Route upload = c -> {
			api.me(c);
			if (c.body.length == 0) throw new Fail(1, "empty file");
			String id = "" + ++api.seq;
			api.files.put(id, c.body);
			return map("url", "/file/get?fid=" + id, "orisize", c.body.length);
		};
		r.put("/file/upload", upload);
		r.put("/file/uploadresfile", upload);
		r.put("/file/get", c -> {
			byte[] b = api.files.get(c.get("fid"));
			if (b == null) throw new Fail(1, "no such file");
			return map("_bytes", b);
		});
	}
}
