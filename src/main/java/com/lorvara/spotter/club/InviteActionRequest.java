/*
 * Request to like or delete a party invitation: setInvite copies the invite's id and its inviter's
 * urid into the labelled fields, and getPath picks the endpoint from operation before appending
 * the query string.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class InviteActionRequest extends ApiRequest {
    @LabeledField(value = "piid")
    String piid;
    @LabeledField(value = "inviteurid")
    String inviteUrId;

    @LabeledField(value = "state")
    String state;

    //1 deleteinvite, otherwise likeinvite
    int operation;

    PartyInvite invite;

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setInvite(PartyInvite invite) {
        this.invite = invite;
        // Needs an invite with a non-null inviting user; the int id is turned into a string.
        this.piid = invite.getPiid() + "";
        inviteUrId = invite.getInviteUser().getUrid();
    }

    public PartyInvite getInvite() {
        return invite;
    }

    @Override
    public String getPath() {
        String path;
        // Any operation other than 1, including the unset default 0, goes to likeinvite.
        switch (operation) {
            case 1:
                path = RemoteServer.getInstance().getApiHost() + "/party/deleteinvite?" + getQueryString();
                break;
            default:
                path = RemoteServer.getInstance().getApiHost() + "/party/likeinvite?" + getQueryString();
        }
        return path;
    }
}
