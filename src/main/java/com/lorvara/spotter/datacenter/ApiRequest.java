package com.lorvara.spotter.datacenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.lorvara.callback.ParamModel;
import com.lorvara.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every query carries the shared RemoteServer parameters. They are added last, so they replace any
 * field with the same name.
 */
public abstract class ApiRequest extends ParamModel {

    Request<?> request;

    /** Flags that requests set on themselves; the caller still picks the HTTP method. */
    boolean get, paged, firstPage, locationRequired, geocodeRequired;

    boolean useCache = true;

    @Override
    protected Map<String, String> getQueryParams() {
        Map<String, String> ret = super.getQueryParams();
        ret.putAll(RemoteServer.getInstance().getCommonParams());
        return ret;
    }

    @Override
    public void onBeforeSend() {
        if (request != null) {
            request.cancel();
        }
    }

    public void setRequest(Request<?> request) {
        this.request = request;
    }

    /**
     * False when no request object has been attached. True once the attached request was
     * cancelled, which Volley does not deliver.
     */
    public boolean isSuccess() {
        return request != null ? request.isCanceled() : false;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    /** The path below the API host, for example "party/banner", for requests that build no URL of their own. */
    public String getRequestPath() {
        return null;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/" + getRequestPath() + "?" + getQueryString();
    }

    /** getQueryString, under the name some requests use. */
    public String buildQueryString() {
        return getQueryString();
    }

    /**
     * getUrl, or getPath where getUrl is no whole address: a cache key (MissionSheetRequest's
     * "missionsheet@...") or the bare endpoint (WeatherConfigRequest), which a GET would send without its params.
     */
    public String getRequestUrl() {
        String url = getUrl();
        return url == null || url.startsWith("http") && !url.endsWith("?") ? url : getPath();
    }

    /** The form fields of the body; a request may put its own together. */
    public Map<String, String> getParams() {
        return getFormParams();
    }

    /** The form body, each value URL-encoded. */
    public String getPostBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            body.append(param.getKey()).append('=').append(FormatUtil.urlEncode(param.getValue())).append('&');
        }
        return body.toString();
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public boolean shouldCache() {
        return isCacheable() && useCache;
    }

    /** A screen's first load may take a cached reply; its refreshes and further pages set false. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public int getTimeoutMs() {
        return 15000;
    }

    /** Requests that must not reach the server twice, such as new posts, are not retried. */
    public boolean isRetryable() {
        return true;
    }

    public int getMaxRetries() {
        return isRetryable() ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0;
    }

    public float getBackoffMultiplier() {
        return DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
    }

    public Request.Priority getPriority() {
        return Request.Priority.NORMAL;
    }

    /** Callbacks and queued requests are found by this tag: the request itself. */
    public Object getTag() {
        return this;
    }

    public String getCacheKey() {
        return getUrl();
    }

    /** What the sender attached to the request, handed back with the reply. */
    public Object getExtra() {
        return null;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

    public void setUsePost(boolean usePost) {
        this.get = !usePost;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setPaged(boolean paged) {
        this.paged = paged;
    }

    public void setLocationRequired(boolean locationRequired) {
        this.locationRequired = locationRequired;
    }

    public void setGeocodeRequired(boolean geocodeRequired) {
        this.geocodeRequired = geocodeRequired;
    }
}
