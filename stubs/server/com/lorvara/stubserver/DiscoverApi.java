// Stands in for the Spotter app server's discover paths: home feed, stories, party lists, invitations, search, missions, places, over the records that Api holds.
// It also stands in for the Google and Baidu geocoders (the app's geocoder settings point here): they answer from
// the places this server holds (saved places, posts and parties with their coordinates); a coordinate with none of them
// nearby is named by the nearest of the geocoders' own named places (places.txt beside this file).
// Missions ("activities") are made by the run or a test through /activity/add, as an operator would.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lorvara.stubserver.StubServer.map;

class DiscoverApi {
	static final double NEAR = 0.01; // degrees: what counts as the same place

	static void register(Api api, Map<String, StubServer.Route> r) {
		List<Map<String, Object>> missions = new ArrayList<>();
		r.put("/activity/add", c -> {
			if (c.get("title").isEmpty()) throw new Fail(1, "title is needed");
			Map<String, Object> m = map("ACID", ++api.seq, "title", c.get("title"), "description", c.get("content"),
					"landmark", c.get("landmark"), "lat", c.get("lat"), "lng", c.get("lng"), "state", 1);
			missions.add(m);
			return m;
		});
		StubServer.Route home = r.get("/party/banner");
		r.put("/party/banner", c -> {
			Map<String, Object> out = home.run(c);
			out.put("activitylist", missions(api, missions, c, false));
			return out;
		});
		r.put("/activity/list", c -> Api.page(c, "result", missions(api, missions, c, false)));
		r.put("/activity/address", c -> Api.page(c, "result", missions(api, missions, c, true)));
		r.put("/activity/detail", c -> {
			Map<String, Object> me = api.me(c), m = Api.find(missions, "ACID", c.get("acid"), me);
			List<Object> notes = new ArrayList<>(), spots = new ArrayList<>();
			for (Object o : api.views(api.posts, me)) {
				Map<?, ?> p = (Map<?, ?>) o;
				if (!c.get("acid").equals(String.valueOf(((Map<?, ?>) p.get("note")).get("acid")))) continue;
				notes.add(p);
				spots.add(map("lat", p.get("st_lat"), "lng", p.get("st_lng")));
			}
			return map("activityinfo", mission(api, m), "notes", notes, "spots", spots, "page", 1, "pages", 1, "total", "" + notes.size());
		});
		r.put("/party/list", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			Map<String, Object> tags = new LinkedHashMap<>();
			long now = System.currentTimeMillis() / 1000;
			String time = c.get("timetype"), order = c.get("order");
			for (Object o : api.views(api.parties, me)) {
				Map<?, ?> p = (Map<?, ?>) o;
				List<String> ids = new ArrayList<>(); // the categories that ClubApi keeps as partytags
				for (Object t : p.get("partytags") instanceof List ? (List<?>) p.get("partytags") : ids) {
					ids.add("" + ((Map<?, ?>) t).get("id"));
					tags.put("" + ((Map<?, ?>) t).get("id"), map("PTNID", ((Map<?, ?>) t).get("id"), "name", ((Map<?, ?>) t).get("name")));
				}
				long end = (long) num(p.get("endtime"));
				if ("1".equals(time) && end > 0 && end < now || "3".equals(time) && !(end > 0 && end < now)) continue;
				if (!c.get("ptnid").isEmpty() && !ids.contains(c.get("ptnid"))) continue;
				if ("3".equals(order) && String.valueOf(p.get("fund")).matches(".*useramount\"?[:=]\"?0*[1-9].*")) continue;
				out.add(p);
			}
			double lat = num(c.get("fromlat")), lng = num(c.get("fromlng"));
			if ("1".equals(order)) out.sort(Comparator.comparingDouble(o -> distance(places((Map<?, ?>) o), lat, lng)));
			if ("2".equals(order)) out.sort(Comparator.comparingDouble(o -> -num(((Map<?, ?>) o).get("attendnum")) - num(((Map<?, ?>) o).get("likenum"))));
			Map<String, Object> page = Api.page(c, "result", out);
			page.put("partytags", new ArrayList<>(tags.values()));
			return page;
		});
		StubServer.Route invite = c -> {
			Map<String, Object> me = api.me(c), i = Api.find(api.invites, "PIID", c.get("piid"), me);
			if (c.path.endsWith("deleteinvite")) {
				if (!me.get("urid").equals(i.get("_urid"))) throw new Fail(1, "not your invitation");
				api.invites.remove(i);
				return map();
			}
			if (i.get("_likes") == null) i.put("_likes", new java.util.LinkedHashSet<String>());
			if ("2".equals(c.get("state"))) Api.set(i, "_likes").remove("" + me.get("urid"));
			else Api.set(i, "_likes").add("" + me.get("urid"));
			i.put("invitelikenum", "" + Api.set(i, "_likes").size());
			return map("state", c.get("state"));
		};
		r.put("/party/likeinvite", invite);
		r.put("/party/deleteinvite", invite);
		r.put("/search/hotkeys", c -> {
			api.me(c);
			List<Object> keys = new ArrayList<>();
			String input = c.get("input").toLowerCase();
			for (Object[] p : places(api))
				if (p[0].toString().toLowerCase().contains(input) && !keys.contains(map("name", p[0])) && keys.size() < 10) keys.add(map("name", p[0]));
			return map("list", keys);
		});
		r.put("/search/bykey", c -> {
			Map<String, Object> me = api.me(c);
			String key = StubServer.decode(c.get("key")).toLowerCase();
			List<double[]> near = new ArrayList<>();
			Matcher m = Pattern.compile("\\[([-\\d.]+),([-\\d.]+)").matcher(c.get("order"));
			while (m.find()) near.add(new double[] {num(m.group(1)), num(m.group(2))});
			List<Object> out = new ArrayList<>();
			if (c.num("type", 1) == 3) {
				for (Map<String, Object> u : api.users.values())
					if (!u.equals(me) && !api.system.equals(u.get("urid")) && (u.get("nickname") + " " + u.get("user")).toLowerCase().contains(key)) out.add(Api.view(u));
				return Api.page(c, "result", out);
			}
			for (Object o : api.views(api.parties, me)) {
				Map<?, ?> p = (Map<?, ?>) o;
				boolean hit = (p.get("title") + " " + p.get("desc") + " " + p.get("route")).toLowerCase().contains(key);
				for (double[] at : near) hit |= distance(places(p), at[0], at[1]) < NEAR;
				if (!hit) continue;
				if (c.num("type", 1) == 1) out.add(p);
				else for (Object v : invites(r, me)) if (((Map<?, ?>) ((Map<?, ?>) v).get("partyinfo")).get("PID").equals(p.get("PID"))) out.add(v);
			}
			return Api.page(c, "result", out);
		});
		r.put("/note/searchall", c -> {
			Map<String, Object> me = api.me(c);
			double lat = num(c.get("lat")), lng = num(c.get("lng"));
			List<Object> out = new ArrayList<>();
			for (Object o : api.views(api.posts, me)) {
				Map<?, ?> p = (Map<?, ?>) o;
				if (Math.hypot(num(p.get("st_lat")) - lat, num(p.get("st_lng")) - lng) < NEAR) out.add(p);
			}
			return Api.page(c, "notes", out);
		});
		StubServer.Route add = r.get("/addressbook/add");
		r.put("/addressbook/add", c -> {
			for (Object a : api.mine(api.addresses, api.me(c)))
				if (Math.hypot(num(((Map<?, ?>) a).get("lat")) - num(c.get("lat")), num(((Map<?, ?>) a).get("lng")) - num(c.get("lng"))) < 1e-6)
					throw new Fail(2, "already in the address book");
			return add.run(c);
		});
		r.put("/addressbook/share", c -> { // the place goes to each friend as a message
			Map<String, Object> me = api.me(c);
			for (String to : Api.ids(c.get("to_urids"))) {
				if (api.users.get(to) == null) throw new Fail(1, "no such user");
				api.add(api.messages, me, "MSID", map("FromURID", me.get("urid"), "FromUser", me.get("user"), "Fnickname", me.get("nickname"),
						"Content", c.get("landmark") + " (" + c.get("lat") + "," + c.get("lng") + ")", "Type", 0,
						"CreatedTime", System.currentTimeMillis() / 1000, "_to", to, "_read", false));
			}
			return map();
		});
		StubServer.Route geocode = c -> {
			boolean baidu = c.path.startsWith("/geocoder");
			String address = c.get("address").toLowerCase(), at = c.get(baidu ? "location" : "latlng");
			List<Object> out = new ArrayList<>(), route = java.util.Collections.singletonList("route");
			List<Object[]> places = places(api);
			double lat = at.isEmpty() ? 0 : num(at.split(",")[0]), lng = at.isEmpty() ? 0 : num(at.split(",")[1]), near = NEAR;
			if (!at.isEmpty() && distance(places, lat, lng) >= NEAR) { // none held nearby: the nearest of its own named places
				places = java.util.Collections.singletonList(java.util.Collections.min(named(), Comparator.comparingDouble(p -> Math.hypot((Double) p[1] - lat, (Double) p[2] - lng))));
				near = Double.MAX_VALUE;
			}
			for (Object[] p : places) {
				boolean hit = at.isEmpty() ? !address.isEmpty() && p[0].toString().toLowerCase().contains(address)
						: Math.hypot((Double) p[1] - lat, (Double) p[2] - lng) < near;
				if (hit) out.add(map("formatted_address", p[0], "types", route, "address_components", java.util.Collections.singletonList(map("long_name", p[0], "types", route)),
						"geometry", map("location", map("lat", p[1], "lng", p[2]))));
			}
			if (!baidu) return map("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out);
			if (out.isEmpty()) return map("status", 1);
			Map<?, ?> first = (Map<?, ?>) out.get(0);
			return map("status", 0, "result", map("location", ((Map<?, ?>) first.get("geometry")).get("location"),
					"formatted_address", first.get("formatted_address"), "addressComponent", map("street", first.get("formatted_address"))));
		};
		r.put("/maps/api/geocode/json", geocode);
		r.put("/geocoder/v2/", geocode);
		// What a geocoder answered the app (Baidu's "result" or Google's first of "results"), read into the place it names.
		r.put("/function/uploadgeodata", c -> {
			Map<String, String> g = new LinkedHashMap<>(), first = new LinkedHashMap<>();
			new StubServer.Json(c.get("geodata")).object(g);
			String found = g.containsKey("result") ? g.get("result") : g.getOrDefault("results", "");
			if (found.indexOf('{') >= 0) new StubServer.Json(found).object(first);
			if (first.getOrDefault("formatted_address", "").isEmpty()) throw new Fail(1, "no address in the geodata");
			return map("content", map("lat", c.get("lat"), "lng", c.get("lng"), "faddress", first.get("formatted_address"),
					"landmark", first.get("formatted_address")));
		});
	}

	/** The missions with their post and user counts; near the "latlng" param when nearOnly. */
	static List<Object> missions(Api api, List<Map<String, Object>> missions, Call c, boolean nearOnly) {
		api.me(c);
		List<Object> out = new ArrayList<>();
		String[] at = c.get("latlng").split(",");
		for (Map<String, Object> m : missions)
			if (!nearOnly || at.length == 2 && Math.hypot(num(m.get("lat")) - num(at[0]), num(m.get("lng")) - num(at[1])) < NEAR)
				out.add(0, mission(api, m));
		return out;
	}

	static Map<String, Object> mission(Api api, Map<String, Object> m) {
		Map<String, Object> v = Api.view(m);
		java.util.Set<Object> users = new java.util.HashSet<>();
		int posts = 0;
		for (Map<String, Object> p : api.posts)
			if (m.get("ACID").toString().equals(String.valueOf(((Map<?, ?>) p.get("note")).get("acid")))) {
				posts++;
				users.add(p.get("_urid"));
			}
		v.put("postnum", "" + posts);
		v.put("usernum", "" + users.size());
		return v;
	}

	static List<Object> invites(Map<String, StubServer.Route> r, Map<String, Object> me) {
		Call c = new Call();
		c.p.put("urid", "" + me.get("urid"));
		c.p.put("login_id", "" + me.get("_login_id"));
		c.p.put("page", "1");
		Map<String, Object> all = r.get("/party/invitelist").run(c);
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) all.get("result");
		return list;
	}

	/** How alike two users are: the share of the tags of either that both chose, in percent. */
	static int common(Map<String, Object> a, Map<String, Object> b) {
		java.util.Set<Object> both = new java.util.HashSet<>((List<?>) a.get("tags")), all = new java.util.HashSet<>(both);
		both.retainAll((List<?>) b.get("tags"));
		all.addAll((List<?>) b.get("tags"));
		return all.isEmpty() ? 0 : 100 * both.size() / all.size();
	}

	/** Every place the server holds: name, lat, lng (saved places, posts, party stops). */
	static List<Object[]> places(Api api) {
		List<Object[]> out = new ArrayList<>();
		for (Map<String, Object> a : api.addresses) out.add(new Object[] {a.get("landmark"), num(a.get("lat")), num(a.get("lng"))});
		for (Map<String, Object> p : api.posts) out.add(new Object[] {p.get("st_landmark"), num(p.get("st_lat")), num(p.get("st_lng"))});
		for (Map<String, Object> p : api.parties) out.addAll(places(p));
		out.removeIf(p -> p[0] == null || "".equals(p[0]) || "null".equals(p[0]));
		return out;
	}

	/** The geocoders' own named places (places.txt beside this file: name,lat,lng a line). */
	static List<Object[]> named() {
		List<Object[]> out = new ArrayList<>();
		java.io.InputStream in = DiscoverApi.class.getResourceAsStream("places.txt"); // on the class path beside this class (pom.xml's test resources)
		if (in == null) throw new Fail(500, "no named places");
		try (java.util.Scanner lines = new java.util.Scanner(in, "UTF-8")) {
			while (lines.hasNextLine()) {
				String l = lines.nextLine();
				if (!l.startsWith("#") && l.split(",").length == 3) out.add(new Object[] {l.split(",")[0], num(l.split(",")[1]), num(l.split(",")[2])});
			}
		}
		return out;
	}

	/** A party's stops, from the route JSON that the app sent. */
	static List<Object[]> places(Map<?, ?> party) {
		List<Object[]> out = new ArrayList<>();
		Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(String.valueOf(party.get("route")));
		while (m.find()) out.add(new Object[] {field(m.group(), "landmark"), num(field(m.group(), "lat")), num(field(m.group(), "lng"))});
		return out;
	}

	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	static double distance(List<Object[]> places, double lat, double lng) {
		double best = Double.MAX_VALUE;
		for (Object[] p : places) best = Math.min(best, Math.hypot((Double) p[1] - lat, (Double) p[2] - lng));
		return best;
	}

	static double num(Object o) {
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
