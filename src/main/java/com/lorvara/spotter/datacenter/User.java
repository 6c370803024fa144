/*
 * Holds a user as parsed from JSON replies, where several fields accept alternative keys, and can
 * be written to and read from a Parcel. Flags from the server arrive as strings and count as true
 * only when they equal "1". parseJson fills the annotated fields first. A nested info object then
 * overwrites them, and the method also picks up account info and check-in status. The user is its
 * own layout item content, and its key comes from id or urid.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.ItemIdentifiable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class User extends ParcelableEntity implements LayoutItem, ItemIdentifiable, Checkable {

    @JsonKey(name = "id", alias = "FRID")
    private String id;

    @JsonKey(name = "login_id")
    String loginId;

    @JsonKey(name = "common")
    private int common = 0;

    @JsonKey(name = "user", alias = "username", secondAlias = "UserName")
    String username;

    @JsonKey(name = "urid", alias = "URID")
    String urid;

    @JsonKey(name = "nickname")
    String nickname;

    @JsonKey(name = "sex")
    String sex;

    @JsonKey(name = "usertype")
    int userType;

    @JsonKey(name = "follow")
    String follow;

    @JsonKey(name = "isfriend", alias = "isattent", secondAlias = "follow")
    String friend;

    @JsonKey(name = "iscontact")
    String contact;

    @JsonKey(name = "verify")
    String verify;

    @JsonKey(name = "verifyinfo")
    ContentResult verifyInfo;

    @JsonKey(name = "phone", alias = "hostphone")
    String phone;

    @JsonKey(name = "isnew")
    String newFlag;

    @JsonKey(name = "crown")
    String crown;

    @JsonKey(name = "tags")
    ArrayList<TagItem> tags;

    /**
     * Unlike the string flags, ischecked is read as a boolean.
     */
    @JsonKey(name = "ischecked")
    boolean checked;

    @JsonKey(name = "sessionid")
    String sessionId;

    /**
     * The fields from here on have no JSON key: callers set them, except checkedIn and
     * accountInfo, which parseJson fills.
     */
    boolean selected;

    boolean checkedIn;

    String extraInfo;

    String accountInfo;

    public User() {

    }

    public User(String urid, String username) {
        this.username = username;
        this.urid = urid;
    }

    public User(String urid, String username, String nickname) {
        this.username = username;
        this.urid = urid;
        this.nickname = nickname;
    }

    @Override
    public int getKey() {
        // id is used whenever it is non-empty, otherwise urid. For example, id "" with urid "42"
        // parses urid, while id "7" parses id whatever urid holds.
        return StringUtil.isNotEmpty(id) ? FormatUtil.parseInt(id) : FormatUtil.parseInt(urid);
    }

    public void setId(int id) {
        // Kept as text, so 15 is stored as "15".
        this.id = "" + id;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        // Falls back to the username when the nickname is empty.
        return StringUtil.isNotEmpty(nickname) ? nickname : getUsername();
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getUrid() {
        return urid;
    }

    public void setUrid(String urid) {
        this.urid = urid;
    }

    public boolean isNew() {
        return "1".equals(newFlag);
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getUserType() {
        return userType;
    }

    public int getVerify() {
        return FormatUtil.parseInt(verify);
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public ContentResult getVerifyInfo() {
        return verifyInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isContact() {
        return "1".equals(contact);
    }

    public boolean isFollow() {
        return "1".equals(follow);
    }

    public boolean isFriend() {
        return "1".equals(friend);
    }

    public void setFriend(boolean friend) {
        if (friend) {
            this.friend = "1";
        } else {
            // false sets the flag to an empty string, which isFriend reads as false.
            this.friend = "";
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean check) {
        this.checked = check;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public ArrayList<TagItem> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    public int getCrownValue() {
        return FormatUtil.parseInt(crown);
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    @Override
    public void parseJson(JSONObject json) {
        // Annotated fields are filled first, so a nested info object parsed next overrides any
        // field it shares with the outer object.
        super.parseJson(json);
        if (json.optJSONObject("info") != null) {
            // This goes through the overriding parseJson, so a subclass's own handling also runs
            // on the nested object.
            parseJson(json.optJSONObject("info"));
        }
        if (json.optJSONObject("accountinfo") != null) {
            // Kept as raw JSON text, not parsed.
            accountInfo = json.optJSONObject("accountinfo").toString();
        }
        // This step only ever sets checkedIn to true: a non-empty passname sets it, and a missing
        // one leaves the earlier value.
        if (json.has("checkin")) {
            JSONObject checkin = json.optJSONObject("checkin");
            if (checkin != null) {
                String passName = checkin.optString("passname");
                if (StringUtil.isNotEmpty(passName)) {
                    checkedIn = true;
                }
            }
        }
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // An empty user is filled from the parcel by readFields.
            User user = new User();
            user.readFields(in);
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 508;
    }

    @Override
    public Object getContent() {
        // The user is its own content, while getOrder always gives 0.
        return this;
    }

    // the names that screens call these members by
    public String getNickname() { return nickname; }
    /**
     * Returns urid, not id.
     */
    public String getUserId() { return urid; }
    public String getName() { return getDisplayName(); }
    /** The login reply's login_id, which AppPreferences keeps as the token. */
    public String getToken() { return loginId; }
    public String getSessionId() { return sessionId; }
    public boolean isNewUser() { return isNew(); }
    public int getRank() { return getCrownValue(); }
    public ContentResult getVerifyResult() { return verifyInfo; }
    /**
     * The avatar URL is built from the urid parsed as a number.
     */
    public String getAvatar() { return RemoteServer.getInstance().getUserAvatarUrl(FormatUtil.parseInt(urid)); }
    public void fillFromJson(JSONObject json) { parseJson(json); }
}
