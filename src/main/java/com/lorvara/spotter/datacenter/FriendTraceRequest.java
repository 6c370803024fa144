/*
 * Asks for a friend's traces, or for their spots when type is 2, using the fields labelled page,
 * tfid and f_urid. The type has no label and only picks the endpoint.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class FriendTraceRequest extends ApiRequest {

    /**
     * Starts at 1, so a fresh request asks for the first page.
     */
    @LabeledField(name = "page")
    int page = 1;

    @LabeledField(name = "tfid")
    String traceId;

    @LabeledField(name = "f_urid")
    String friendUrid;

    int type;

    public FriendTraceRequest() {
        setValid(true);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** True on the screen's first load, which may be answered from the cache. */
    public void setRefresh(boolean firstLoad) {
        setUseCache(firstLoad);
    }

    public void setFriendUrid(String urid) {
        this.friendUrid = urid;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getPath() {
        String path;
        // Any type other than 2 goes to the trace endpoint, including the default 0.
        switch (type) {
            case 2:
                path = RemoteServer.getInstance().getApiHost() + "/spots/byfriend?" + getQueryString();
                break;
            default:
                path = RemoteServer.getInstance().getApiHost() + "/trace/friend?" + getQueryString();
                break;
        }
        return path;
    }
}
