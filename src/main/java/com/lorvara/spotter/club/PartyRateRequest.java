/*
 * An API request to the party rate endpoint. It sends the party id and an integer rate as labeled
 * fields and the comment as a named field.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyRateRequest extends ApiRequest {
    @LabeledField(value="pid")
    String partyId;

    /**
     * A primitive int, so a request sent without setRate carries 0.
     */
    @LabeledField(value="rate")
    int rate;

    @NamedField(value="cmt")
    String comment;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/rate?" + getQueryString();
    }
}
