package com.lorvara.spotter.datacenter;

import com.lorvara.util.StringUtil;

import java.util.Map;

/**
 * Base class for paged location requests. page starts at 1, and geodata travels in the form body.
 */
public abstract class PagedGeoRequest extends BaseLocationRequest {
    
    int page = 1;
    
    String geodata;
    
    public void setPage(int page) {
        this.page = page;
    }
    
    public int getPage() {
        return page;
    }

    /** A sheet that loads its next page by itself as it is scrolled to the end. */
    public void setAutoLoad(boolean autoLoad) {
        setPaged(autoLoad);
    }

    /** How long, in ms, a reply stays fresh for this sheet. */
    public void setDelay(long maxAge) {
        setMaxAge(maxAge);
    }
    
    /**
     * Hook called after a page loads. The default does nothing.
     */
    public void onDataLoaded(String jsonString) {}
    
    /**
     * The default null means there is no cursor.
     */
    public String getNextCursor() {
        return null;
    }
    
    public void setGeodata(String geodata) {
        this.geodata = geodata;
    }

    public String getGeodata() {
        return geodata;
    }
    
    /**
     * page is sent only when positive. 0 or a negative value omits it.
     */
    @Override
    protected Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        if (page > 0) {
            params.put("page", "" + page);
        }
        return params;
    }

    /**
     * geodata goes into the form body only when it is non-empty.
     */
    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> params = super.getFormParams();
        if (StringUtil.isNotEmpty(geodata)) {
            params.put("geodata", geodata);
        }
        return params;
    }

}
