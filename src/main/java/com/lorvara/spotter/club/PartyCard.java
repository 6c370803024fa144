/*
 * Read-only model for a party card: each field is filled from the JSON key named in its JsonKey
 * annotation, and the getters only return the stored strings.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class PartyCard extends JsonModel {

    @JsonKey(name = "PID") String partyId;
    @JsonKey(name = "hosturid") String hostUrid;
    @JsonKey(name = "imgurl") String imgUrl;
    @JsonKey(name = "msgstr") String msgStr;
    @JsonKey(name = "btnstr") String btnText;
    @JsonKey(name = "title") String title;
    @JsonKey(name = "nickname") String nickname;
    @JsonKey(name = "jumpurl") String jumpUrl;

    public String getPartyId() {
        return partyId;
    }

    public String getHostUrid() {
        return hostUrid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getTitle() {
        return title;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getNickname() {
        return nickname;
    }
}
