/*
 * Builds a request for a page of activity missions near the user. When an application is given,
 * the constructor takes the origin from LocoLocation's best location and the geocodes from the
 * geohashes that PhotoTraceDao reads from the app database with the argument 5. getPath sends the
 * request to the address route when latLng holds a value and to the list route otherwise. getUrl
 * joins the page and latLng into a key.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.dao.PhotoTraceDao;

public class MissionSheetRequest extends BaseLocationRequest {

    public MissionSheetRequest(LocoApplication app) {
        super();
        setValid(true);
        // A null app leaves the origin and the geocodes unset, which still gives a valid request
        // with only the page.
        if(app != null) {
            setFromLocation(LocoLocation.getInstance(app).getBestLocation());
            setGeocodes(PhotoTraceDao.getGeohashesFrom(app.getDatabase(), 5));
        }
    }


    /**
     * Pages start at 1.
     */
    @LabeledField(name = "page")
    int page = 1;

    public void setPage(int page) {
        this.page = page;
    }

    @NamedField(name = "geocodes")
    String geocodes;

    public void setGeocodes(String geocodes) {
        this.geocodes = geocodes;
    }

    @NamedField(name = "latlng")
    String latLng;

    /**
     * Java string concatenation turns a null latLng into the text "null", so page 2 without latLng
     * gives "missionsheet@2null".
     */
    @Override
    public String getUrl() {
        return "missionsheet@" + page + latLng;
    }

    @Override
    public String getPath() {
        if(latLng != null)
            return RemoteServer.getInstance().getApiHost() + "/activity/address?" + getQueryString();
        return RemoteServer.getInstance().getApiHost() + "/activity/list?" + getQueryString();
    }
}
