/*
 * Request that casts a vote through /party/vote, identified by the fields labeled viid and pvid.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;

public class VoteRequest extends ApiRequest {
    @LabeledField(value = "viid")
    String viId;

    @LabeledField(value = "pvid")
    String pvId;

    public VoteRequest() {

    }

    public void copyFrom(VoteItem item) {
        // Only non-empty ids overwrite. A pvId set earlier through setPvId survives copying from
        // an item whose pvId is empty, and calling setPvId after copyFrom replaces the copied
        // value.
        if (StringUtil.isNotEmpty(item.getViId())) {
            viId = item.getViId();
        }
        if (StringUtil.isNotEmpty(item.getPvId())) {
            pvId = item.getPvId();
        }
    }

    public void setPvId(String pvId) {
        this.pvId = pvId;
    }

    public String getViId() {
        return viId;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/vote?" + getQueryString();
    }
}
