/*
 * A paged geo request for the party category list. It builds its path from the API host and its
 * query string, and it starts out valid and dirty.
 */
package com.lorvara.spotter.club;

import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyCatListRequest extends PagedGeoRequest {
	public PartyCatListRequest() {
		super.setValid(true);
		super.setDirty(true);
	}

	@Override
	public String getPath() {
		return RemoteServer.getInstance().getApiHost() + "/party/catlist?" + getQueryString();
	}
}
