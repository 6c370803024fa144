/*
 * Builds notification list URLs, where the mode chooses both the endpoint and which id field
 * setMsgId fills.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class NotificationRequest extends ApiRequest {
    @LabeledField(value = "msid")
    String msId;
    @LabeledField(value = "ntid")
    String ntid;
    @LabeledField(value = "type")
    String type;
    @LabeledField(value = "order")
    String order;

    public NotificationRequest() {
        setValid(true);
    }

    /**
     * Set the mode before calling setMsgId. Changing it afterwards makes getMsgId read the other
     * field.
     */
    int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** True on the screen's first load, which may be answered from the cache. */
    public void setInitialLoad(boolean initialLoad) {
        setUseCache(initialLoad);
    }

    public void setOrderFlag(boolean flag) {
        order = flag ? "2" : "1";
    }

    public boolean isOrdered() {
        return "2".equals(order);
    }

    public void setMsgId(String msgId) {
        // Mode 1 stores the id as msId, and every other mode stores it as ntid.
        if (mode == 1) {
            this.msId = msgId;
        } else {
            this.ntid = msgId;
        }
    }

    public String getMsgId() {
        return mode == 1 ? msId : ntid;
    }

    @Override
    public String getPath() {
        switch (mode) {
            case 1:
                return RemoteServer.getInstance().getApiHost() + "/user/messagecenter?" + this.getQueryString();
            case 2:
            case 3:
            case 100:
                // The type is set to the mode, e.g. 3 becomes "3", before getQueryString runs, so
                // that call sees it.
                type = "" + mode;
                return RemoteServer.getInstance().getApiHost() + "/user/noticeslist?" + this.getQueryString();
            // Any mode not listed, including the default 0, uses /user/getnotifications.
            default:
                return RemoteServer.getInstance().getApiHost() + "/user/getnotifications?" + this.getQueryString();
        }
    }
}
