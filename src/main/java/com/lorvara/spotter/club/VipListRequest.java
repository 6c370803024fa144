/*
 * Paged request, built on PagedGeoRequest, for /user/viplist on the API host with its query string
 * appended.
 */
package com.lorvara.spotter.club;

import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class VipListRequest extends PagedGeoRequest {
    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+"/user/viplist?" + getQueryString();
    }
}
