// Stands in for the Spotter app server's organizer and club paths: create and manage parties, notices, members, bills, cash-out, over the records that Api holds.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static com.lorvara.stubserver.StubServer.map;

class ClubApi {
	final Api api;
	final List<Map<String, Object>> notices = new ArrayList<>();
	final Map<String, Map<String, Integer>> members = new LinkedHashMap<>(); // host -> member -> role

	ClubApi(Api api) {
		this.api = api;
	}

	static void register(Api api, Map<String, StubServer.Route> r) {
		new ClubApi(api).routes(r);
	}

	void routes(Map<String, StubServer.Route> r) {
		r.put("/party/catlist", c -> {
			api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : api.categories.entrySet()) out.add(map("id", e.getKey(), "name", e.getValue()));
			return Api.page(c, "list", out);
		});
		// The app names categories by id (ptnids "3,7"); the party shows them as partytags.
		StubServer.Route create = r.get("/party/create"), update = r.get("/party/update"), cancel = r.get("/party/cancel");
		StubServer.Route userlist = r.get("/party/userlist"), detail = r.get("/party/detail"), attend = r.get("/party/attend"), checkin = r.get("/party/checkin");
		r.put("/party/create", c -> {
			Map<String, Object> out = create.run(c);
			tag(api.parties.get(api.parties.size() - 1), c);
			if (!c.p.containsKey("starttime")) times(api.parties.get(api.parties.size() - 1));
			return out;
		});
		r.put("/party/update", c -> {
			Map<String, Object> out = update.run(c);
			tag(Api.find(api.parties, "PID", c.get("pid"), null), c);
			if (!c.p.containsKey("starttime")) times(Api.find(api.parties, "PID", c.get("pid"), null));
			return out;
		});
		r.put("/party/detail", c -> { // the organizer gets the manage button (attend 10), a partner his ticket's code
			Map<String, Object> out = detail.run(c), me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			@SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) out.get("partyinfo");
			v.put("confirmnum", "" + confirmed(p).size());
			if (me.get("urid").equals(p.get("_urid"))) v.put("attend", 10);
			else if (sub(p, "_tickets").containsKey("" + me.get("urid"))) v.putIfAbsent("checkin", map("type", 2, "mycode", sub(p, "_tickets").get("" + me.get("urid"))));
			return out;
		});
		r.put("/party/attend", c -> { // a partner gets a ticket; his answers to the party's form are kept
			Map<String, Object> out = attend.run(c), p = Api.find(api.parties, "PID", c.get("pid"), null);
			String u = "" + api.me(c).get("urid");
			if (Api.set(p, "_attend").contains(u)) {
				sub(p, "_tickets").putIfAbsent(u, Api.hex(api.random.nextLong()).substring(0, 8));
				sub(p, "_forms").putIfAbsent(u, c.get("form"));
			}
			return out;
		});
		r.put("/party/userlist", c -> { // the organizer sees whom he confirmed or checked in, and their forms
			Map<String, Object> out = userlist.run(c), me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			if (!me.get("urid").equals(p.get("_urid"))) return out;
			for (Object o : (List<?>) out.get("users")) {
				@SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
				String id = "" + u.get("urid");
				u.put("attend", confirmed(p, "_checkin").contains(id) ? 3 : confirmed(p).contains(id) ? 2 : 1);
				u.put("form", form(p, id));
			}
			return out;
		});
		r.put("/party/checkin", c -> { // type 1: the organizer scans a partner's ticket and sees his form
			if (!"1".equals(c.get("type")) && checkin != null) return checkin.run(c);
			Map<String, Object> me = api.me(c);
			for (Map<String, Object> p : api.parties)
				for (Map.Entry<String, Object> t : sub(p, "_tickets").entrySet()) {
					if (!t.getValue().equals(StubServer.decode(c.get("code")).trim())) continue;
					if (!me.get("urid").equals(p.get("_urid"))) throw new Fail(2, "only the organizer checks tickets in");
					confirmed(p, "_checkin").add(t.getKey());
					Map<String, Object> u = Api.view(api.users.get(t.getKey()));
					u.put("form", form(p, t.getKey()));
					return map("checkuser", u);
				}
			throw new Fail(250, "not a ticket code");
		});
		r.put("/party/cancel", c -> { // the organizer calls the party off; a partner leaves it
			Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
			if (!me.get("urid").equals(p.get("_urid"))) return cancel.run(c);
			p.put("state", 4);
			return map("state", 1);
		});
		r.put("/party/confirm", c -> {
			Map<String, Object> me = api.me(c), p = mine(c, me);
			for (String u : Api.ids(c.get("j_urids"))) if (Api.set(p, "_attend").contains(u)) confirmed(p).add(u);
			return map("needconfirm", p.get("needconfirm"), "attendnum", "" + Api.set(p, "_attend").size(), "confirmnum", "" + confirmed(p).size());
		});
		r.put("/party/sendnotice", c -> {
			Map<String, Object> me = api.me(c);
			String pid = c.get("pid").isEmpty() ? "0" : c.get("pid");
			if (!"0".equals(pid)) mine(c, me);
			if (c.get("content").trim().isEmpty()) throw new Fail(1, "content is needed");
			for (String u : "0".equals(pid) ? club("" + me.get("urid")).keySet() : Api.set(Api.find(api.parties, "PID", pid, me), "_attend")) // each partner (each member) finds it in the party messages
				api.add(api.messages, me, "MSID", map("FromURID", me.get("urid"), "FromUser", me.get("user"), "Fnickname", me.get("nickname"), "Content", c.get("content"),
						"Type", 40, "PID", pid, "CreatedTime", System.currentTimeMillis() / 1000, "_to", u, "_read", false, "_notice", true));
			return Api.view(api.add(notices, me, "PNID", map("PID", pid, "hosturid", me.get("urid"), "content", c.get("content"),
					"noticetime", c.get("noticetime").isEmpty() ? "" + System.currentTimeMillis() / 1000 : c.get("noticetime"),
					"title", "0".equals(pid) ? me.get("nickname") : Api.find(api.parties, "PID", pid, me).get("title"), "state", 0)));
		});
		r.put("/party/sendnoticelist", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : notices)
				if (me.get("urid").equals(n.get("_urid")) && (c.get("pid").isEmpty() || c.get("pid").equals(n.get("PID")))) out.add(0, Api.view(n));
			return Api.page(c, "list", out);
		});
		r.put("/party/sendnoticedel", c -> api.remove(notices, "PNID", c.get("pnid"), api.me(c)));
		r.put("/member/op", c -> { // join (1) or leave (2) a club
			Map<String, Object> me = api.me(c);
			if (api.users.get(c.get("hosturid")) == null || "0".equals("" + api.users.get(c.get("hosturid")).get("verify")))
				throw new Fail(1, "no such club");
			if ("2".equals(c.get("op"))) club(c.get("hosturid")).remove("" + me.get("urid"));
			else club(c.get("hosturid")).put("" + me.get("urid"), 0);
			return map();
		});
		r.put("/member/set", c -> { // the organizer removes (2), makes (3) or unmakes (4) admins
			Map<String, Integer> club = club("" + api.me(c).get("urid"));
			for (String u : Api.ids(c.get("urids").replaceAll("[\\[\\]]", ""))) { // "[3,7]"
				if (!club.containsKey(u)) continue;
				if ("2".equals(c.get("op"))) club.remove(u);
				else club.put(u, "3".equals(c.get("op")) ? 1 : 0);
			}
			return map();
		});
		r.put("/user/members", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, Integer> e : club(c.get("hosturid").isEmpty() ? "" + me.get("urid") : c.get("hosturid")).entrySet()) {
				Map<String, Object> v = Api.view(api.users.get(e.getKey()));
				v.put("role", e.getValue());
				out.add(v);
			}
			return Api.page(c, "result", out);
		});
		r.put("/user/vipinfo", c -> { // a club's page: its organizer, members and parties, and whether I joined
			Map<String, Object> me = api.me(c), host = api.users.get(c.get("hosturid"));
			if (host == null) throw new Fail(1, "no such club");
			List<Object> parties = new ArrayList<>();
			for (Map<String, Object> p : api.parties) if (host.get("urid").equals(p.get("_urid"))) parties.add(0, api.party(p, me));
			Map<String, Object> v = Api.view(host);
			v.putAll(map("isfollow", club("" + host.get("urid")).containsKey("" + me.get("urid")) ? "1" : "", "fansnum", club("" + host.get("urid")).size(),
					"partynum", parties.size(), "list", parties));
			return v;
		});
		r.put("/user/viplist", c -> { // the clubs I joined, with how many of their parties I went to
			String me = "" + api.me(c).get("urid");
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, Map<String, Integer>> e : members.entrySet()) {
				if (!e.getValue().containsKey(me)) continue;
				int n = 0, in = 0;
				for (Map<String, Object> p : api.parties)
					if (e.getKey().equals(p.get("_urid"))) {
						n++;
						if (Api.set(p, "_attend").contains(me)) in++;
					}
				Map<String, Object> v = Api.view(api.users.get(e.getKey()));
				v.putAll(map("hosturid", e.getKey(), "name", v.get("nickname"), "partynum", n, "attendnum", in, "role", e.getValue().get(me)));
				out.add(v);
			}
			return Api.page(c, "list", out);
		});
		r.put("/fund/list", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : api.funds) if (me.get("urid").equals(f.get("_urid"))) out.add(0, Api.view(f));
			Map<String, Object> page = Api.page(c, "data", out);
			page.put("totalamount", String.format("%.0f", balance(me))); // in hundredths, as the app divides
			return page;
		});
		r.put("/fund/withdraw", c -> {
			Map<String, Object> me = api.me(c);
			double amount;
			try {
				amount = Double.parseDouble(c.get("amount"));
			} catch (NumberFormatException e) {
				throw new Fail(1, "amount is needed");
			}
			if (amount <= 0 || amount > balance(me) + 1e-9) throw new Fail(2, "the amount exceeds the balance");
			if (c.get("bankno").isEmpty() || c.get("bank").isEmpty()) throw new Fail(1, "bank account is needed");
			api.add(api.funds, me, "UFID", map("type", 2, "amount", -amount, "title", c.get("bankname") + " " + c.get("bankno"),
					"createdtime", System.currentTimeMillis() / 1000, "_bank", c.get("bank"), "_phone", c.get("phone")));
			return map("state", 0); // waits for the operator's review
		});
	}

	Map<String, Object> mine(Call c, Map<String, Object> me) {
		Map<String, Object> p = Api.find(api.parties, "PID", c.get("pid"), me);
		if (!me.get("urid").equals(p.get("_urid"))) throw new Fail(1, "not your party");
		return p;
	}

	@SuppressWarnings("unchecked")
	static java.util.Set<String> confirmed(Map<String, Object> p) {
		return confirmed(p, "_confirm");
	}

	@SuppressWarnings("unchecked")
	static java.util.Set<String> confirmed(Map<String, Object> p, String key) {
		return (java.util.Set<String>) p.computeIfAbsent(key, k -> new LinkedHashSet<String>());
	}

	/** A partner's answers to the party's form, one field each: [{"name":"Amy"}]. */
	static List<Object> form(Map<String, Object> p, String u) {
		List<Object> form = new ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]+)\":\"([^\"]*)\"").matcher("" + sub(p, "_forms").get(u));
		while (m.find()) form.add(map(m.group(1), m.group(2)));
		return form;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> sub(Map<String, Object> p, String key) {
		return (Map<String, Object>) p.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
	}

	Map<String, Integer> club(String host) {
		return members.computeIfAbsent(host, k -> new LinkedHashMap<>());
	}

	double balance(Map<String, Object> me) {
		double sum = 0;
		for (Map<String, Object> f : api.funds) if (me.get("urid").equals(f.get("_urid"))) sum += ((Number) f.get("amount")).doubleValue();
		return sum;
	}

	/** A party sent without its own times runs from its first stop's start to its last stop's end (seconds). */
	static void times(Map<String, Object> p) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(start|end)time\":(\\d+)").matcher("" + p.get("route"));
		long start = Long.MAX_VALUE, end = 0;
		while (m.find()) {
			long t = Long.parseLong(m.group(2));
			if (m.group(1).equals("start")) start = Math.min(start, t);
			else end = Math.max(end, t);
		}
		if (end > 0) {
			p.put("starttime", "" + start);
			p.put("endtime", "" + end);
		}
	}

	void tag(Map<String, Object> p, Call c) {
		if (!c.p.containsKey("ptnids")) return;
		List<Object> tags = new ArrayList<>();
		for (String id : Api.ids(c.get("ptnids"))) if (api.categories.containsKey(id)) tags.add(map("id", id, "name", api.categories.get(id)));
		p.put("partytags", tags);
		p.remove("ptnids");
	}
}
