/*
 * Builds the user/anonylogin request URL from the API host and the query string.
 */
package com.lorvara.spotter.datacenter;

public class AnonLoginRequest extends ApiRequest {

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/anonylogin?"
                + getQueryString();
    }
}
