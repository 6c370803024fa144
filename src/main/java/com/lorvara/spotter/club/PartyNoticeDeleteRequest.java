/*
 * Request that deletes one party notice; the notice id is sent as the "pnid" query parameter.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyNoticeDeleteRequest extends ApiRequest {

    @LabeledField(name = "pnid") String noticeId;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/sendnoticedel?" + buildQueryString();
    }
}
