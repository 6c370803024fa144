package com.lorvara.spotter.datacenter;

/**
 * Lists groups; every query parameter comes from the inherited getQueryString.
 */
public class ListGroupsRequest extends PagedGeoRequest {
    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/listgroups?" + getQueryString();
    }
}
