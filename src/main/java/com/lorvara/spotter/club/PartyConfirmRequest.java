/*
 * An API request to the party confirm endpoint. It carries a party id labeled "pid" and a user id
 * string labeled "j_urids", and its path is the API host plus the query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyConfirmRequest extends ApiRequest {
    @LabeledField(value="pid")
    String partyId;

    /**
     * A single String, so when several users are confirmed the caller must already have joined
     * their ids into one value.
     */
    @LabeledField(value="j_urids")
    String userIds;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/confirm?" + getQueryString();
    }
}
