package com.lorvara.spotter.datacenter;

import com.lorvara.callback.ParamModel;

import java.util.Map;

/**
 * Every query carries the shared RemoteServer parameters. They are added last, so they replace any
 * field with the same name.
 */
public abstract class ApiRequest extends ParamModel {

    com.android.volley.j request;

    @Override
    protected Map<String, String> getQueryParams() {
        Map<String, String> ret = super.getQueryParams();
        ret.putAll(RemoteServer.getInstance().getCommonParams());
        return ret;
    }

    @Override
    public void onBeforeSend() {
        if (request != null) {
            request.l();
        }
    }

    public void setRequest(com.android.volley.j request) {
        this.request = request;
    }

    /**
     * False when no request object has been attached.
     */
    public boolean isSuccess() {
        return request != null ? request.C() : false;
    }
}
