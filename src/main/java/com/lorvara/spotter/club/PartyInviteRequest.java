/*
 * Builds the invite request for a party: the annotated fields become query parameters, and getPath
 * picks one of two endpoints depending on whether an inviter urid is set.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.StringUtil;

public class PartyInviteRequest extends ApiRequest {

    @LabeledField(name = "pid") String partyId;
    @LabeledField(name = "hosturid") String hostUrid;
    @LabeledField(name = "f_urid") String inviterUrid;
    @LabeledField(name = "f_username") String inviterName;
    @NamedField(name = "desc") String description;
    User inviteUser;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setHostUrid(String hostUrid) {
        this.hostUrid = hostUrid;
    }

    public void setInviterUrid(String inviterUrid) {
        this.inviterUrid = inviterUrid;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Copies the user's urid and username into the inviter parameters; a null user clears
     * inviteUser but leaves any inviter values already set.
     */
    public void setInviteUser(User user) {
        inviteUser = user;
        if (user != null) {
            setInviterUrid(user.getUrid());
            setInviterName(user.getUsername());
        }
    }

    public User getInviteUser() {
        return inviteUser;
    }

    @Override
    public String getPath() {
        // A non-empty inviter urid selects the per-user invite endpoint; with no inviter, the
        // public invite endpoint is used.
        if (StringUtil.isNotEmpty(inviterUrid)) {
            return RemoteServer.getInstance().getApiHost() + "/party/inviteuser?" + buildQueryString();
        }

        return RemoteServer.getInstance().getApiHost() + "/party/invitepublic?" + buildQueryString();
    }
}
