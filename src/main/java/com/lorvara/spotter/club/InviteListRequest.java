/*
 * Paged, location-aware request for party invitations; it is marked valid on creation, and mode
 * decides between the invite list and a keyword search.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FormatUtil;

public class InviteListRequest extends PagedGeoRequest {
    @LabeledField(value = "type")
    String type;

    @LabeledField(value = "key")
    String key;

    @LabeledField(value = "order")
    String order;

    int mode;

    public InviteListRequest() {
        setValid(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setKey(String key) {
        // Encoded here, so callers pass the raw search text.
        this.key = FormatUtil.urlEncode(key);
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public String getPath() {
        String path;
        switch (mode) {
            case 2:
                // Set before getQueryString runs so it is part of this query; nothing clears it,
                // so a later call in another mode still carries "4".
                type = "4";
                path = RemoteServer.getInstance().getApiHost() + "/search/bykey?" + getQueryString();
                break;
            default:
                path = RemoteServer.getInstance().getApiHost() + "/party/invitelist?" + getQueryString();
        }
        return path;
    }
}
