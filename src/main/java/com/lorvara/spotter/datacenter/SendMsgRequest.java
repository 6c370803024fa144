/*
 * Request for the sendmsg function that carries a phone, an action, a time in seconds and a code
 * derived from the device udid and that time.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;

import java.util.Map;

public class SendMsgRequest extends ApiRequest {

    @LabeledField(name = "phone")
    String phone;
    @LabeledField(name = "action")
    String action;
    @LabeledField(name = "time")
    String time;
    @LabeledField(name = "code")
    String code;

    /**
     * Time and code are fixed here, so setPhone must be called for the request to carry them, and
     * calling it again renews both.
     */
    public void setPhone(String value) {
        phone = value;
        time = "" + DateUtils.currentTimeMillis() / 1000L;
        code = buildCode();
    }

    public void setAction(String value) {
        action = value;
    }

    /** The action ("register", "login", "reset"), under the name the login dialogs use. */
    public void setType(String value) {
        setAction(value);
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()
                + "/function/sendmsg?" + getQueryString();
    }
    
    private String buildCode() {
        Map params = RemoteServer.getInstance().getCommonParams();
        // For example, udid "abc" and time 1700 give "abcS1700R" before hashing; a null params map
        // leaves an empty prefix.
        String rawData = (params != null ? (String) params.get("udid") : "") + "S" + time + "R";
        String md5 = FormatUtil.md5(rawData);
        // Keeps the first nine and the last seven characters of the digest, 16 in all.
        return md5.substring(0, 9) + md5.substring(md5.length() - 7, md5.length());
    }

}
