/*
 * Mutable holder of a coordinate pair, a zoom level and a tag array; the coordinates start at 0
 * and the tags at null.
 */
package com.lorvara.spotter.datacenter;

public class LocationInfo {
    protected double latitude;
    protected double longitude;
    protected int zoomLevel = 0;
    /**
     * setTags stores the caller's array itself, so later changes to that array show through
     * getTags.
     */
    protected String[] tags;

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
