/*
 * A user acting as a party host: on top of User it carries address, contact, honour, rating,
 * timing and account fields read through JsonKey, plus a sign-up form built from the "form" array.
 * parseJson unwraps a "checkuser" envelope before parsing, and for a form it builds one FormItem
 * per entry along with a comma-joined text of their defaults. It uses layout type 627 and is
 * rebuilt from a Parcel through CREATOR and readFields. The getters at the end expose the urid and
 * phone under other names.
 */
package com.lorvara.spotter.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//627
public class PartyHost extends User implements LayoutItem {
    @JsonKey(key = "hostaddr")
    String hostAddr;

    @JsonKey(key = "hostcontact")
    String hostContact;

    @JsonKey(key = "honor")
    String honor;

    @JsonKey(key = "rating")
    String rating;

    @JsonKey(key = "commonindex")
    String commonIndex;

    @JsonKey(key = "commondesc")
    String commonDesc;

    @JsonKey(key = "createdtime")
    String createdTime;

    @JsonKey(key = "attend")
    String attend;

    //微信公众号
    @JsonKey(key = "wxname")
    String wxName;

    //自定义表单
    ArrayList<FormItem> forms;

    //自定义表单所有条目的默认值，以逗号分隔
    String formText;

    public PartyHost() {
    }

    public PartyHost(String urid, String username, String nickname) {
        super(urid, username, nickname);
    }

    /**
     * Copies only identity fields; a null user leaves a blank host. The nickname is taken from
     * getDisplayName, so it holds whatever name the user displays.
     */
    public PartyHost(User user) {
        if (user != null) {
            setUrid(user.getUrid());
            setUsername(user.getUsername());
            setNickname(user.getDisplayName());
            setSex(user.getSex());
            setVerify("" + user.getVerify());
        }
    }

    public String getHostAddr() {
        return hostAddr;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }

    public String getHostContact() {
        return hostContact;
    }

    public void setHostContact(String hostContact) {
        this.hostContact = hostContact;
    }

    public String getHonor() {
        return honor;
    }

    public String getRating() {
        // An empty or missing rating reads as "90".
        return StringUtil.isNotEmpty(rating) ? rating : "90";
    }

    public String getCommonIndex() {
        return commonIndex;
    }

    public String getCommonDesc() {
        return commonDesc;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setAttend(String attend) {
        this.attend = attend;
    }

    public String getAttend() {
        return attend;
    }

    public String getWxName() {
        return wxName;
    }

    public ArrayList<FormItem> getForms() {
        return forms;
    }

    public String getFormText() {
        return formText;
    }

    @Override
    public void parseJson(JSONObject json) {
        // The wrapped object is parsed through this same method, and the envelope's errno and msg
        // are stored as error code and message after the inner fields.
        if (json.has("checkuser")) {
            JSONObject jo = json.optJSONObject("checkuser");
            parseJson(jo);
            setErrorCode(json.optInt("errno"));
            setMessage(json.optString("msg"));
        } else {
            super.parseJson(json);
            JSONArray jsonArray = json.optJSONArray("form");
            // Without a "form" array the forms list and formText keep their earlier values, which
            // are null on a new host.
            if (jsonArray != null) {
                forms = new ArrayList<>();
                formText = "";
                FormItem item;
                JSONObject jo;
                JSONArray names;
                for (int i = 0, n = jsonArray.length(); i < n; i++) {
                    jo = jsonArray.optJSONObject(i);
                    // Each entry is read as a one-key object: only its first name becomes the key,
                    // and that key's value becomes the default.
                    names = jo.names();
                    if (names != null && names.length() > 0) {
                        item = new FormItem();
                        item.setKey(names.optString(0));
                        String value = jo.optString(item.getKey());
                        item.setDefaultValue(value);
                        forms.add(item);
                        //value为图片类型时是json数组，解析为图片列表
                        if (value.contains("\"type\":\"2\"") || value.contains("\"type\":\"3\"") || value.contains("\"type\":\"4\"")) {
                            item.setRule(5);
                            try {
                                JSONArray ja = new JSONArray(value);
                                ArrayList<SpotPhoto> photos = new ArrayList<>();
                                SpotPhoto photo;
                                for (int j = 0; j < ja.length(); j++) {
                                    photo = new SpotPhoto();
                                    photo.parseJson(ja.optJSONObject(j));
                                    photos.add(photo);
                                }
                                item.setItems(photos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            formText += "图片";
                        } else {
                            formText += item.getDefaultValue();
                        }
                        // Entries are joined in order, e.g. [{"name":"A"},{"age":"20"}] gives
                        // "A,20".
                        if (i != n - 1) formText += ",";
                    }
                }
            }
        }
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 627;
    }

    @Override
    public Object getContent() {
        return this;
    }

    public static final Parcelable.Creator<PartyHost> CREATOR = new Parcelable.Creator<PartyHost>() {
        @Override
        public PartyHost createFromParcel(Parcel in) {
            PartyHost item = new PartyHost();
            // Fields come back through the inherited readFields on a fresh instance.
            item.readFields(in);
            return item;
        }

        @Override
        public PartyHost[] newArray(int size) {
            return new PartyHost[size];
        }
    };

    // the names that screens call these members by
    /** The host is a user: its ids are the urid. */
    public String getId() { return getUrid(); }
    public String getUid() { return getUrid(); }
    public String getLabel() { return getUrid(); }
    /**
     * The host phone is User's phone field, not hostContact.
     */
    public String getHostPhone() { return getPhone(); }
    public void setHostPhone(String phone) { setPhone(phone); }
    public java.util.ArrayList<FormItem> getFormItems() { return getForms(); }
}
