/*
 * Builds the paged request for the /fund/list endpoint, paging by cursor. The flag received after
 * each page load is kept in ufid and handed back as the next cursor.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class FundListRequest extends PagedGeoRequest {
    @LabeledField(value = "UFID")
    String ufid;

    @Override
    public void onDataLoaded(String lastPageFlag) {
        // ufid stays null until the first page has loaded.
        ufid=lastPageFlag;
    }

    @Override
    public String getNextCursor() {
        return ufid;
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/fund/list?" + getQueryString();
    }
}
