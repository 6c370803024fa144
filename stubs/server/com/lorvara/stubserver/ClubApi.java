// Stands in for the Spotter app server's organizer and club paths: create and manage parties, notices, members, bills, cash-out (issue 9), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class ClubApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
