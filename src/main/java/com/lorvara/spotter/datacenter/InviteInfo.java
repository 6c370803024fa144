/*
 * Holds an invite code and invite URL, read from the JSON keys invitecode and inviteurl through
 * JsonKey annotations; both are read-only here.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class InviteInfo extends JsonModel {
    @JsonKey(key="invitecode")
    String inviteCode;

    @JsonKey(key="inviteurl")
    String inviteUrl;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }
}
