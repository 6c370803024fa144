/*
 * Location request for the party/banner endpoint. The constructor marks location and geocodes as
 * required and, given an app, fills the best known location and geohashes read from the app's
 * database through PhotoTraceDao. getPath joins the API host, the same path and the query string
 * built by the base class.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.NamedField;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.dao.PhotoTraceDao;

public class BannerRequest extends BaseLocationRequest {
    @NamedField(value = "geocodes")
    String geocodes;

    public BannerRequest(LocoApplication app) {
        setLocationRequired(true);
        // With a null app both requirement flags are still set, but no location or geocodes are
        // filled in.
        if (app != null) {
            setFromLocation(LocoLocation.getInstance(app).getBestLocation());
            setGeocodes(PhotoTraceDao.getGeohashesFrom(app.getDatabase(), 5));
        }
        setGeocodeRequired(true);
    }

    public void setGeocodes(String geohashes) {
        this.geocodes = geohashes;
    }

    @Override
    public String getRequestPath() {
        return "party/banner";
    }

    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/party/banner?"
                + getQueryString();
    }
}
