/*
 * Holds a place's name, address, coordinates and a distance. AddressParser fills it from JSON, and
 * fillFromAddress copies an Android Address into it.
 */
package com.lorvara.spotter.datacenter;

import android.location.Address;

import com.lorvara.util.StringUtil;

public class PlaceInfo {
    private int accuracy = 0;

    private double latitude = 0.0;

    private double longitude = 0.0;

    private String name = "";

    private String address = "";

    double distance;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Copies name and coordinates, then joins every address line with no separator, stopping at
     * the first line that throws. With no lines it uses locality plus thoroughfare, so
     * "Springfield" and "Main St" give "SpringfieldMain St". If that is still empty it uses
     * locality plus feature name. A null address leaves the object unchanged.
     */
    public void fillFromAddress(Address address) {
        if (address == null)
            return;
        this.setName(address.getFeatureName());
        this.setLatitude(address.getLatitude());
        this.setLongitude(address.getLongitude());
        String addressLine = "";
        int lineMax = address.getMaxAddressLineIndex();
        // getMaxAddressLineIndex returns -1 when the address has no lines.
        if (lineMax > -1) {
            for (int i = 0; i <= lineMax; i++) {
                try {
                    addressLine += address.getAddressLine(i);
                } catch (Exception e) {
                    break;
                }
            }
        } else if (StringUtil.isNotEmpty(address.getThoroughfare())) {
            addressLine = (address.getLocality() == null ? "" : address.getLocality()) + address.getThoroughfare();
        }

        if (!StringUtil.isNotEmpty(addressLine))
            addressLine = (address.getLocality() == null ? "" : address.getLocality()) + address.getFeatureName();
        this.setAddress(addressLine);
    }

}
