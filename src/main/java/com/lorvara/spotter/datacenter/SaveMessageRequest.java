/*
 * Builds the request that sends a message to one receiver, with type and receiver id as labeled
 * fields and content and receiver user as named fields. The extra object is not read by the
 * request; it is returned by getExtra and used as the tag when present.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.util.FormatUtil;

public class SaveMessageRequest extends ApiRequest {
    @LabeledField(name = "RURID")
    String receiverUrid;

    @LabeledField(name = "type")
    String type = "0";
    @NamedField(name = "Content")
    String content;
    @NamedField(name = "RUser")
    String receiverUser;

    Object extra;

    public void setType(int type) {
        this.type = "" + type;
    }

    /**
     * type is kept as a string, "0" by default; setType and this parse convert in each direction,
     * so setType(2) reads back as 2.
     */
    public int getType() {
        return FormatUtil.parseInt(type);
    }

    public void setReceiverUrid(String receiverUrid) {
        this.receiverUrid = receiverUrid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setReceiverUser(String receiverUser) {
        this.receiverUser = receiverUser;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    /** Tagged with its message row, so deleting the row cancels a save still on its way. */
    @Override
    public Object getTag() {
        return extra != null ? extra : this;
    }

    @Override
    public String getUrl() {
        return RemoteServer.getInstance().getApiHost() + "/message/save?" + getQueryString();
    }
}
