/*
 * One location-aware request covering several party actions: the caller fills ids, form answers,
 * payment, goods, delivery and message, then sets a status that getPath maps to an endpoint.
 * Several setters are aliases that write the same field, so whichever is called last wins.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.BaseLocationRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PartyOrderRequest extends BaseLocationRequest {
    @LabeledField(value = "pid")
    String pid;

    @LabeledField(value = "state")
    String state;

    @LabeledField(value = "hosturid")
    String hostUri;

    @LabeledField(value = "inviteurid")
    String inviteUrId;

    @NamedField(value = "form")
    String form;

    //支付方式
    @LabeledField(value = "paytype")
    int payType;

    @NamedField(value = "goods")
    String goods;

    //快递信息
    @NamedField(value = "deliveryinfo")
    String deliveryInfo;

    //留言
    @NamedField(value = "message")
    String message;

    @LabeledField(value = "op")
    String op;

    /**
     * Not annotated; it only selects the endpoint, and status 5 also sets op.
     */
    int status;

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Writes pid, the same field as setPid.
     */
    public void setPartyId(String pid) {
        this.pid = pid;
    }

    /** The party's organizer (its club), under the names the party screens use. */
    public void setHostUrid(String hostUri) {
        this.hostUri = hostUri;
    }

    /**
     * setHostUrid, setClubId, setOrganizerId and setHostUri all write hostUri.
     */
    public void setClubId(String hostUri) {
        this.hostUri = hostUri;
    }

    public void setOrganizerId(String hostUri) {
        this.hostUri = hostUri;
    }

    /** The invitation the party was opened from. */
    public void setSessionKey(String inviteUrId) {
        // Writes inviteUrId, the same field as setInviteUrId.
        this.inviteUrId = inviteUrId;
    }

    /** The sign-up form's answers as JSON. */
    public void setFormData(String form) {
        this.form = form;
    }

    /** The party's note to the organizer, sent with a sign-up. */
    public void setOrderExtra(String message) {
        // Writes message, the same field as setMessage; setFormData likewise shares form with
        // setForm.
        this.message = message;
    }

    public void setHostUri(String hostUri) {
        this.hostUri = hostUri;
    }

    public void setDeliveryInfo(String deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setInviteUrId(String inviteUrId) {
        this.inviteUrId = inviteUrId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
        // op is assigned only here and never cleared, so once status 5 has been set, a later
        // status still sends op "1".
        if (status == 5) {
            op = "1";
        }
    }

    public int getStatus() {
        return status;
    }

    /** The status under the name PartyManageActivity uses (2 cancels the party). */
    public void setAction(int status) {
        // Goes through setStatus, so status 5 also sets op here.
        setStatus(status);
    }

    public int getAction() {
        return status;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    @Override
    public String getPath() {
        String path = null;
        // Statuses 3 and 5 share the attend endpoint and differ by op; any status outside 2 to 6,
        // including the default 0, leaves the path null.
        switch (status) {
            case 2:
                path = RemoteServer.getInstance().getApiHost() + "/party/cancel?" + getQueryString();
                break;
            case 3:
            case 5:
                path = RemoteServer.getInstance().getApiHost() + "/party/attend?" + getQueryString();
                break;
            case 4:
                path = RemoteServer.getInstance().getApiHost() + "/party/like?" + getQueryString();
                break;
            case 6:
                path = RemoteServer.getInstance().getApiHost() + "/goods/buy?" + getQueryString();
                break;
        }
        return path;
    }
}
