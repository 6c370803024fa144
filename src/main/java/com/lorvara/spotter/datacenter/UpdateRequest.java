/*
 * Update check request with app fixed to "loco" at construction; its path is "/function/update?"
 * plus the query string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class UpdateRequest extends ApiRequest {

    @LabeledField(name = "app")
    String app;

    public UpdateRequest() {
        app = "loco";
    }


    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/function/update?"
                + getQueryString();
    }

}
