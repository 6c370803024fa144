/*
 * A user that also carries counters from the profile reply, kept as the server's strings:
 * collections, posts, address book, traces, attentions, coupons, parties and fans. It also holds a
 * list of addresses. The text getters parse these strings, add some of them together and format
 * the result with FormatUtil.formatCount. parseJson also reads a nested data object, after User
 * has handled info.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserStats extends User {

    @JsonKey(name = "collectnum")
    public String collectNum;

    @JsonKey(name = "postnum")
    public String postNum;

    @JsonKey(name = "addressbooknum")
    public String addressBookNum;

    @JsonKey(name = "tracenum")
    public String traceNum;

    @JsonKey(name = "attentionnum")
    public String attentionNum;

    @JsonKey(name = "couponnum")
    public String couponNum;

    @JsonKey(name = "mypartynum")
    public String myPartyNum;

    @JsonKey(name = "fansnum")
    public String fansNum;

    @JsonKey(name = "addresses")
    ArrayList<SpotLocation2> addresses;

    @JsonKey(name = "attendpartynum")
    public String attendPartyNum;

    @JsonKey(name = "likepartynum")
    public String likePartyNum;

    public UserStats() {
    }

    /**
     * Copies only urid, username, display name and verify. The display name becomes the nickname,
     * so a user with no nickname gets the username there. verify goes through an int and back to
     * text.
     */
    public UserStats(User user) {
        if (user != null) {
            this.setUrid(user.getUrid());
            this.setUsername(user.getUsername());
            this.setNickname(user.getDisplayName());
            this.setVerify(user.getVerify() + "");
        }
    }

    // the verified (VIP) level; 0 is not verified
    public int getVipLevel() {
        return getVerify();
    }

    public String getTraceNum() {
        return traceNum;
    }

    public String getPostNum() {
        return postNum;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public String getAddressAndCollectNumText() {
        // Example: an addressbooknum of "4" and a collectnum of "6" are formatted as a count of
        // 10.
        int count = FormatUtil.parseInt(addressBookNum) + FormatUtil.parseInt(collectNum);
        return FormatUtil.formatCount(count);
    }

    public String getCollectNumText() {
        int count = FormatUtil.parseInt(collectNum);
        return FormatUtil.formatCount(count);
    }

    public String getAddressBookNumText() {
        int count = FormatUtil.parseInt(addressBookNum);
        return FormatUtil.formatCount(count);
    }

    public String getAttentionAndFansTotal() {
        // Attentions and fans are added the same way, so "3" and "5" give 8.
        int count = FormatUtil.parseInt(attentionNum) + FormatUtil.parseInt(fansNum);
        return FormatUtil.formatCount(count);
    }

    public String getAttentionNumText() {
        int count = FormatUtil.parseInt(attentionNum);
        return FormatUtil.formatCount(count);
    }

    public String getFansNumText() {
        int count = FormatUtil.parseInt(fansNum);
        return FormatUtil.formatCount(count);
    }

    public String getMyPartyNum() {
        return myPartyNum;
    }

    public String getAttendPartyNum() {
        return attendPartyNum;
    }

    public String getLikePartyNum() {
        return likePartyNum;
    }

    public List<SpotLocation2> getAddresses() {
        return addresses;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // Because this goes through parseJson, an info object inside data is read too, and so is a
        // further data object.
        if (json.optJSONObject("data") != null) {
            parseJson(json.optJSONObject("data"));
        }
    }
}
