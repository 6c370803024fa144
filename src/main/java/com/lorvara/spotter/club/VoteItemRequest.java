/*
 * Request for a single vote item at /party/voteitem. setVoteItemId fills the field labeled viid,
 * and it needs to be called before getPath builds the query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class VoteItemRequest extends ApiRequest {
    @LabeledField(value = "viid")
    String voteItemId;

    public VoteItemRequest() {

    }

    public void setVoteItemId(String voteItemId) {
        this.voteItemId = voteItemId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/voteitem?" + getQueryString();
    }
}
