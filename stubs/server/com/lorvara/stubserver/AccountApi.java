// Stands in for the Spotter app server's account paths: third-party login, tags, phone binding, profile, settings, verification (issue 10), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class AccountApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
