/*
 * Builds geocoding and map-script URLs, adding the device language to each. The geocode endpoints
 * come from RemoteServer service settings, looked up by key with a built-in default passed in.
 */
package com.lorvara.spotter.datacenter;

import java.util.Locale;

public class MapUrls {
    public static boolean enabled = true;
    public static String appName = "loco";

    /** google map resolver */
    public static String getGeocodeUrl() {
        // The language is the default locale's language code, such as "en".
        return RemoteServer.getInstance().getServiceUrl("geocodeurl", "http://maps.googleapis.com/maps/api/geocode/json") + "?sensor=false&language=" + Locale.getDefault().getLanguage();
    }

    /** google maps in china */
    public static String getGeocodeUrlChina() {
        return RemoteServer.getInstance().getServiceUrl("geocodeurlchina", "http://ditu.google.cn/maps/api/geocode/json") + "?sensor=false&language=" + Locale.getDefault().getLanguage();
    }

    public static String getMapsScriptUrlChina() {
        // Unlike the geocode URLs, this one is fixed and not read from RemoteServer.
        return "http://ditu.google.cn/maps/api/js?sensor=false&language=" + Locale.getDefault().getLanguage();
    }
}
