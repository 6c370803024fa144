// Stands in for the Spotter app server's mall and payment paths: goods, orders, payments (issue 8), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class MallApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
