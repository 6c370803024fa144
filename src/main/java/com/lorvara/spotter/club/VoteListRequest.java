/*
 * Paged request for the /party/votelist endpoint, carrying the fields labeled pvid and order. Both
 * stay null unless their setters run before getPath builds the query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class VoteListRequest extends PagedGeoRequest {
    @LabeledField(value = "pvid")
    String pvId;

    @LabeledField(value="order")
    String order;

    public VoteListRequest() {

    }

    public void setPvId(String pvId) {
        this.pvId = pvId;
    }

    public void setOrder(String order) {
        this.order=order;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/votelist?" + getQueryString();
    }
}
