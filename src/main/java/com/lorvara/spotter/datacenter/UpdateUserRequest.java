/*
 * Collects the changes to a user's account, such as passwords, nickname, phone with its SMS code
 * and id, tags, sex and invite code, each under the name its NamedField annotation gives. Each
 * setter only stores its value, and getPath adds the query string to the update route. Only
 * nickname and phone can be read back.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.NamedField;

public class UpdateUserRequest extends ApiRequest {

    public UpdateUserRequest() {

    }

    @NamedField(name = "oldpasswd")
    String oldPassword;

    @NamedField(name = "newpasswd")
    String newPassword;

    @NamedField(name = "nickname")
    String nickname;

    @NamedField(name = "phone")
    String phone;

    @NamedField(name = "code")
    String code;

    /**
     * Stored under the upper-case name "SMSID", and this value is set apart from the "code" field.
     */
    @NamedField(name = "SMSID")
    String smsId;

    /**
     * Tags are sent as two separate strings, under "taglist" and "usertags".
     */
    @NamedField(name = "taglist")
    String tagList;

    @NamedField(name = "usertags")
    String userTags;

    @NamedField(name = "sex")
    String sex;

    @NamedField(name = "invitecode")
    String inviteCode;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public void setUserTags(String userTags) {
        this.userTags = userTags;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/update?" + getQueryString();
    }
}
