/*
 * Holds the login fields, each tagged with the name given in its annotation, and builds the
 * /user/login URL on the API host with this request's query string appended.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class LoginRequest extends ApiRequest {

    public void setAccount(String user) {
        this.user = user;
    }

    public void setPassword(String passwd) {
        this.passwd = passwd;
    }

    @LabeledField(value = "user")
    String user;
    @NamedField(value = "passwd")
    String passwd;
    @NamedField(value = "SMSID")
    String smsId;
    @NamedField(value = "code")
    String code;

    public void setSmsCode(String code){
        this.code = code;
    }

    public void setSmsId(String smsId){
        this.smsId = smsId;
    }

    @Override
    public String getPath() {
        // The query string is appended after the "?", so it must not start with one.
        return RemoteServer.getInstance().getApiHost() + "/user/login?" + this.getQueryString();
    }
}
