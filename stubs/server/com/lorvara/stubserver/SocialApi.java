// Stands in for the Spotter app server's social paths: profiles, follows, contacts, chat, message centre, reports, nearby people, groups (issue 6), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class SocialApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
