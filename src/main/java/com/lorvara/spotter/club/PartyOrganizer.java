/*
 * A party host seen as an organizer, with follow state, fan and party counts, slogan, business
 * info, colours and tags, plus a short list of its parties read from the same JSON. It uses layout
 * type 640.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;

import java.util.ArrayList;

import org.json.JSONObject;

//640
public class PartyOrganizer extends PartyHost {
    @JsonKey(key = "isfollow")
    String isFollow;

    @JsonKey(key = "fansnum")
    public int fansNum;

    @JsonKey(key = "slogon")
    String slogan;

    @JsonKey(key = "binfo")
    String bizInfo;

    @JsonKey(key = "partynum")
    int partyNum;

    @JsonKey(key = "ratenum")
    int rateNum;

    @JsonKey(key = "bgcolors")
    ArrayList<String> bgColors;

    @JsonKey(key = "btags")
    ArrayList<String> bTags;

    int color;

    PartyList parties;

    @Override
    public boolean isFriend() {
        // Follow state is the string "1"; setFriend(false) stores an empty string, which reads as
        // not followed.
        return "1".equals(isFollow);
    }

    @Override
    public void setFriend(boolean follow) {
        if (follow) isFollow = "1";
        else isFollow = "";
    }

    public void setFollow(boolean follow) {
        setFriend(follow);
    }

    @Override
    public boolean isFollow() {
        return isFriend();
    }

    // the organizer's urid, which the info request was sent with
    public void setHostUri(String hostUri) {
        setUrid(hostUri);
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public ArrayList<String> getBgColors() {
        return bgColors;
    }

    public int getColor() {
        // A stored 0 means unset and reads as the fixed default colour, so 0 itself cannot be
        // kept.
        return color == 0 ? 0xff5f15b4 : color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ArrayList<String> getBTags() {
        return bTags;
    }

    public int getPartyNum() {
        return partyNum;
    }

    public int getRateNum() {
        return rateNum;
    }

    public PartyList getParties() {
        return parties;
    }

    @Override
    public int getLayoutType() {
        return 640;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        // PartyHost.parseJson parses a "checkuser" wrapper through this overridden method, so such
        // input runs this twice, and the list kept is the one built from the outer object with
        // page size 5.
        parties = new PartyList();
        parties.setPageSize(5);
        parties.parseJson(json);
    }
}
