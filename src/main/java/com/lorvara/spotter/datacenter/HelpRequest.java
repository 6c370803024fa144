/*
 * Builds the help endpoint URL from the API host and getQueryString, with the help id kept in a
 * field labeled heid.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class HelpRequest extends ApiRequest {
    @LabeledField(value = "heid")
    String helpId;
    public HelpRequest() {
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+ "/function/help?"+getQueryString();
    }

}
