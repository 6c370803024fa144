/*
 * A GET call for user settings: the constructor switches to GET and getPath appends the query
 * string.
 */
package com.lorvara.spotter.datacenter;

public class GetSettingRequest extends ApiRequest {

    public GetSettingRequest() {
        setGet(true);
    }
    
    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/getsetting?" + getQueryString();
    }

}
