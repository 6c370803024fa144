// Stands in for the Spotter app server's sharing paths, over the records that Api holds: the share
// link of each post and party that it keeps (what the app hands the share SDKs), the page behind that link, and
// the share log that the app uploads (/report/client).
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Fail;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lorvara.stubserver.StubServer.map;

class ShareApi {
	static final Pattern URL = Pattern.compile("\"url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	static void register(Api api, Map<String, StubServer.Route> r) {
		// A saved post, or a created party, gets its share link; the reply hands it on (PostSuccessDialog).
		StubServer.Route save = r.get("/note/save"), saveFade = r.get("/note/savefade"), create = r.get("/party/create");
		r.put("/note/save", c -> linked(api, c, save.run(c)));
		r.put("/note/savefade", c -> linked(api, c, saveFade.run(c)));
		r.put("/party/create", c -> {
			Map<String, Object> out = create.run(c), p = api.parties.get(api.parties.size() - 1);
			p.put("shareinfo", map("shareurl", c.base + "/share?pid=" + p.get("PID"), "title", p.get("title"), "content", p.get("desc")));
			((Map<String, Object>) out.get("partyinfo")).put("shareinfo", p.get("shareinfo"));
			return out;
		});
		StubServer.Route home = r.get("/party/banner");
		r.put("/party/banner", c -> {
			Map<String, Object> out = home.run(c);
			((List<Object>) out.get("bannerlist")).addAll(0, api.banners);
			return out;
		});
		// The page behind a share link: what was shared.
		r.put("/share", c -> c.get("pid").isEmpty() ? Api.view(Api.find(api.posts, "stid", c.get("stid"), null))
				: Api.view(Api.find(api.parties, "PID", c.get("pid"), null)));
		// The share log: each entry's url ("/note/share?ID=..&shareto=..&time=..") is kept with its sender.
		r.put("/report/client", c -> {
			Map<String, Object> me = api.me(c);
			Matcher m = URL.matcher(c.get("logs"));
			int n = 0;
			for (; m.find(); n++) api.reports.add(me.get("urid") + " " + m.group(1).replace("\\/", "/"));
			if (n == 0) throw new Fail(1, "no logs");
			return map();
		});
		// Another user's footprint (ShowFootViewActivity): the places of their posts, the newest naming the region.
		StubServer.Route profile = r.get("/user/profile");
		r.put("/user/profile", c -> {
			if (c.get("furid").isEmpty()) return profile.run(c);
			Map<String, Object> u = api.users.get(c.get("furid")), out = map("accountinfo", Api.view(u), "page", 0, "pagesize", 0);
			List<Object> locs = new java.util.ArrayList<>();
			for (Map<String, Object> p : api.posts)
				if (u.get("urid").equals(p.get("_urid"))) {
					locs.add(map("lat", p.get("st_lat"), "lng", p.get("st_lng"), "landmark", p.get("st_landmark"), "r", 1000));
					out.put("region", p.get("st_landmark"));
					out.put("district", p.get("st_landmark"));
				}
			out.put("locs", locs);
			return out;
		});
		// The world map (WorldChannelFragment): the places of all posts inside the box "([lat,lng],[lat,lng])" that it
		// sends (/album/world), or within 0.1 degree of a searched place "([lat,lng,dist],...)" (/search/recommend).
		StubServer.Route world = c -> {
			List<Double> v = new java.util.ArrayList<>();
			for (Matcher m = Pattern.compile("-?[\\d.]+").matcher(c.get("latlng")); m.find(); ) v.add(DiscoverApi.num(m.group()));
			boolean box = c.path.startsWith("/album");
			List<Object> out = new java.util.ArrayList<>();
			for (Map<String, Object> p : api.posts) {
				double lat = DiscoverApi.num(p.get("st_lat")), lng = DiscoverApi.num(p.get("st_lng"));
				boolean in = false;
				for (int i = 0; i + (box ? 3 : 1) < v.size() && !in; i += box ? 4 : 3) {
					double a = v.get(i), b = v.get(i + 1), a2 = box ? v.get(i + 2) : a, b2 = box ? v.get(i + 3) : b, pad = box ? 0 : 0.1;
					in = lat >= Math.min(a, a2) - pad && lat <= Math.max(a, a2) + pad && lng >= Math.min(b, b2) - pad && lng <= Math.max(b, b2) + pad;
				}
				if (in) out.add(0, map("spid", p.get("stid"), "lat", lat, "lng", lng, "landmark", p.get("st_landmark"), "time", p.get("st_time")));
			}
			return Api.page(c, "addresses", out);
		};
		r.put("/album/world", world);
		r.put("/search/recommend", world);
		// A take-part's comments (ShowTakepartCommentActivity): sent as a post's comment whose stid is the take-part's id.
		StubServer.Route comment = r.get("/stick/savecomment");
		r.put("/stick/savecomment", c -> {
			Map<String, Object> t = takePart(api, c.get("stid")), me = api.me(c);
			if (t == null) return comment.run(c);
			api.add(api.comments, me, "cmid", map("urid", me.get("urid"), "nickname", me.get("nickname"),
					"contents", Api.fields(c).get("contents"), "time", System.currentTimeMillis() / 1000, "_on", t));
			t.put("cmtnum", api.count(t));
			return map();
		});
		r.put("/takepart/getcomment", c -> {
			Map<String, Object> t = takePart(api, c.get("tpid"));
			List<Object> out = new java.util.ArrayList<>();
			for (Map<String, Object> cm : api.comments) if (t != null && cm.get("_on") == t) out.add(0, Api.view(cm));
			return Api.page(c, "comments", out);
		});
		// The burst channel (BurstChannelFragment): the posts, the most commented first, the newest first among equals.
		r.put("/album/burstlist", c -> {
			List<Object> out = PostApi.sticks(api, api.posts, api.me(c));
			out.sort(java.util.Comparator.comparing(p -> -DiscoverApi.num(((Map<?, ?>) p).get("st_cmtnum"))));
			return Api.page(c, "withnotes", out);
		});
		// An organizer's page (OrganizerAcitivty): the parties they created, paged, beside ClubApi's club page.
		StubServer.Route club = r.get("/user/vipinfo");
		r.put("/user/vipinfo", c -> {
			Map<String, Object> me = api.me(c), out = club.run(c);
			List<Object> mine = new java.util.ArrayList<>();
			for (Map<String, Object> p : api.parties) if (out.get("urid").equals(p.get("_urid"))) mine.add(0, api.party(p, me));
			out.putAll(Api.page(c, "result", mine));
			return out;
		});
	}

	static Map<String, Object> takePart(Api api, String tpid) {
		for (Map<String, Object> p : api.posts)
			for (Map<String, Object> t : PostApi.own(p, "_tp", new java.util.ArrayList<Map<String, Object>>()))
				if (tpid.equals("" + t.get("TPID"))) return t;
		return null;
	}

	static Map<String, Object> linked(Api api, StubServer.Call c, Map<String, Object> out) {
		Map<String, Object> post = Api.find(api.posts, "stid", "" + out.get("stid"), null);
		Object title = c.get("title").isEmpty() ? c.get("landmark") : c.get("title");
		Map<String, Object> share = map("shareurl", c.base + "/share?stid=" + out.get("stid"), "title", title, "content", c.get("landmark"));
		Map<String, Object> note = (Map<String, Object>) post.get("note"); // SpotDetail reads a post from its "note"
		note.put("shareinfo", share);
		note.put("stid", out.get("stid")); // the id that the share log names
		out.put("shareinfo", share);
		return out;
	}
}
