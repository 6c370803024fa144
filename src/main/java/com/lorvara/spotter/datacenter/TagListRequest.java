/*
 * Tag list request, marked valid and dirty when built, whose path is "/user/taglist?" plus the
 * query string on the API host.
 */
package com.lorvara.spotter.datacenter;

public class TagListRequest extends ApiRequest {

    public TagListRequest() {
        setValid(true);
        setDirty(true);
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/taglist?" + getQueryString();
    }
}
