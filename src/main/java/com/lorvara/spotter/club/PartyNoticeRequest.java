/*
 * Request for sending a notice about a party. Setters fill the party id, tagged by LabeledField,
 * and the content and notice time, tagged by NamedField. getPath joins the API host, the
 * send-notice path and the inherited query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyNoticeRequest extends ApiRequest {

    @LabeledField(value = "pid")
    String partyId;
    @NamedField(value = "content")
    String content;
    @NamedField(value = "noticetime")
    String noticeTime;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    @Override
    public String getPath() {
        RemoteServer server = RemoteServer.getInstance();
        return server.getApiHost()+"/party/sendnotice?"+getQueryString();

    }

}
