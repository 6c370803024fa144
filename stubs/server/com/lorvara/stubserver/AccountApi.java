// Stands in for the Spotter app server's account paths: third-party login, tags, phone binding, profile and avatar, settings, verification, over the records that Api holds.
// No QQ, WeChat, Weibo or Facebook server checks a token here: the sid that the service answered names the account.
// Releases come from /function/publish (ver, desc, force; the body is the package), as an operator would post them.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Fail;

import java.util.Map;

import static com.lorvara.stubserver.StubServer.map;

class AccountApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
		Map<String, Object> release = new java.util.HashMap<>(); // the newest published version, its package under _bytes
		r.put("/user/thirdlogin", c -> { // the same sid of the same service logs into the same account
			String stype = c.get("stype"), sid = c.get("sid");
			if (stype.isEmpty() || sid.isEmpty() || c.get("token").isEmpty()) throw new Fail(6, "stype, sid and token are needed");
			for (Map<String, Object> u : api.users.values()) if (sid.equals(u.get("_sid_" + stype))) return api.signIn(u);
			Map<String, Object> u = api.account("", "", 0);
			u.put("user", stype + u.get("urid"));
			u.put("_sid_" + stype, sid);
			u.put("isnew", "1");
			return api.signIn(u);
		});
		r.put("/user/getsetting", c -> map("privacy", api.me(c).getOrDefault("_privacy", "1")));
		r.put("/function/setting", c -> { // op 1 public, 2 private
			api.me(c).put("_privacy", c.get("op").equals("2") ? "2" : "1");
			return map();
		});
		r.put("/user/getinvitecode", c -> {
			Map<String, Object> me = api.me(c);
			me.putIfAbsent("_invitecode", Api.hex(api.random.nextLong()).substring(0, 6).toUpperCase());
			return map("invitecode", me.get("_invitecode"), "inviteurl", c.base + "/user/invite?code=" + me.get("_invitecode"));
		});
		r.put("/user/vipcert", c -> { // kept for review: the account shows the pending request
			Map<String, Object> me = api.me(c);
			int type = c.num("certtype", 0);
			if (type < 1 || type > 3 || !c.get("data").startsWith("[")) throw new Fail(1, "certtype and data are needed");
			if (!c.get("data").contains("get?fid=")) throw new Fail(1, "the card's photos are needed"); // as uploaded here
			me.put("_cert", c.get("data"));
			me.put("verifyinfo", map("certtype", type, "content", "Submitted " + new java.util.Date() + ", waiting for review", "tel", ""));
			return map("state", 1); // 1: accepted for review
		});
		StubServer.Route upload = r.get("/file/upload");
		r.put("/file/upload", c -> { // uimg=1: the file becomes the caller's avatar
			Map<String, Object> out = upload.run(c);
			if (c.get("uimg").equals("1")) api.me(c).put("_avatar", api.files.get("" + api.seq));
			return out;
		});
		r.put("/user/uimg", c -> {
			api.me(c);
			Map<String, Object> u = api.users.get(c.get("f_urid"));
			if (u == null || u.get("_avatar") == null) throw new Fail(1, "no avatar");
			return map("_bytes", u.get("_avatar"));
		});
		r.put("/function/publish", c -> {
			if (c.get("ver").isEmpty() || c.body.length == 0) throw new Fail(1, "ver and a package are needed");
			release.putAll(map("ver", c.get("ver"), "url", c.base + "/function/package?ver=" + c.get("ver"), "desc", c.get("desc"),
					"force", c.num("force", 0), "_bytes", c.body));
			return map();
		});
		r.put("/function/update", c -> !release.isEmpty() ? Api.view(release) : map("ver", c.get("v"), "url", "", "desc", "", "force", 0));
		r.put("/function/package", c -> {
			if (!c.get("ver").equals(release.get("ver"))) throw new Fail(1, "no such package");
			return map("_bytes", release.get("_bytes"));
		});
	}
}
