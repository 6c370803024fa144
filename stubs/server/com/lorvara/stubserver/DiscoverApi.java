// Stands in for the Spotter app server's discover paths: home feed, stories, party lists, invitations, search, missions, places (issue 4), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class DiscoverApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
