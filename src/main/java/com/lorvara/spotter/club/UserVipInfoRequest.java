/*
 * Paged, location-aware request for a user's VIP info at /user/vipinfo, with the host urid as its
 * labelled "hosturid" field; getPath rebuilds the query on each call.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class UserVipInfoRequest extends PagedGeoRequest {
    @LabeledField(value = "hosturid")
    String hostUri;

    public void setHostUri(String hostUri) {
        this.hostUri = hostUri;
    }

    public String getHostUri() {
        return hostUri;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/user/vipinfo?" + getQueryString();
    }
}
