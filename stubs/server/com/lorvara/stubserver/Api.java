// Stands in for the Spotter app server's data and its handlers (see StubServer): accounts,
// logins, SMS codes, posts, parties, invitations, address book, follows and messages, all held
// in memory. Records keep their JSON names; keys starting with "_" are never sent.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lorvara.stubserver.StubServer.map;

class Api {
	static final int PAGE = 20;
	final SecureRandom random = new SecureRandom();
	final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	final Map<String, String[]> sms = new HashMap<>(); // SMSID -> phone, code
	final Map<String, String> codes = new HashMap<>(); // phone -> last code
	final List<Map<String, Object>> posts = new ArrayList<>(), parties = new ArrayList<>(),
			invites = new ArrayList<>(), addresses = new ArrayList<>();
	final Set<String> follows = new HashSet<>(); // "urid>f_urid"
	final List<String> reports = new ArrayList<>(); // the share log: "urid url"
	final List<Object> banners = new ArrayList<>(); // the operator's web banners, before the parties' ones
	final Map<String, String> tags = new LinkedHashMap<>(); // the tags users made: id -> name
	final Map<String, byte[]> files = new HashMap<>(); // uploads: fid -> bytes
	final List<Object> music = new ArrayList<>(); // the operator's music tracks (MUID, title), their bytes in files under "m" + MUID
	final Map<String, String> categories = new LinkedHashMap<>(); // party categories: id -> name
	final List<Map<String, Object>> funds = new ArrayList<>(); // organizers' incomes and withdrawals
	final List<Map<String, Object>> voteItems = new ArrayList<>(), polls = new ArrayList<>(); // every party's poll and its items, kept by PartyApi
	final String system;
	int seq = 1000;
	MallApi mall;
	Set<String> blocks = new HashSet<>(); // "urid>blocked urid", kept by SocialApi

	Api(StubServer s) {
		// The server's own account, sender of system notices; it has no password to log in with.
		system = account("system", "", 2).get("urid").toString();
		users.get(system).put("nickname", "Spotter");
		Map<String, StubServer.Route> r = s.routes;
		r.put("/function/config", c -> map("host", c.base, "imghost", c.base, "systemURID", system, "fadetime", 24));
		r.put("/function/sendmsg", this::sendMsg);
		r.put("/user/checkuser", c -> {
			if (find(c.get("user")) != null) throw new Fail(1, "account exists");
			return map();
		});
		r.put("/user/register", this::register);
		r.put("/user/login", this::login);
		r.put("/user/anonylogin", c -> {
			Map<String, Object> u = account("", "", 1);
			u.put("user", "guest" + u.get("urid"));
			return signIn(u);
		});
		r.put("/user/reset", this::reset);
		r.put("/user/upgrade", c -> { // a guest account gets a name, e-mail and password
			Map<String, Object> me = me(c), other = find(c.get("user"));
			if (c.get("user").isEmpty() || c.get("passwd").isEmpty()) throw new Fail(6, "account and password are needed");
			if (other != null && other != me || find(c.get("email")) != null) throw new Fail(1, "account exists");
			me.put("user", c.get("user"));
			me.put("_email", c.get("email"));
			me.put("_passwd", c.get("passwd"));
			me.put("usertype", 0);
			return view(me);
		});
		r.put("/function/uptoken", c -> {
			me(c).put("_token_" + c.get("type"), c.get("token"));
			return map();
		});
		r.put("/user/profile", c -> view(me(c)));
		r.put("/user/info", this::info);
		r.put("/user/friendprofile", this::info);
		r.put("/user/taglist", c -> {
			me(c);
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : tags.entrySet()) out.add(map("id", e.getKey(), "name", e.getValue()));
			return map("result", out, "needinvite", me(c).containsKey("_inviter") ? 0 : 1);
		});
		r.put("/party/banner", this::home);
		r.put("/party/list", c -> page(c, "result", views(parties, me(c))));
		r.put("/album/story", c -> page(c, "notes", PostApi.sticks(this, posts, me(c))));
		r.put("/addressbook/get", c -> page(c, "spots", mine(addresses, me(c))));
		r.put("/friend/list", c -> {
			String of = c.get("f_urid").isEmpty() ? "" + me(c).get("urid") : c.get("f_urid"); // whose follows, or fans (attention=1)
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : users.values())
				if (follows.contains("1".equals(c.get("attention")) ? u.get("urid") + ">" + of : of + ">" + u.get("urid"))) out.add(view(u));
			return page(c, "result", out);
		});
		crud(r);
		DiscoverApi.register(this, r);
		PostApi.register(this, r);
		SocialApi.register(this, r);
		PartyApi.register(this, r);
		MallApi.register(this, r);
		ClubApi.register(this, r);
		AccountApi.register(this, r);
		ShareApi.register(this, r);
	}

	// ---- what the app posts: follows, address book, messages, posts, comments, parties, invites

	final List<Map<String, Object>> messages = new ArrayList<>(), comments = new ArrayList<>();
	static final Set<String> COMMON = new HashSet<>(java.util.Arrays.asList("urid", "login_id", "v", "udid", "mac",
			"lang", "os", "channel", "model", "fromlat", "fromlng", "page", "geodata"));

	@SuppressWarnings("unchecked")
	void crud(Map<String, StubServer.Route> r) {
		r.put("/friend/set", c -> {
			String me = "" + me(c).get("urid"), f = c.get("f_urid");
			if (users.get(f) == null || f.equals(me)) throw new Fail(1, "no such user");
			if (c.num("op", 1) == 2) follows.remove(me + ">" + f);
			else follows.add(me + ">" + f);
			return map();
		});
		r.put("/user/update", this::update);
		r.put("/addressbook/add", c -> view(add(addresses, me(c), "abid", map("landmark", c.get("landmark"),
				"locname", c.get("landmark"), "lat", c.get("lat"), "lng", c.get("lng")))));
		r.put("/addressbook/delete", c -> remove(addresses, "abid", c.get("abid"), me(c)));
		r.put("/message/save", c -> {
			Map<String, Object> me = me(c);
			if (users.get(c.get("RURID")) == null) throw new Fail(1, "no such user");
			if (blocks.contains(c.get("RURID") + ">" + me.get("urid"))) throw new Fail(1, "blocked");
			return view(add(messages, me, "MSID", map("FromURID", me.get("urid"), "FromUser", me.get("user"),
					"Fnickname", me.get("nickname"), "Content", c.get("Content"), "Type", c.num("type", 0),
					"CreatedTime", System.currentTimeMillis() / 1000, "_to", c.get("RURID"), "_read", false)));
		});
		r.put("/message/search", c -> {
			String me = "" + me(c).get("urid"), other = c.get("RURID");
			int from = c.num("msid", 0);
			boolean older = "1".equals(c.get("order")); // MessageSearchRequest: order 2 asks for the newer ones, 1 the older
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : messages) {
				int id = (Integer) m.get("MSID");
				if ((me.equals(m.get("_urid")) && other.equals(m.get("_to")) || other.equals(m.get("_urid")) && me.equals(m.get("_to")))
						&& (from == 0 || (older ? id < from : id > from))) {
					out.add(view(m));
					if (me.equals(m.get("_to"))) m.put("_read", true); // the reader has them now
				}
			}
			return map("datas", out, "page", 1, "pages", 1, "total", "" + out.size(), "relation", blocks.contains(me + ">" + other) ? "0" : "1");
		});
		r.put("/message/ack", c -> {
			String me = "" + me(c).get("urid");
			for (Map<String, Object> m : messages) if (me.equals(m.get("_to")) && ids(c.get("MSIDS")).contains("" + m.get("MSID"))) m.put("_read", true);
			return map();
		});
		r.put("/message/delete", c -> {
			String me = "" + me(c).get("urid");
			messages.removeIf(m -> (me.equals(m.get("_urid")) || me.equals(m.get("_to"))) && ids(c.get("MSIDS")).contains("" + m.get("MSID")));
			return map();
		});
		r.put("/message/deleterelation", c -> {
			String me = "" + me(c).get("urid"), o = c.get("RURID");
			messages.removeIf(m -> me.equals(m.get("_urid")) && o.equals(m.get("_to")) || o.equals(m.get("_urid")) && me.equals(m.get("_to")));
			return map();
		});
		r.put("/user/messagestate", c -> {
			String me = "" + me(c).get("urid");
			int n = 0;
			Map<String, Object> notice = null; // the newest unread party notice, which MainTabActivity shows in PartyNotifyDialog
			for (Map<String, Object> m : messages)
				if (me.equals(m.get("_to")) && !(Boolean) m.get("_read")) {
					n++;
					if (m.containsKey("_notice") && !"0".equals(m.get("PID"))) notice = m;
				}
			return map("state", n > 0 ? 1 : 0, "num", n, "data", notice == null ? null : map("Type", 53, "MSID", notice.get("MSID"),
					"Content", StubServer.write(new StringBuilder(), party(find(parties, "PID", "" + notice.get("PID"), me(c)), me(c))).toString()));
		});
		StubServer.Route save = c -> {
			Map<String, Object> me = me(c), f = fields(c);
			Map<String, Object> post = add(posts, me, "stid", map("st_time", System.currentTimeMillis() / 1000, "st_type", 0,
					"st_lat", f.get("lat"), "st_lng", f.get("lng"), "st_landmark", f.get("landmark"), "st_cmtnum", 0, "pictype", 1, // square tiles
					"isfade", c.path.endsWith("fade") ? 1 : 0, "note", f, "_as", "userinfo", "_pid", c.get("pid")));
			f.put("noid", post.get("stid"));
			for (String k : new String[] {"stid", "st_landmark", "st_lat", "st_lng", "pictype"}) f.put(k, post.get(k)); // the note carries its post's place
			return map("stid", post.get("stid"));
		};
		r.put("/note/save", save);
		r.put("/note/savefade", save);
		r.put("/stick/list", c -> page(c, "notes", c.get("furid").isEmpty() ? views(posts, me(c)) : mine(posts, users.get(c.get("furid")))));
		r.put("/party/albumlist", c -> {
			me(c);
			return page(c, "notes", album(c.get("pid")));
		});
		r.put("/stick/findone", c -> decorate(find(posts, "stid", c.get("stid").isEmpty() ? c.get("id") : c.get("stid"), me(c))));
		r.put("/note/delete", c -> remove(posts, "stid", c.get("noids").isEmpty() ? c.get("stid") : c.get("noids"), me(c)));
		StubServer.Route comment = c -> {
			Map<String, Object> me = me(c);
			boolean party = c.path.startsWith("/party");
			Map<String, Object> on = find(party ? parties : posts, party ? "PID" : "stid", c.get(party ? "pid" : "stid"), me);
			Map<String, Object> cm = add(comments, me, "cmid", map("urid", me.get("urid"), "nickname", me.get("nickname"),
					"contents", fields(c).get("contents"), "time", System.currentTimeMillis() / 1000, "_on", on));
			if (users.get(c.get("aturid")) != null) cm.put("atUser", view(users.get(c.get("aturid"))));
			on.put("st_cmtnum", count(on));
			return map();
		};
		r.put("/stick/savecomment", comment);
		r.put("/party/savecomment", comment);
		StubServer.Route list = c -> {
			boolean party = c.path.startsWith("/party");
			Map<String, Object> on = find(party ? parties : posts, party ? "PID" : "stid", c.get(party ? "pid" : "stid"), me(c));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> cm : comments) if (cm.get("_on") == on) out.add(0, view(cm));
			return page(c, "comments", out);
		};
		r.put("/stick/getcomment", list);
		r.put("/party/getcomment", list);
		StubServer.Route delete = c -> {
			Map<String, Object> me = me(c), cm = find(comments, "cmid", c.get("cmid").isEmpty() ? c.get("pcid") : c.get("cmid"), me);
			Map<?, ?> on = (Map<?, ?>) cm.get("_on");
			if (!me.get("urid").equals(cm.get("_urid")) && !me.get("urid").equals(on.get("_urid"))) throw new Fail(1, "not yours");
			comments.remove(cm);
			((Map<String, Object>) on).put("st_cmtnum", count(on));
			return map();
		};
		r.put("/stick/delcomment", delete);
		r.put("/party/delcomment", delete);
		r.put("/party/create", c -> {
			Map<String, Object> me = me(c), p = fields(c);
			p.put("hosturid", me.get("urid"));
			p.put("state", 0);
			p.put("_as", "hostinfo");
			p.put("_attend", new LinkedHashSet<String>());
			p.put("_like", new LinkedHashSet<String>());
			return map("partyinfo", party(add(parties, me, "PID", p), me));
		});
		r.put("/party/update", c -> {
			Map<String, Object> me = me(c), p = find(parties, "PID", c.get("pid"), me);
			if (!me.get("urid").equals(p.get("_urid"))) throw new Fail(1, "not your party");
			p.putAll(fields(c));
			p.remove("pid");
			return map();
		});
		r.put("/party/detail", c -> {
			Map<String, Object> me = me(c);
			Map<String, Object> v = party(find(parties, "PID", c.get("pid"), me), me);
			v.put("notes", album(c.get("pid"))); // the party's story album, newest first
			return map("partyinfo", v);
		});
		r.put("/user/myparty", c -> {
			Map<String, Object> me = me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : parties)
				if ("2".equals(c.get("type")) ? set(p, "_attend").contains("" + me.get("urid")) : "3".equals(c.get("type")) ? set(p, "_like").contains("" + me.get("urid"))
						: me.get("urid").equals(p.get("_urid")) || !"1".equals(c.get("type")) && set(p, "_attend").contains("" + me.get("urid"))) out.add(0, party(p, me)); // type 1 hosted, 2 joined, 3 liked
			return page(c, "result", out);
		});
		StubServer.Route order = c -> {
			Map<String, Object> me = me(c), p = find(parties, "PID", c.get("pid"), me);
			String u = "" + me.get("urid");
			Set<String> set = set(p, c.path.endsWith("like") ? "_like" : "_attend");
			if (c.path.endsWith("cancel") || "0".equals(c.get("state")) || "2".equals(c.get("state")) || set.contains(u) && c.get("state").isEmpty()) set.remove(u);
			else set.add(u);
			return map("attend", set(p, "_attend").contains(u) ? 1 : 0, "state", 0);
		};
		r.put("/party/cancel", order);
		r.put("/party/like", order);
		r.put("/party/userlist", c -> {
			Map<String, Object> me = me(c);
			List<Object> out = new ArrayList<>();
			for (String u : set(find(parties, "PID", c.get("pid"), me), "_attend")) out.add(view(users.get(u)));
			return page(c, "users", out);
		});
		r.put("/party/invitepublic", c -> {
			Map<String, Object> me = me(c);
			return view(add(invites, me, "PIID", map("invitetype", 1, "invitetime", System.currentTimeMillis() / 1000,
					"invitedesc", c.get("desc"), "_party", find(parties, "PID", c.get("pid"), me), "_as", "inviteuser")));
		});
		r.put("/party/invitelist", c -> {
			Map<String, Object> me = me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> i : invites) {
				Map<String, Object> v = decorate(i);
				((Map<String, Object>) v.get("inviteuser")).put("commonindex", "" + DiscoverApi.common(me, users.get(i.get("_urid"))));
				v.put("partyinfo", party((Map<String, Object>) i.get("_party"), me));
				out.add(0, v);
			}
			return page(c, "result", out);
		});
	}

	Map<String, Object> update(Call c) {
		Map<String, Object> me = me(c);
		if (!c.get("newpasswd").isEmpty()) {
			if (!"".equals(me.get("_passwd")) && !me.get("_passwd").equals(c.get("oldpasswd"))) throw new Fail(1, "wrong password");
			me.put("_passwd", c.get("newpasswd"));
		}
		if (!c.get("phone").isEmpty()) {
			checkCode(c, c.get("phone"), 3);
			Map<String, Object> other = find(c.get("phone"));
			if (other != null && other != me) throw new Fail(1, "phone already registered");
			me.put("phone", c.get("phone"));
		}
		if (!c.get("invitecode").isEmpty()) { // the code another user's invite QR shows
			Map<String, Object> by = null;
			for (Map<String, Object> u : users.values()) if (c.get("invitecode").equalsIgnoreCase("" + u.get("_invitecode"))) by = u;
			if (by == null || by == me) throw new Fail(1, "wrong invite code");
			me.put("_inviter", by.get("urid"));
		}
		for (String k : new String[] {"nickname", "sex"}) if (!c.get(k).isEmpty()) me.put(k, c.get(k));
		if (c.p.containsKey("taglist") || c.p.containsKey("usertags")) {
			// taglist "(3,7)" names tags of the catalog by id; usertags "(run)" adds own tags by name.
			Map<String, Object> chosen = new LinkedHashMap<>();
			for (String id : ids(c.get("taglist"))) if (tags.containsKey(id)) chosen.put(id, map("id", id, "name", tags.get(id)));
			for (String name : ids(c.get("usertags"))) {
				if (name.isEmpty()) continue;
				String id = tags.containsValue(name) ? null : "" + ++seq;
				for (Map.Entry<String, String> e : tags.entrySet()) if (e.getValue().equals(name)) id = e.getKey();
				tags.put(id, name);
				chosen.put(id, map("id", id, "name", name));
			}
			me.put("tags", new ArrayList<>(chosen.values()));
		}
		return map();
	}

	/** The params the app chose, without the common ones; JSON texts stay JSON. */
	static Map<String, Object> fields(Call c) {
		Map<String, Object> f = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : c.p.entrySet()) {
			String v = e.getValue().trim();
			if (!COMMON.contains(e.getKey())) f.put(e.getKey(), v.startsWith("[") || v.startsWith("{") ? new StubServer.Raw(v) : v);
		}
		return f;
	}

	Map<String, Object> add(List<Map<String, Object>> records, Map<String, Object> me, String idKey, Map<String, Object> r) {
		r.put(idKey, ++seq);
		r.put("_urid", me.get("urid"));
		records.add(r);
		return r;
	}

	static Map<String, Object> find(List<Map<String, Object>> records, String idKey, String id, Map<String, Object> me) {
		for (Map<String, Object> r : records) if (id.equals("" + r.get(idKey))) return r;
		throw new Fail(1, "not found");
	}

	Map<String, Object> remove(List<Map<String, Object>> records, String idKey, String ids, Map<String, Object> me) {
		records.removeIf(r -> me.get("urid").equals(r.get("_urid")) && ids(ids).contains("" + r.get(idKey)));
		return map();
	}

	static List<String> ids(String s) {
		return java.util.Arrays.asList(s.replaceAll("[()]", "").trim().split("\\s*,\\s*"));
	}

	int count(Map<?, ?> on) {
		int n = 0;
		for (Map<String, Object> cm : comments) if (cm.get("_on") == on) n++;
		return n;
	}

	@SuppressWarnings("unchecked")
	static Set<String> set(Map<String, Object> r, String key) {
		return (Set<String>) r.get(key);
	}

	/** A party as PartyDetail reads it, with its sign-ups and likes counted for the caller. */
	/** The posts saved into the party's album, newest first. */
	List<Object> album(String pid) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : posts) if (pid.equals(p.get("_pid"))) out.add(0, view(p));
		return out;
	}

	Map<String, Object> party(Map<String, Object> p, Map<String, Object> me) {
		Map<String, Object> v = decorate(p);
		String u = "" + me.get("urid");
		v.put("attendnum", "" + set(p, "_attend").size());
		v.put("likenum", "" + set(p, "_like").size());
		PartyApi.mine(p, u, v);
		if (("" + v.get("attendurl")).contains("/party/signup?")) v.put("attendurl", v.get("attendurl") + "&urid=" + u + "&login_id=" + me.get("_login_id")); // this server's web page signs the viewer up
		v.put("islike", set(p, "_like").contains(u) ? 1 : 0);
		return v;
	}

	// ---- accounts

	Map<String, Object> account(String user, String passwd, int type) {
		String urid = "" + ++seq;
		Map<String, Object> u = map("urid", urid, "user", user, "nickname", user, "sex", "", "usertype", type,
				"phone", "", "verify", "0", "tags", new ArrayList<>(), "_passwd", passwd);
		users.put(urid, u);
		return u;
	}

	/** The account whose name, phone or e-mail is the text. */
	Map<String, Object> find(String name) {
		for (Map<String, Object> u : users.values())
			if (!name.isEmpty() && (name.equals(u.get("user")) || name.equals(u.get("phone")) || name.equals(u.get("_email"))))
				return u;
		return null;
	}

	/** The signed-in user: urid and login_id of the common params must match a login. */
	Map<String, Object> me(Call c) {
		Map<String, Object> u = users.get(c.get("urid"));
		if (u == null || u.get("_login_id") == null || !u.get("_login_id").equals(c.get("login_id")))
			throw new Fail(100, "login expired");
		return u;
	}

	Map<String, Object> signIn(Map<String, Object> u) {
		String id = hex(random.nextLong());
		u.put("_login_id", id);
		Map<String, Object> v = view(u);
		v.put("login_id", id);
		u.remove("isnew"); // new only in the reply that opened the account
		return v;
	}

	Map<String, Object> sendMsg(Call c) {
		String phone = c.get("phone"), action = c.get("action");
		// The app signs the call: code is md5(udid + "S" + time + "R"), its first 9 and last 7 digits.
		String md5 = md5(c.get("udid") + "S" + c.get("time") + "R");
		if (phone.isEmpty() || !c.get("code").equals(md5.substring(0, 9) + md5.substring(25)))
			throw new Fail(1, "bad request");
		Map<String, Object> u = find(phone);
		if (u != null && (action.equals("register") || action.equals("bind"))) throw new Fail(1, "phone already registered");
		if (u == null && action.equals("reset")) throw new Fail(1, "no account with this phone");
		String id = "" + ++seq, code = String.format("%06d", random.nextInt(1000000));
		sms.put(id, new String[] {phone, code});
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return map("SMSID", id);
	}

	/** Checks, and uses up, an SMS code that this server issued for the phone. */
	void checkCode(Call c, String phone, int errno) {
		String[] s = sms.get(c.get("SMSID"));
		if (s == null || !s[0].equals(phone) || !s[1].equals(c.get("code"))) throw new Fail(errno, "wrong verification code");
		sms.remove(c.get("SMSID"));
	}

	Map<String, Object> register(Call c) {
		String user = c.get("user");
		boolean byPhone = !c.get("SMSID").isEmpty();
		if (user.isEmpty() || c.get("passwd").isEmpty()) throw new Fail(6, "account and password are needed");
		if (byPhone) checkCode(c, user, 3);
		if (find(user) != null || find(c.get("email")) != null) throw new Fail(1, "account exists");
		Map<String, Object> u = account(user, c.get("passwd"), 0);
		if (byPhone) u.put("phone", user);
		else u.put("_email", c.get("email"));
		u.put("isnew", "1");
		return signIn(u);
	}

	Map<String, Object> login(Call c) {
		String user = c.get("user");
		Map<String, Object> u = find(user);
		if (!c.get("SMSID").isEmpty()) {
			checkCode(c, user, 1);
			if (u == null) { // a phone's first SMS login opens its account
				u = account(user, "", 0);
				u.put("phone", user);
				u.put("isnew", "1");
			}
		} else if (u == null || "".equals(u.get("_passwd")) || !u.get("_passwd").equals(c.get("passwd")))
			throw new Fail(1, "wrong account or password");
		return signIn(u);
	}

	Map<String, Object> reset(Call c) {
		Map<String, Object> u = find(c.get("user"));
		if (!c.get("SMSID").isEmpty()) {
			checkCode(c, c.get("user"), 3);
			if (u == null) throw new Fail(5, "no such account");
			if (c.get("passwd").isEmpty()) throw new Fail(4, "password is needed");
			u.put("_passwd", c.get("passwd"));
			u.remove("_login_id");
			return map();
		}
		// By e-mail: the account and its address must match; no mail goes out from this stand-in.
		if (u == null || !c.get("email").equals(u.get("_email"))) throw new Fail(5, "account and e-mail do not match");
		return map("msg", "no mail service: reset by phone");
	}

	Map<String, Object> info(Call c) {
		Map<String, Object> me = me(c);
		String id = !c.get("f_urid").isEmpty() ? c.get("f_urid") : !c.get("furid").isEmpty() ? c.get("furid") : "" + me.get("urid");
		Map<String, Object> u = users.get(id);
		if (u == null) throw new Fail(1, "no such user");
		Map<String, Object> v = view(u);
		int fans = 0, attention = 0, party = 0, attend = 0, like = 0;
		for (String f : follows) {
			if (f.endsWith(">" + id)) fans++;
			if (f.startsWith(id + ">")) attention++;
		}
		for (Map<String, Object> p : parties) {
			if (id.equals(p.get("_urid"))) party++;
			if (set(p, "_attend").contains(id)) attend++;
			if (set(p, "_like").contains(id)) like++;
		}
		v.put("postnum", mine(posts, u).size());
		v.put("addressbooknum", mine(addresses, u).size());
		v.put("attentionnum", attention);
		v.put("fansnum", fans);
		v.put("mypartynum", party);
		v.put("attendpartynum", attend);
		v.put("likepartynum", like);
		v.put("isfriend", follows.contains(me.get("urid") + ">" + id) ? "1" : "0");
		List<Object> spots = new ArrayList<>(); // the places of the user's posts, the pins of the trace's globe
		for (Map<String, Object> p : posts) if (id.equals(p.get("_urid"))) spots.add(map("LCID", p.get("stid"), "locname", p.get("st_landmark"), "landmark", p.get("st_landmark"), "lat", p.get("st_lat"), "lng", p.get("st_lng")));
		v.put("addresses", spots);
		v.put("tracenum", spots.size());
		return v;
	}

	Map<String, Object> home(Call c) {
		Map<String, Object> me = me(c);
		List<Object> banners = new ArrayList<>(), people = new ArrayList<>();
		for (Object o : views(parties, me)) {
			Map<?, ?> p = (Map<?, ?>) o;
			if (banners.size() < 5) banners.add(map("title", p.get("title"), "imgurl", p.get("coverimg"),
					"content", p.get("desc"), "jumptype", "1", "partyinfo", StubServer.write(new StringBuilder(), p).toString()));
		}
		for (Map<String, Object> u : users.values())
			if (u != me && !system.equals(u.get("urid")) && !follows.contains(me.get("urid") + ">" + u.get("urid")) && people.size() < 10)
				people.add(view(u));
		List<Object> hot = views(posts, me);
		return map("bannerlist", banners, "hotposts", hot.subList(0, Math.min(10, hot.size())), "userlist", people);
	}

	/** A user as the caller sees it: followed or not. */
	Map<String, Object> person(Map<String, Object> me, Map<String, Object> u) {
		Map<String, Object> v = view(u);
		v.put("isfriend", follows.contains(me.get("urid") + ">" + u.get("urid")) ? "1" : "0");
		return v;
	}

	/** A notice from the system account to the user (type 100 system, 40 party). */
	void notice(Map<String, Object> to, int type, String text) {
		add(messages, users.get(system), "MSID", map("FromURID", system, "FromUser", "system", "Fnickname", "Spotter",
				"Content", text, "Type", type, "CreatedTime", System.currentTimeMillis() / 1000, "_to", to.get("urid"), "_read", false));
	}

	// ---- views and pages

	/** A record without its private ("_") keys. */
	static Map<String, Object> view(Map<String, Object> r) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : r.entrySet()) if (!e.getKey().startsWith("_")) v.put(e.getKey(), e.getValue());
		return v;
	}

	/** A record's view with its author's user view under the record's "_as" key. */
	Map<String, Object> decorate(Map<String, Object> r) {
		Map<String, Object> v = view(r);
		if (r.get("_as") != null) v.put("" + r.get("_as"), view(users.get(r.get("_urid"))));
		return v;
	}

	/** The records as the caller sees them, newest first. */
	List<Object> views(List<Map<String, Object>> records, Map<String, Object> me) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : records) out.add(r.containsKey("PID") ? party(r, me) : decorate(r));
		Collections.reverse(out);
		return out;
	}

	List<Object> mine(List<Map<String, Object>> records, Map<String, Object> u) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : records) if (u.get("urid").equals(r.get("_urid"))) out.add(decorate(r));
		Collections.reverse(out);
		return out;
	}

	/** One page (the "page" param, from 1) of the items under key, with page, pages and total. */
	static Map<String, Object> page(Call c, String key, List<Object> items) {
		int n = items.size(), pages = Math.max(1, (n + PAGE - 1) / PAGE), p = Math.max(1, c.num("page", 1));
		List<Object> slice = new ArrayList<>(items.subList(Math.min(n, (p - 1) * PAGE), Math.min(n, p * PAGE)));
		return map(key, slice, "page", p, "pages", pages, "total", "" + n);
	}

	static String hex(long v) {
		return String.format("%016x", v);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
