/*
 * Holds one geocoded place, its coordinates plus address parts, filled by the parsers through
 * setters. It builds a short display address from whichever parts are present. Text fields start
 * as empty strings, and code starts at -1 until a parser sets it.
 */
package com.lorvara.spotter.datacenter;

import java.util.List;

import com.lorvara.util.StringUtil;

public class GeocodeResult {
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int code = -1;
    private String country= "";
    private String city = "";
    private String sublocality = "";
    private String formattedAddress = "";
    private String district = "";
    private String street = "";
    private String province = "";
    private String landmark = "";

    /**
     * types stays null unless setTypes is called; parseAddressComponents sets it, the other
     * parsers do not.
     */
    private List<String> types;


    public GeocodeResult() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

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

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public String getSublocality() {
        return sublocality;
    }

    public void setFormattedAddress(String address) {
        this.formattedAddress = address;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setLandmark(String mark) {
        landmark = mark;
    }
    /**
     * Tries the landmark first, then city, then province, and last the formatted address; it
     * returns null when all four are empty. Under a city or province the street comes before the
     * sublocality. So street "12 Main St" with city "Springfield" gives "12 Main St, Springfield",
     * and with no street but sublocality "Northside" it gives "Northside, Springfield".
     */
    public String getDisplayAddress() {
        if(!StringUtil.isEmpty(landmark))
            return landmark;
        if(!StringUtil.isEmpty(city)) {
            return !StringUtil.isEmpty(street) ? street + ", " + city : !StringUtil.isEmpty(sublocality) ? sublocality + ", " + city : city;
        }
        if(!StringUtil.isEmpty(province)) {
            return !StringUtil.isEmpty(street) ? street +  ", " + province : !StringUtil.isEmpty(sublocality) ? sublocality + ", " + province : province;
        }

        return !StringUtil.isEmpty(formattedAddress) ? formattedAddress: null;
    }

    // the names that screens call these members by
    public String getAddress() { return getDisplayAddress(); }
}
