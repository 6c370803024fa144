/*
 * Request for /party/getcoupon on the API host; the party id, host user id and coupon id set here
 * are labelled pid, hosturid and cpid, and getPath appends the query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class CouponRequest extends ApiRequest {
    @LabeledField(value="pid")
    String partyId;
    @LabeledField(value = "hosturid")
    String hostUid;
    @LabeledField(value = "cpid")
    String couponId;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setHostUid(String hostUid) {
        this.hostUid = hostUid;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+"/party/getcoupon?" + getQueryString();
    }
}
