/*
 * Uploads a push token, together with the type set through setPushType, to the uptoken endpoint.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class TokenRequest extends ApiRequest {

    @LabeledField(name = "type")
    String type;

    @LabeledField(name = "token")
    String token;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPushType(String type) {
        this.type = type;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/function/uptoken?" + getQueryString();
    }
}
