/*
 * Builds the hot keys search URL from the API host and getQueryString, extending the location
 * request base class. It keeps a search type in the labeled field "type" and the keyword in the
 * named field "input".
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class HotKeysRequest extends BaseLocationRequest {
        @LabeledField(value = "type")
    String searchType;

    @NamedField(value = "input")
    String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost()+ "/search/hotkeys?"+getQueryString();
    }

}
