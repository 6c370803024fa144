/*
 * Builds the URL for one message search. The request type picks the endpoint, and the annotated
 * fields supply the query values.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class MessageSearchRequest extends ApiRequest {
    @LabeledField(value = "RURID")
    String rurid;
    /**
     * Carries no annotation and is read here only to choose the endpoint.
     */
    int type;
    @LabeledField(value = "order")
    String order;
    @LabeledField(value = "msid")
    int msId;

    public MessageSearchRequest() {
        setValid(true);
    }

    public void setRurid(String rurid) {
        this.rurid = rurid;
    }

    public void setOrderFlag(boolean flag) {
        // true stores "2" and false stores "1". Until this is called order stays null, and
        // isOrdered then returns false.
        order = flag ? "2" : "1";
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOrdered() {
        return "2".equals(order);
    }

    public void setMsId(int msId) {
        this.msId = msId;
    }

    public int getMsId() {
        return msId;
    }

    @Override
    public String getPath() {
        // Type 40 goes to /message/party, 100 to /message/system, and any other value, including
        // the default 0, to /message/search.
        switch (type) {
            case 40:
                return RemoteServer.getInstance().getApiHost() + "/message/party?" + this.getQueryString();
            case 100:
                return RemoteServer.getInstance().getApiHost() + "/message/system?" + this.getQueryString();
            default:
                return RemoteServer.getInstance().getApiHost() + "/message/search?" + this.getQueryString();
        }
    }
}
