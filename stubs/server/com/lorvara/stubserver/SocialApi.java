// Stands in for the Spotter app server's social paths: profiles, follows, contacts, chat, message centre, reports, nearby people, groups, over the records that Api holds.
package com.lorvara.stubserver;

import static com.lorvara.stubserver.StubServer.map;

import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
		Set<String> blocks = api.blocks;
		List<Map<String, Object>> groups = new ArrayList<>(), reports = new ArrayList<>();
		Map<String, Map<String, Object>> geocodes = new HashMap<>(); // urid -> its photos' geohashes -> a spot there
		r.put("/user/searchuser", c -> {
			Map<String, Object> me = api.me(c);
			String key = c.get("user").toLowerCase();
			if (key.trim().isEmpty()) throw new Fail(1, "no keyword");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : api.users.values())
				if (u != me && !api.system.equals(u.get("urid")) && (("" + u.get("user")).toLowerCase().contains(key)
						|| ("" + u.get("nickname")).toLowerCase().contains(key))) out.add(api.person(me, u));
			return Api.page(c, "result", out);
		});
		r.put("/friend/recommend", c -> { // the users whose phone is among the contacts the app sent
			Map<String, Object> me = api.me(c);
			List<String> phones = new ArrayList<>(); // by their digits: "139 2222 4444" is 13922224444
			for (String p : Api.ids(c.get("contacts").replaceAll("[\\[\\]\"]", ""))) phones.add(p.replaceAll("\\D", ""));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : api.users.values())
				if (u != me && !"".equals(u.get("phone")) && phones.contains(("" + u.get("phone")).replaceAll("\\D", ""))) {
					Map<String, Object> v = api.person(me, u);
					v.put("iscontact", "1");
					out.add(v);
				}
			return Api.page(c, "result", out);
		});
		r.put("/user/report", c -> {
			Map<String, Object> me = api.me(c);
			Map<String, Object> u = api.users.get(c.get("rurid"));
			if (u == null || u == me) throw new Fail(1, "no such user");
			String key = me.get("urid") + ">" + u.get("urid");
			if ("2".equals(c.get("op"))) blocks.add(key);
			else if ("3".equals(c.get("op"))) blocks.remove(key);
			else {
				if (c.get("reason").isEmpty()) throw new Fail(1, "a reason is needed");
				reports.add(map("by", me.get("urid"), "urid", u.get("urid"), "reason", c.get("reason")));
				api.notice(me, 100, "report received: " + u.get("nickname") + ", " + c.get("reason"));
			}
			return map();
		});
		// ---- friend groups: GRID, GName, members
		r.put("/user/listgroups", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> g : groups)
				if (me.get("urid").equals(g.get("_urid"))) {
					Map<String, Object> v = Api.view(g);
					List<Object> members = new ArrayList<>();
					for (String id : Api.set(g, "_members")) {
						Map<String, Object> u = api.users.get(id);
						members.add(map("furid", id, "name", u.get("user"), "nickname", u.get("nickname"), "verify", u.get("verify")));
					}
					v.put("id", g.get("GRID"));
					v.put("urid", g.get("_urid"));
					v.put("members", members);
					out.add(v);
				}
			return map("groups", out);
		});
		r.put("/user/addgroup", c -> {
			Map<String, Object> me = api.me(c);
			if (c.get("groupname").trim().isEmpty()) throw new Fail(1, "a group name is needed");
			Map<String, Object> g = api.add(groups, me, "GRID", map("GName", c.get("groupname"), "_members", new LinkedHashSet<String>()));
			members(api, c, g, true);
			return map("GRID", g.get("GRID"));
		});
		r.put("/user/deletegroup", c -> api.remove(groups, "GRID", c.get("grid"), api.me(c)));
		r.put("/user/addtogroup", c -> members(api, c, mine(api, groups, c), true));
		r.put("/user/deletefromgroup", c -> members(api, c, mine(api, groups, c), false));
		for (String path : new String[] {"/stick/findone", "/stick/fromshare"}) { // a post saved with groups (share mode 4) is not shown to their members
			StubServer.Route show = r.get(path);
			r.put(path, c -> {
				Map<String, Object> v = show.run(c), me = api.me(c);
				for (Map<String, Object> g : groups)
					if (Api.ids("" + v.get("groups")).contains("" + g.get("GRID")) && Api.set(g, "_members").contains("" + me.get("urid"))) throw new Fail(2, "not shown to you");
				return v;
			});
		}
		// ---- help: what users asked the system account (feedback), with its latest answer
		r.put("/function/help", c -> {
			api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : api.messages)
				if (api.system.equals(m.get("_to"))) {
					Object answer = "";
					for (Map<String, Object> a : api.messages)
						if (api.system.equals(a.get("_urid")) && m.get("_urid").equals(a.get("_to")) && (Integer) a.get("MSID") > (Integer) m.get("MSID"))
							answer = a.get("Content");
					out.add(0, map("HEID", m.get("MSID"), "Title", m.get("Content"), "content", answer));
				}
			return Api.page(c, "helps", out);
		});
		// ---- the system's and parties' notices to the caller (ChatActivity, sheet types 100 and 40)
		StubServer.Route notices = c -> {
			String me = "" + api.me(c).get("urid");
			int type = c.path.endsWith("party") ? 40 : 100;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : api.messages)
				if (me.equals(m.get("_to")) && m.get("Type").equals(type)) out.add(Api.view(m));
			return map("datas", out, "page", 1, "pages", 1, "total", "" + out.size());
		};
		r.put("/message/system", notices);
		r.put("/message/party", notices);
		// ---- notices (MessageActivity, sheets 2 and 3): comments on my posts (type 2, one row a post, NTID its stid),
		// posts of whom I follow (type 3, NTID its stid), places shared with me (type 4, with lat and lng)
		List<Map<String, Object>> inbox = new ArrayList<>();
		StubServer.Route comment = r.get("/stick/savecomment"), save = r.get("/note/save"), share = r.get("/addressbook/share");
		r.put("/stick/savecomment", c -> {
			Map<String, Object> out = comment.run(c), me = api.me(c), post = Api.find(api.posts, "stid", c.get("stid"), me);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"content\":\"([^\"]*)").matcher(c.get("contents"));
			if (!me.get("urid").equals(post.get("_urid"))) notice(inbox, "" + post.get("_urid"), me, 2, post.get("stid"), m.find() ? m.group(1) : "");
			return out;
		});
		r.put("/note/save", c -> {
			Map<String, Object> out = save.run(c), me = api.me(c);
			for (String f : api.follows)
				if (f.endsWith(">" + me.get("urid"))) notice(inbox, f.substring(0, f.indexOf('>')), me, 3, out.get("stid"), c.get("title"));
			return out;
		});
		r.put("/addressbook/share", c -> {
			Map<String, Object> me = api.me(c), out = share == null ? map() : share.run(c);
			for (String to : Api.ids(c.get("to_urids"))) {
				if (api.users.get(to) == null) throw new Fail(1, "no such user");
				notice(inbox, to, me, 4, ++api.seq, c.get("landmark")).putAll(map("lat", c.get("lat"), "lng", c.get("lng")));
			}
			return out;
		});
		StubServer.Route list = c -> { // newest first; order 2 those before ntid, 1 those after
			String me = "" + api.me(c).get("urid"), type = c.get("type");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : inbox)
				if (me.equals(n.get("_to")) && (type.isEmpty() || type.equals(n.get("_sheet")))) {
					out.add(0, Api.view(n));
					if (!type.isEmpty()) n.put("state", 2);
				}
			int at = 0;
			while (at < out.size() && !c.get("ntid").equals("" + ((Map<?, ?>) out.get(at)).get("NTID"))) at++;
			if (at < out.size()) out = "2".equals(c.get("order")) ? out.subList(0, at) : out.subList(at + 1, out.size());
			return map("notifications", out);
		};
		r.put("/user/noticeslist", list);
		r.put("/user/getnotifications", list);
		r.put("/user/delnotifications", c -> {
			String me = "" + api.me(c).get("urid");
			if (!inbox.removeIf(n -> me.equals(n.get("_to")) && Api.ids(c.get("ntids")).contains("" + n.get("NTID")))) throw new Fail(1, "no such notice");
			return map();
		});
		// ---- footprints: the places of a friend's posts (/trace/friend, f_urid), or of all whom I follow (/spots/byfriend);
		// tfid is how many the app already holds
		StubServer.Route trace = c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : api.posts) {
				Map<String, Object> u = api.users.get(p.get("_urid"));
				if (c.path.startsWith("/trace") ? u.get("urid").equals(c.get("f_urid")) : api.follows.contains(me.get("urid") + ">" + u.get("urid")))
					out.add(0, map("tfid", p.get("stid"), "f_urid", u.get("urid"), "fusername", u.get("user"), "nickname", u.get("nickname"),
							"lat", p.get("st_lat"), "lng", p.get("st_lng"), "landmark", java.util.Objects.toString(p.get("st_landmark"), ""), "time", p.get("st_time")));
			}
			int from = Math.min(out.size(), c.num("tfid", 0));
			Map<String, Object> f = api.users.get(c.get("f_urid")); // a friend's trace is private (isprivacy 2) when the friend hid it
			return map("addresses", out.subList(from, Math.min(out.size(), from + Api.PAGE)), "isprivacy", f == null ? "1" : f.getOrDefault("_privacy", "1"));
		};
		r.put("/trace/friend", trace);
		r.put("/spots/byfriend", trace);
		// ---- addresses that the app's geocoders found (/function/uploadgeo), answered geocoder-style near a point (/function/geo)
		List<Map<String, Object>> geo = new ArrayList<>();
		r.put("/function/uploadgeo", c -> {
			api.me(c);
			if (c.get("faddress").isEmpty()) throw new Fail(1, "no address");
			geo.add(0, map("lat", DiscoverApi.num(c.get("lat")), "lng", DiscoverApi.num(c.get("lng")), "formatted_address", c.get("faddress"),
					"city", c.get("city"), "sublocality", c.get("sublocality"), "types", java.util.Arrays.asList("street_address"), "address_components", new ArrayList<>()));
			return map();
		});
		r.put("/function/geo", c -> {
			api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> g : geo)
				if (out.isEmpty() && Math.hypot((Double) g.get("lat") - DiscoverApi.num(c.get("lat")), (Double) g.get("lng") - DiscoverApi.num(c.get("lng"))) < DiscoverApi.NEAR) out.add(g);
			return map("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out);
		});
		// ---- the message centre: one row a chat partner (type 11), then the system's and parties' rows
		r.put("/user/messagecenter", c -> {
			Map<String, Object> me = api.me(c);
			String u = "" + me.get("urid");
			Map<String, Map<String, Object>> rows = new java.util.LinkedHashMap<>();
			for (Map<String, Object> m : api.messages) {
				boolean out = u.equals(m.get("_urid"));
				if (!out && !u.equals(m.get("_to"))) continue;
				int type = (Integer) m.get("Type");
				String other = "" + (out ? m.get("_to") : m.get("_urid")), key = type == 100 || type == 40 ? "" + type : other;
				if (out && key != other) continue;
				Map<String, Object> o = api.users.get(other), prev = rows.remove(key);
				boolean unread = !out && !(Boolean) m.get("_read") || prev != null && prev.get("state").equals(1);
				rows.put(key, map("MSID", m.get("MSID"), "type", key == other ? 11 : type, "CreatedTime", m.get("CreatedTime"),
						"state", unread ? 1 : 2, "content", m.get("Content"), "fromURID", other, "fromUsername", o.get("user"),
						"Rnickname", o.get("nickname"), "relation", blocks.contains(u + ">" + other) ? "0" : "1"));
			}
			List<Object> out = new ArrayList<>(rows.values());
			java.util.Collections.reverse(out);
			int from = c.num("msid", 0);
			if (from > 0) out.removeIf(m -> (Integer) ((Map<?, ?>) m).get("MSID") >= from);
			else for (Map<String, Object> n : inbox) // a row a notice sheet, with its latest notice
				if (u.equals(n.get("_to"))) {
					out.removeIf(m -> n.get("_sheet").equals("" + ((Map<?, ?>) m).get("type")));
					boolean unread = inbox.stream().anyMatch(o -> o.get("_to").equals(u) && o.get("_sheet").equals(n.get("_sheet")) && o.get("state").equals(1));
					out.add(0, map("MSID", n.get("NTID"), "type", Integer.valueOf("" + n.get("_sheet")), "CreatedTime", n.get("CreatedTime"),
							"state", unread ? 1 : 2, "content", n.get("content")));
				}
			return map("notifications", out);
		});
		// ---- nearby people: users whose uploaded photo geohashes ([["hash",lat,lng],...]) the caller's share
		r.put("/recommend/uploadphotogeocodes", c -> {
			Map<String, Object> me = api.me(c);
			Map<String, Object> mine = new java.util.LinkedHashMap<>();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[\"([^\"]+)\",([-\\d.]+),([-\\d.]+)\\]").matcher(c.get("geocodes"));
			while (m.find()) mine.put(m.group(1), map("landmark", m.group(1), "lat", m.group(2), "lng", m.group(3)));
			geocodes.put("" + me.get("urid"), mine);
			return map();
		});
		r.put("/recommend/logout", c -> {
			geocodes.remove("" + api.me(c).get("urid"));
			return map();
		});
		r.put("/recommend/face2face", c -> {
			Map<String, Object> me = api.me(c);
			Map<String, Object> mine = geocodes.getOrDefault("" + me.get("urid"), new HashMap<>());
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, Map<String, Object>> e : geocodes.entrySet()) {
				List<Object> common = new ArrayList<>();
				for (Map.Entry<String, Object> g : e.getValue().entrySet()) if (mine.containsKey(g.getKey())) common.add(g.getValue());
				if (!e.getKey().equals(me.get("urid")) && !common.isEmpty()) {
					Map<String, Object> v = api.person(me, api.users.get(e.getKey()));
					v.put("commons", common);
					out.add(v);
				}
			}
			return map("friends", out);
		});
	}

	/** A notice to the user from another; a newer one on the same item takes the older one's place. */
	static Map<String, Object> notice(List<Map<String, Object>> notices, String to, Map<String, Object> from, int type, Object id, String text) {
		notices.removeIf(n -> to.equals(n.get("_to")) && n.get("NTID").equals(id) && n.get("type").equals(type));
		Map<String, Object> n = map("NTID", id, "type", type, "CreatedTime", System.currentTimeMillis() / 1000, "state", 1, "content", text,
				"fromURID", from.get("urid"), "fromUsername", from.get("user"), "Rnickname", from.get("nickname"), "_to", to, "_sheet", type == 2 ? "2" : "3");
		notices.add(n);
		return n;
	}

	static Map<String, Object> mine(Api api, List<Map<String, Object>> groups, StubServer.Call c) {
		Map<String, Object> me = api.me(c), g = Api.find(groups, "GRID", c.get("grid"), me);
		if (!me.get("urid").equals(g.get("_urid"))) throw new Fail(1, "not your group");
		return g;
	}

	/** Adds (or takes out) the users that f_urids "(a,b)" or f_urid name. */
	static Map<String, Object> members(Api api, StubServer.Call c, Map<String, Object> g, boolean add) {
		Set<String> ids = new LinkedHashSet<>(Api.ids(c.get("f_urids")));
		ids.add(c.get("f_urid"));
		for (String id : ids)
			if (api.users.containsKey(id)) {
				if (add) Api.set(g, "_members").add(id);
				else Api.set(g, "_members").remove(id);
			}
		return map();
	}
}
