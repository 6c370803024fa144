/*
 * Requests a profile from the user profile endpoint, and the field labelled furid picks whose
 * profile it is.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class ProfileRequest extends ApiRequest {

    /** Another user's profile (ShowFootViewActivity); without it, the signed-in user's. */
    @LabeledField(name = "furid")
    String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/profile?" + getQueryString();
    }
}
