/*
 * A party invitation parsed from JSON: annotated fields hold the invite, its inviter as a
 * PartyHost and the like state, and parseJson then reads the same object again as a PartyDetail,
 * so the party's fields sit beside the invite's own. The invite type also serves as the list order
 * and picks the layout.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;

import org.json.JSONObject;

//623 for invite type 1, otherwise 622
public class PartyInvite extends JsonModel implements LayoutItem {
    //邀请id
    @JsonKey(key = "PIID")
    int piid;

    //邀请类型
    @JsonKey(key = "invitetype")
    int inviteType;

    //邀请者
    @JsonKey(key = "inviteuser")
    PartyHost inviteUser;

    //邀请时间
    @JsonKey(key = "invitetime")
    String inviteTime;

    //邀请描述
    @JsonKey(key = "invitedesc")
    String inviteDesc;

    //是否点赞
    @JsonKey(key = "islike")
    int likeFlag;

    @JsonKey(key = "invitelikenum")
    String inviteLikeNum;

    /**
     * Has no JSON key; only parseJson fills it, so it is null before parsing.
     */
    PartyDetail party;

    public int getInviteType() {
        return inviteType;
    }

    public int getPiid() {
        return piid;
    }

    public PartyHost getInviteUser() {
        return inviteUser;
    }

    public PartyDetail getParty() {
        return party;
    }

    public String getInviteTime() {
        return inviteTime;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public boolean isLiked() {
        // Only the value 1 counts as liked; setLiked writes back 1 or 0.
        return likeFlag == 1;
    }

    public void setLiked(boolean liked) {
        if (liked)
            likeFlag = 1;
        else
            likeFlag = 0;
    }

    public void setInviteLikeNum(String inviteLikeNum) {
        this.inviteLikeNum = inviteLikeNum;
    }

    public String getInviteLikeNum() {
        return inviteLikeNum;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        // A new PartyDetail is made on every parse, replacing any earlier one.
        party = new PartyDetail();
        party.parseJson(json);
    }

    @Override
    public int getOrder() {
        return inviteType;
    }

    @Override
    public int getLayoutType() {
        int type;
        switch (inviteType) {
            case 1:
                type = 623;
                break;
            default:
                type = 622;
        }
        return type;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
