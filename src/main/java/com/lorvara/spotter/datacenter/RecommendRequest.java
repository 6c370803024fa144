/*
 * Builds recommendation calls whose route depends on action: 1 uploads photo geocodes and 2 calls
 * logout. The convenience constructor fills in the best current location and a geohash list read
 * from the photo trace database.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.NamedField;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;

import com.lorvara.spotter.datacenter.dao.PhotoTraceDao;

public class RecommendRequest extends BaseLocationRequest {
    
    @NamedField(value = "geocodes")
    String geocodes;
    
    int action;

    public RecommendRequest() {
        
    }

    /**
     * With a null application only GET is set, and both the location and the geocodes stay unset.
     */
    public RecommendRequest(LocoApplication locoApplication) {
        this.setGet(true);
        
        if (locoApplication != null) {
            LocoLocation location = LocoLocation.getInstance(locoApplication);
            this.setFromLocation(location.getBestLocation());
            String hashes = PhotoTraceDao.getGeohashesDetailedFrom(locoApplication.getDatabase(), 5, true);
            this.setGeocodes(hashes);
        }
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setGeocodes(String geocodes) {
        this.geocodes = geocodes;
    }

    @Override
    public String getPath() {
        String path = null;
        switch (action) {
        case 1:
            path = RemoteServer.getInstance().getApiHost() + "/recommend/uploadphotogeocodes?" + getQueryString();
            break;
        case 2:
            // Cleared before getQueryString runs and left null afterwards, so reusing this object
            // with action 1 would send no geocodes.
            geocodes = null;
            path = RemoteServer.getInstance().getApiHost() + "/recommend/logout?" + getQueryString();
            break;
        // Any other action, including the default 0, returns a null path.
        default:
            break;
        }
        return path;
    }
}
