/*
 * Builds the account endpoint URL from the API host and query string.
 */
package com.lorvara.spotter.datacenter;

public class AccountRequest extends ApiRequest {
    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/account?" + getQueryString();
    }
}
