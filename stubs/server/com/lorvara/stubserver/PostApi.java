// Stands in for the Spotter app server's post paths: details, likes, fades, comments, weather, take-parts, reports (issue 5), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class PostApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
