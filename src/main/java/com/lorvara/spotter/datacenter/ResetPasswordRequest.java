/*
 * Builds the password reset call from user, new password, email, type, SMS id and code, each set
 * through a setter. getPath puts the inherited query string after the API host and the reset
 * route.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class ResetPasswordRequest extends ApiRequest {
    
    @LabeledField(value = "user")
    String user;
    @LabeledField(value = "passwd")
    String password;
    @LabeledField(value = "email")
    String email;
    @LabeledField(value = "type")
    String type;
    @LabeledField(value = "SMSID")
    String smsId;
    @LabeledField(value = "code")
    String code;
    
    /**
     * The int mode is stored as its decimal string, so 1 becomes "1". If this setter is never
     * called, type stays null.
     */
    public void setType(int mode) {
        this.type = "" + mode;
    }
    
    public void setUser(String user) {
        this.user = user;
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
        return RemoteServer.getInstance().getApiHost() + "/user/reset?" + getQueryString();
    }
}
