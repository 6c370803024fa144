/*
 * Describes a request for one activity's details and serves as its own paging cursor. The value
 * passed to onDataLoaded is stored in stateId, and getNextCursor hands that same value back for
 * the following page. getPath joins the API host, the detail route and the query string.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

/**
 * Constructed already marked valid, so it needs no further setup before use; the activity, state
 * and location ids are all optional setters.
 */
public class ActivityDetailRequest extends PagedGeoRequest {

    public ActivityDetailRequest() {
        super();
        setValid(true);
    }

    @LabeledField(name = "acid")
    String activityId;

    public void setActivityId(final String id) {
        activityId = id;
    }


    @LabeledField(name = "stid")
    String stateId;

    /**
     * The cursor from the last load is kept in the same field that the "stid" label and setStateId
     * use, so loading a page also changes the stid value.
     */
    @Override
    public void onDataLoaded(final String cursor) {
        stateId = cursor;
    }

    @Override
    public String getNextCursor() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateId() {
        return stateId;
    }

    @LabeledField(name = "lcid")
    String locationId;

    public void setLocationId(final String value) {
        locationId = value;
    }


    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/activity/detail?" + getQueryString();
    }

}
