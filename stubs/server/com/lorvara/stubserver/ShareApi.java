// Stands in for the Spotter app server's sharing and web paths: share logs, web pages (issue 11), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class ShareApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
