/*
 * Paged request for a party's notice list, adding the party id as "pid" to the query the base
 * class builds.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyNoticeListRequest extends PagedGeoRequest {

    @LabeledField(name = "pid") String partyId;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/sendnoticelist?" + buildQueryString();
    }
}
