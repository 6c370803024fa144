/*
 * Fetches a user's info, or a friend's profile when mode is 1, from one of two endpoints.
 * setFriendUrid puts the same id into both labelled fields, furid and f_urid.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class UserInfoRequest extends ApiRequest {

    @LabeledField(name = "furid")
    String urid;

    @LabeledField(name = "f_urid")
    String friendUrid;

    int mode;

    public UserInfoRequest() {
        // Defaults to mode 0, which uses the info endpoint.
        this(0);
    }

    public UserInfoRequest(int mode) {
        this.mode = mode;
        setValid(true);
        setDirty(true);
    }

    public void setFriendUrid(String urid) {
        friendUrid = urid;
        this.urid = friendUrid;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String getPath() {
        String path;
        // Any mode other than 1 uses the info endpoint.
        switch (mode) {
            case 1:
                path = RemoteServer.getInstance().getApiHost() + "/user/friendprofile?" + getQueryString();
                break;
            default:
                path = RemoteServer.getInstance().getApiHost() + "/user/info?" + getQueryString();
                break;
        }
        return path;
    }
}
