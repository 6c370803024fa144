// Stands in for the Spotter app server's party paths for attendees: detail, favourites, sign-up, tickets, check-in, invites, comments, votes (issue 7), over the records that Api holds.
package com.lorvara.stubserver;

import java.util.Map;

class PartyApi {
	static void register(Api api, Map<String, StubServer.Route> r) {
	}
}
