/*
 * Sends a registration to the register endpoint with the fields labelled type, user, passwd,
 * email, code and SMSID.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class RegisterRequest extends ApiRequest {

    @LabeledField(name = "type")
    String type;

    @LabeledField(name = "user")
    String username;

    @LabeledField(name = "passwd")
    String password;

    @LabeledField(name = "email")
    String email;

    @LabeledField(name = "code")
    String code;

    @LabeledField(name = "SMSID")
    String smsId;

    public void setType(int type) {
        // The type is kept as text, so 3 is stored as "3".
        this.type = "" + type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/register?" + getQueryString();
    }
}
