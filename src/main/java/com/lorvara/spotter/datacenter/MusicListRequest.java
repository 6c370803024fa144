/*
 * Requests the music list from the weather route. The request is marked both valid and dirty from
 * construction, and it adds no parameters of its own beyond the query string.
 */
package com.lorvara.spotter.datacenter;

/**
 * Request music list
 */
public class MusicListRequest extends ApiRequest {

    public MusicListRequest() {
        super();
        setValid(true);
        setDirty(true);
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/weather/musiclist?" + getQueryString();
    }
}
