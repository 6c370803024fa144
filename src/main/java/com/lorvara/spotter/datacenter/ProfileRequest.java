package com.lorvara.spotter.datacenter;

public class ProfileRequest extends ApiRequest {

    @Override
    public String getPath() {
        // Same shared query parameters as every ApiRequest; only the profile path differs.
        return RemoteServer.getInstance().getApiHost() + "/user/profile?" + getQueryString();
    }
}
