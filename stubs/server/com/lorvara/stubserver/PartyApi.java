// Stands in for the Spotter app server's party paths for attendees: detail, favourites, sign-up (and its web page), tickets, check-in, invites, comments, votes, reports, coupons, over the records that Api holds.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static com.lorvara.stubserver.StubServer.map;

class PartyApi {
	@SuppressWarnings("unchecked")
	static <T> T get(Map<String, Object> p, String key, T empty) {
		if (!p.containsKey(key)) p.put(key, empty);
		return (T) p.get(key);
	}

	static Map<String, String> tickets(Map<String, Object> p) {
		return get(p, "_tickets", new HashMap<String, String>());
	}

	/** The coupon level that so many partners reach, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> level(Map<String, Object> cp, int partners) {
		Map<String, Object> now = null;
		for (Map<String, Object> l : (List<Map<String, Object>>) cp.get("levels")) if (partners >= Integer.parseInt("" + l.get("num"))) now = l;
		return now;
	}

	/** A party's coupon as one user sees it: the levels by number of partners, the level reached, claimable once. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> rule(Map<String, Object> cp, int partners, boolean in, String u) {
		Map<String, Object> v = Api.view(cp), now = level(cp, partners);
		boolean got = ((Map<String, Object>) cp.get("_claimed")).containsKey(u);
		v.put("nownum", "" + partners);
		v.put("nowdesc", now == null ? "" : now.get("desc"));
		v.put("active", in && now != null && !got ? 1 : 0);
		v.put("btnstr", got ? "Claimed" : now == null ? "Locked" : "Claim");
		return v;
	}

	/** What one user sees of a party: attend state (0 none, 2 signed up, 3 checked in, 10 host), codes, ticket. */
	@SuppressWarnings("unchecked")
	static void mine(Map<String, Object> p, String u, Map<String, Object> v) {
		boolean host = u.equals("" + p.get("_urid")), in = Api.set(p, "_attend").contains(u);
		v.put("attend", host ? 10 : get(p, "_checkin", new LinkedHashSet<String>()).contains(u) ? 3 : in ? 2 : 0);
		v.put("rated", get(p, "_raters", new LinkedHashSet<String>()).contains(u) ? 1 : 0);
		if (p.get("_coupon") != null) v.put("coupon", rule((Map<String, Object>) p.get("_coupon"), Api.set(p, "_attend").size(), in, u));
		if (host) v.put("checkin", map("type", 0, "checkincode", p.get("_code")));
		else if (in) {
			String code = tickets(p).get(u);
			v.put("checkin", map("type", 2, "mycode", code));
			v.put("ticketinfo", map("code", code, "qrstr", code, "title", p.get("title"), "ticketname", p.get("title"), "validstr", "Valid for " + p.get("title")));
		}
		Map<?, ?> o = (Map<?, ?>) get(p, "_unpaid", new HashMap<String, Object>()).get(u);
		if (!host && !in && o != null && "1".equals(o.get("orderstate"))) { // signed up, the fee unpaid
			v.put("attend", 1);
			v.put("orderinfo", map("ordercode", o.get("ordercode"), "amount", o.get("amount")));
		}
	}

	/** Signs the user up for the party; returns the ticket's code. */
	static String join(Api api, Map<String, Object> p, String u, Object form) {
		Api.set(p, "_attend").add(u);
		get(p, "_forms", new HashMap<String, Object>()).put(u, form);
		String code = Api.hex(api.random.nextLong()).substring(0, 8);
		tickets(p).put(u, code);
		return code;
	}

	static Map<String, Object> vote(Map<String, Object> item, Map<String, Object> poll, String u) {
		Map<String, Object> v = Api.view(item);
		int n = Api.set(item, "_voters").size(), rank = 1;
		for (Map<String, Object> i : items(poll)) if (Api.set(i, "_voters").size() > n) rank++;
		v.put("votes", n);
		v.put("ranking", rank);
		v.put("voted", Api.set(item, "_voters").contains(u) ? 1 : 0);
		v.put("votenum", left(poll, u));
		v.put("state", 1);
		return v;
	}

	/** A user's votes left in a poll: its votes per user less those cast. */
	static int left(Map<String, Object> poll, String u) {
		int n = (Integer) poll.get("_per");
		for (Map<String, Object> i : items(poll)) if (Api.set(i, "_voters").contains(u)) n--;
		return n;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> items(Map<String, Object> poll) {
		return (List<Map<String, Object>>) poll.get("_items");
	}

	/** The party's poll: its title, votes per user, and its items. */
	static void poll(Api api, Map<String, Object> p, String title, int per, String... titles) {
		Map<String, Object> poll = map("PVID", ++api.seq, "title", title, "_per", Math.max(1, per), "_party", p, "_items", new ArrayList<>());
		for (String t : titles)
			items(poll).add(map("VIID", ++api.seq, "title", t, "code", "" + (items(poll).size() + 1), "_voters", new LinkedHashSet<String>(), "_poll", poll));
		api.voteItems.addAll(items(poll));
		api.polls.add(poll);
		p.put("voteinfo", map("PVID", poll.get("PVID"), "title", title, "state", 1));
	}

	@SuppressWarnings("unchecked")
	static void register(Api api, Map<String, StubServer.Route> r) {
		List<Map<String, Object>> polls = api.polls, items = api.voteItems;
		StubServer.Route create = r.get("/party/create");
		r.put("/party/create", c -> { // polls, web or WeChat-group sign-up and live subtitles are the operator's (StubServer), not the app's
			Map<String, Object> out = create.run(c), p = api.parties.get(api.parties.size() - 1);
			Map<String, String> fund = new HashMap<>(); // the app sends the fee in yuan and reads it in fen
			new StubServer.Json("" + p.getOrDefault("fund", "{}")).object(fund);
			if (fund.containsKey("useramount")) fund.put("useramount", "" + Math.round(Double.parseDouble(fund.get("useramount")) * 100));
			p.put("fund", fund);
			p.putIfAbsent("attendform", new ArrayList<>()); // the sign-up form, empty where none was set
			p.put("_code", Api.hex(api.random.nextLong()));
			for (String k : new String[] {"attendext", "attendurl", "danmaku", "votetitle", "voteitems", "votenum"}) p.remove(k);
			out.put("partyinfo", api.party(p, api.me(c)));
			return out;
		});
		r.put("/party/attend", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			String u = "" + me.get("urid");
			java.util.Set<String> in = Api.set(p, "_attend");
			if (u.equals(p.get("_urid"))) throw new Fail(1, "the organizer needs no sign-up");
			if (in.contains(u)) throw new Fail(250, "already signed up");
			long end = 0;
			try {
				end = Long.parseLong(("" + p.get("signup_endtime")).trim());
			} catch (NumberFormatException ignored) {
			}
			if (end > 0 && end < System.currentTimeMillis() / 1000) throw new Fail(251, "sign-up has ended");
			int limit = Api.ids("" + p.get("userlimit")).get(0).matches("\\d+") ? Integer.parseInt(Api.ids("" + p.get("userlimit")).get(0)) : 0;
			if (limit > 0 && in.size() >= limit) throw new Fail(1, "the party is full");
			Object fee = p.get("fund") instanceof Map ? ((Map<?, ?>) p.get("fund")).get("useramount") : null;
			if (fee != null && Double.parseDouble("" + fee) > 0) return api.mall.fee(me, p, "" + fee, Api.fields(c).get("form"));
			String code = join(api, p, u, Api.fields(c).get("form"));
			return map("state", 2, "attend", in.size(), "ticketstr", "Ticket " + code + ": " + p.get("title"));
		});
		StubServer.Route attend = r.get("/party/attend");
		r.put("/party/signup", c -> { // a party's web sign-up page: its title, a form for the name and the names signed up there; what the form sends signs the logged-in user up
			Map<String, Object> p = Api.find(api.parties, "PID", c.get("pid"), null);
			List<String> names = get(p, "_web", new ArrayList<String>());
			if (!c.get("name").trim().isEmpty()) {
				c.p.put("form", "{\"name\":\"" + c.get("name").trim() + "\"}");
				attend.run(c); // the user whose urid and login_id the page's address carries
				names.add(c.get("name").trim());
			}
			StringBuilder page = new StringBuilder("<html><body><h1>" + p.get("title") + "</h1><form method=\"post\" action=\"/party/signup\">");
			for (String k : new String[] {"pid", "urid", "login_id"}) page.append("<input type=\"hidden\" name=\"" + k + "\" value=\"" + c.get(k) + "\">");
			page.append("<input name=\"name\" placeholder=\"Your name\"><button type=\"submit\">Sign up</button></form><ul>");
			for (String n : names) page.append("<li>" + n + "</li>");
			return map("_bytes", page.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "_type", "text/html; charset=utf-8");
		});
		r.put("/party/checkin", c -> {
			Map<String, Object> me = api.me(c);
			String u = "" + me.get("urid"), code = StubServer.decode(c.get("code")).trim();
			for (Map<String, Object> p : api.parties) {
				if (code.equals(p.get("_code"))) { // an attendee scanned the organizer's code
					if (!Api.set(p, "_attend").contains(u)) return map("errno", 10, "msg", "sign up first", "partyinfo", api.party(p, me));
					get(p, "_checkin", new LinkedHashSet<String>()).add(u);
					return map();
				}
				for (Map.Entry<String, String> t : tickets(p).entrySet())
					if (code.equals(t.getValue())) { // the organizer scanned an attendee's ticket
						if (!u.equals(p.get("_urid"))) throw new Fail(2, "only the organizer checks tickets in");
						get(p, "_checkin", new LinkedHashSet<String>()).add(t.getKey());
						return map();
					}
			}
			throw new Fail(250, "not a check-in code");
		});
		r.put("/party/rate", c -> {
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			String u = "" + me.get("urid");
			if (!Api.set(p, "_attend").contains(u)) throw new Fail(1, "only partners rate a party");
			if (c.num("rate", 0) < 1 || c.num("rate", 0) > 5) throw new Fail(1, "rate from 1 to 5");
			if (!get(p, "_raters", new LinkedHashSet<String>()).add(u)) throw new Fail(1, "already rated");
			api.add(api.comments, me, "cmid", map("urid", u, "nickname", me.get("nickname"), "rating", c.num("rate", 0),
					"cmt", c.get("cmt"), "time", System.currentTimeMillis() / 1000, "_rated", p));
			return map();
		});
		r.put("/party/ratelist", c -> {
			Map<String, Object> p = Api.find(api.parties, "PID", c.get("pid"), api.me(c));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> cm : api.comments) if (cm.get("_rated") == p) out.add(0, Api.view(cm));
			return Api.page(c, "comments", out);
		});
		r.put("/party/sub", c -> {
			Map<String, Object> p = Api.find(api.parties, "PID", c.get("pid"), api.me(c));
			if (c.get("subtitle").trim().isEmpty()) throw new Fail(1, "empty subtitle");
			p.put("subtitle", c.get("subtitle"));
			return map();
		});
		r.put("/party/inviteuserlist", c -> { // whom I follow, "attend" 1 when already invited
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : api.users.values())
				if (api.follows.contains(me.get("urid") + ">" + u.get("urid"))) {
					Map<String, Object> v = Api.view(u);
					v.put("attend", get(p, "_invited", new LinkedHashSet<String>()).contains(me.get("urid") + ">" + u.get("urid")) ? "1" : "0");
					out.add(v);
				}
			return Api.page(c, "users", out);
		});
		r.put("/party/inviteuser", c -> { // the invitation reaches the friend as a message
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			if (api.users.get(c.get("f_urid")) == null) throw new Fail(1, "no such user");
			get(p, "_invited", new LinkedHashSet<String>()).add(me.get("urid") + ">" + c.get("f_urid"));
			api.add(api.messages, me, "MSID", map("FromURID", me.get("urid"), "FromUser", me.get("user"), "Fnickname", me.get("nickname"),
					"Content", c.get("desc").isEmpty() ? "" + p.get("title") : c.get("desc"), "Type", 40, "PID", p.get("PID"),
					"CreatedTime", System.currentTimeMillis() / 1000, "_to", c.get("f_urid"), "_read", false));
			return map();
		});
		r.put("/party/report", c -> { // a user reports a party once, with a reason
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			if (!c.get("hosturid").equals("" + p.get("_urid"))) throw new Fail(1, "not this party's organizer");
			if (StubServer.decode(c.get("reason")).trim().isEmpty()) throw new Fail(1, "a reason is needed");
			if (get(p, "_reports", new HashMap<String, String>()).putIfAbsent("" + me.get("urid"), StubServer.decode(c.get("reason"))) != null) throw new Fail(1, "already reported");
			return map();
		});
		r.put("/party/getcoupon", c -> { // a partner claims the level reached so far, once
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me), cp = (Map<String, Object>) p.get("_coupon");
			String u = "" + me.get("urid");
			if (cp == null || !c.get("cpid").equals("" + cp.get("CPID")) || !c.get("hosturid").equals("" + p.get("_urid"))) throw new Fail(1, "no such coupon");
			int n = Api.set(p, "_attend").size();
			Map<String, Object> rule = rule(cp, n, Api.set(p, "_attend").contains(u), u);
			if (!rule.get("active").equals(1)) throw new Fail(1, "" + rule.get("btnstr"));
			((Map<String, Object>) cp.get("_claimed")).put(u, map("code", Api.hex(api.random.nextLong()).substring(0, 10), "title", cp.get("title"), "desc", level(cp, n).get("desc"),
					"detail", cp.get("detail"), "validstr", "Valid at " + p.get("title"), "_at", ++api.seq));
			return rule(cp, n, true, u);
		});
		r.put("/user/couponlist", c -> { // my claimed coupons, newest first
			String u = "" + api.me(c).get("urid");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> p : api.parties)
				if (p.get("_coupon") != null && ((Map<String, Map<String, Object>>) ((Map<String, Object>) p.get("_coupon")).get("_claimed")).containsKey(u))
					out.add(((Map<String, Map<String, Object>>) ((Map<String, Object>) p.get("_coupon")).get("_claimed")).get(u));
			out.sort((a, b) -> (Integer) b.get("_at") - (Integer) a.get("_at"));
			List<Object> views = new ArrayList<>();
			for (Map<String, Object> cp : out) views.add(Api.view(cp));
			return Api.page(c, "coupons", views);
		});
		r.put("/party/votelist", c -> {
			String u = "" + api.me(c).get("urid");
			Map<String, Object> poll = Api.find(polls, "PVID", c.get("pvid"), null);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> i : items(poll)) out.add(vote(i, poll, u));
			if ("2".equals(c.get("order"))) out.sort((a, b) -> (Integer) ((Map<?, ?>) b).get("votes") - (Integer) ((Map<?, ?>) a).get("votes"));
			Map<String, Object> page = Api.page(c, "result", out);
			page.put("state", 1);
			page.put("votenum", left(poll, u));
			return page;
		});
		r.put("/party/voteitem", c -> {
			Map<String, Object> i = Api.find(items, "VIID", c.get("viid"), null);
			return vote(i, (Map<String, Object>) i.get("_poll"), "" + api.me(c).get("urid"));
		});
		r.put("/party/vote", c -> { // only who checked in votes, once an item, as many items as the poll gives votes
			String u = "" + api.me(c).get("urid");
			Map<String, Object> i = Api.find(items, "VIID", c.get("viid"), null), poll = (Map<String, Object>) i.get("_poll");
			if (!get((Map<String, Object>) poll.get("_party"), "_checkin", new LinkedHashSet<String>()).contains(u)) throw new Fail(2, "check in first");
			if (Api.set(i, "_voters").contains(u) || left(poll, u) <= 0) throw new Fail(1, "already voted");
			Api.set(i, "_voters").add(u);
			return vote(i, poll, u);
		});
	}
}
