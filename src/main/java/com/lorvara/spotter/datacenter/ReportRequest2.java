/*
 * Builds a report request against a stick, a party or a user, where the last setter called with a
 * non-null argument decides the report type and so the endpoint. Each setter fills only its own
 * fields, so fields from an earlier setter stay set on the object.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.util.StringUtil;

public class ReportRequest2 extends ApiRequest {
    @LabeledField(name = "rurid")
    String reportedUrid;

    @LabeledField(name = "stid")
    String stickId;

    @LabeledField(name = "aurid")
    String aurId;

    @LabeledField(name = "pid")
    String partyId;

    @LabeledField(name = "hosturid")
    String hostUrid;

    @LabeledField(name = "op")
    String operation;

    int reportType;

    @LabeledField(name = "reason")
    String reason;

    public void setParty(PartyDetail party) {
        if (party != null) {
            reportType = 2;
            partyId = "" + party.getPartyId();
            hostUrid = party.getHostInfo().getUrid();
        }
    }

    public void setStick(SpotDetail spot) {
        if (spot != null) {
            reportType = 1;
            // Numeric ids become text through concatenation with an empty string.
            stickId = "" + spot.getStid();
            aurId = "" + spot.getUserId();
        }
    }

    public void setUser(User user) {
        if (user != null) {
            reportType = 3;
            reportedUrid = user.getUrid();
            // Only user reports set op, and they set it to "1".
            operation = "1";
        }
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String getUrl() {
        // A stick or party report whose id is empty, and a request where no setter ran, fall
        // through to the user report endpoint.
        switch (reportType) {
            case 1: //stick
                if (StringUtil.isNotEmpty(stickId)) {
                    return RemoteServer.getInstance().getApiHost() + "/stick/report?" + getQueryString();
                }
                break;
            case 2: //party
                if (StringUtil.isNotEmpty(partyId)) {
                    return RemoteServer.getInstance().getApiHost() + "/party/report?" + getQueryString();
                }
                break;
            case 3: //user
                return RemoteServer.getInstance().getApiHost() + "/user/report?" + getQueryString();
        }
        return RemoteServer.getInstance().getApiHost() + "/user/report?" + getQueryString();
    }
}
