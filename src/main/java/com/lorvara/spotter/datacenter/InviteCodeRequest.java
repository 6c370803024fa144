/*
 * Builds the invite code endpoint URL from the API host plus getQueryString.
 */
package com.lorvara.spotter.datacenter;

public class InviteCodeRequest extends ApiRequest {

    @Override
    public String getPath() {
        return  RemoteServer.getInstance().getApiHost() + "/user/getinvitecode?" + getQueryString();
    }
}
