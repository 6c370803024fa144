/*
 * Member operation request whose endpoint depends on whether a host urid is set: /member/op with
 * one, /member/set when it is null or empty. The host urid, op and urids are plain strings the
 * caller fills before getPath builds the query.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;

public class MemberOpRequest extends ApiRequest {
    @LabeledField(value="hosturid")
    String hostUri;

    @LabeledField(value="op")
    String op;

    @NamedField(value="urids")
    String urIds;

    public void setOp(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }

    public void setUrIds(String urIds) {
        this.urIds = urIds;
    }

    public void setHostUri(String hostUri) {
        this.hostUri = hostUri;
    }

    @Override
    public String getPath() {
        String path;
        if (StringUtil.isNotEmpty(hostUri))
            path = RemoteServer.getInstance().getApiHost() + "/member/op?" + getQueryString();
        else
            path = RemoteServer.getInstance().getApiHost() + "/member/set?" + getQueryString();
        return path;
    }
}
