/*
 * Builds requests that list comments or ratings, with the mode choosing the endpoint and the query
 * fields that carry the target user and thread ids. Callers set the mode first and then call
 * setTargetId and setThreadId, because both route their value by the current mode. page starts at
 * 1.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class GetCommentRequest extends ApiRequest {
    int mode; //1: 最新小帖留言
    //3: 俱樂部評價
    //4: 俱樂部留言
    //其他: takepart 留言

    @LabeledField(name = "page") int page=1;

    @LabeledField(name = "stid") String stickId;
    @LabeledField(name = "aurid") String aurId;

    @LabeledField(name = "tpid") String takepartId;

    @LabeledField(name = "hosturid") String hostUrid;
    @LabeledField(name = "pid") String partyId;

    @LabeledField(name = "latest") String latest;

    public void setPage(int page) {
        this.page = page;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Modes 3 and 4 send the user as hosturid; every other mode sends it as aurid.
     */
    public void setTargetId(String targetId) { //user id
        switch (mode) {
            case 3:
            case 4:
                hostUrid = targetId;
                break;
            default:
                aurId = targetId;
                break;
        }
    }

    /**
     * Mode 1 fills stid, modes 3 and 4 fill pid, and every other mode fills tpid.
     */
    public void setThreadId(String threadId) { //takepartId, partyId or stickId
        switch (mode) {
            case 2:
            default:
                takepartId = threadId;
                break;
            case 3:
            case 4:
                partyId = threadId;
                break;
            case 1:
                stickId = threadId;
                break;
        }
    }

    @Override
    public String getUrl() {
        // Mode 0, the default, and any unlisted mode reach the takepart comment endpoint, just as
        // mode 2 does.
        switch (mode) {
            case 1: //latest stick comments
                // latest is set here, before getQueryString runs, so it is part of this URL's
                // query, and it stays set on this object afterwards.
                latest = "1";
                return RemoteServer.getInstance().getApiHost() + "/stick/getcomment?" + getQueryString();
            case 2:
                return RemoteServer.getInstance().getApiHost() + "/takepart/getcomment?" + getQueryString();
            case 3: //getpartyrating
                return RemoteServer.getInstance().getApiHost() + "/party/ratelist?" + getQueryString();
            case 4: //getpartycomment
                return RemoteServer.getInstance().getApiHost() + "/party/getcomment?" + getQueryString();
            default:
                return RemoteServer.getInstance().getApiHost() + "/takepart/getcomment?" + getQueryString();
        }
    }
}
