/*
 * Process-wide singleton that builds URLs and makes HTTP calls to the app's own API server and to
 * outside geocoding services. init must run first: it stores the application, which all host,
 * preference and identity lookups read, and builds the common parameter map and the query string
 * from urid, login id, version, device id, language, os, channel, model and an optional hashed
 * MAC. The path resolvers turn server-relative "/file" paths into full URLs carrying those
 * credentials, pass http(s) URLs through and treat anything else as a local file. The geocoding
 * methods choose a provider depending on whether the point, or the current fix, is restricted
 * according to CoordTransform.
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.http.HttpUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteServer {
    
    private LocoApplication application;
    
    /**
     * Assigned only after the new map is complete, and volatile, so another thread sees either the
     * old map or the whole new one, never a half-built map.
     */
    private volatile Map<String, String> commonParams;
    
    // common query string appended to the API urls
    private String query;
    
    private static volatile RemoteServer instance = null;
    
    /**
     * Double-checked locking on the volatile field creates exactly one instance. It starts with no
     * application, so init must be called before any method that reads the application.
     */
    public static RemoteServer getInstance() {
        if (instance == null) {
            synchronized (RemoteServer.class) {
                if (instance == null) {
                    instance = new RemoteServer();
                }
            }
        }
        return instance;
    }
    
    /**
     * A null application is ignored and earlier state is kept. Calling init again re-reads the
     * urid and login id into both the map and the query string.
     */
    public synchronized void init(LocoApplication application) {
        if (application != null) {
            this.application = application;
            buildCommonParams();
        }
    }

    public Map<String, String> getCommonParams() {
        return commonParams;
    }

    public String getApiHost() {
        return AppPreferences.getHost(application);
    }

    /** The GET URL that sets the relation to a user (op as FriendSetRequest sends it). */
    public String buildUrl(int urid, int operation) {
        FriendSetRequest request = new FriendSetRequest();
        request.setFriendUrid("" + urid);
        request.setOperation(operation);
        return request.getRequestUrl();
    }

    /** The server's reply text for a note (/stick/findone), or null when none came. */
    public String request(NoteInfo note) {
        StickDetailRequest request = new StickDetailRequest();
        request.setItemId("" + note.getNoId());
        return HttpUtil.get(request.getRequestUrl());
    }

    /** A service URL that the code names, read through a setting whose default is that URL. */
    public String getServiceUrl(String key, String url) {
        return PreferenceManager.getDefaultSharedPreferences(application).getString(key, url);
    }

    public String getConfigUrl() {
        return AppPreferences.getConfigUrl(application);
    }

    /**
     * Builds the map and the string from the same values. When the Wi-Fi MAC is non-empty, its MD5
     * hex goes into both forms; in the string it is attached to the udid piece, so it appears
     * right after udid.
     */
    public void buildCommonParams() {
        String locale = AppPreferences.LOCALE;
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("urid", AppPreferences.getUrid(application));
        commonParams.put("login_id", AppPreferences.getLoginId(application));
        commonParams.put("v", "3.3.0");
        commonParams.put("udid", DeviceUtils.getDeviceId(application));
        commonParams.put("lang", locale);
        commonParams.put("os", "android");
        commonParams.put("channel", MapUrls.appName);
        commonParams.put("model", URLEncoder.encode(Build.MODEL));
        
        String urid = "&urid=" + AppPreferences.getUrid(application);
        String loginId = "&login_id=" + AppPreferences.getLoginId(application);
        String vn = "&v=" + FormatUtil.urlEncode("3.3.0");
        String udid = "&udid=" + DeviceUtils.getDeviceId(application);
        String lang = "&lang=" + locale;
        String os = "&os=android&channel=" + MapUrls.appName;
        String model = "&model=" + URLEncoder.encode(Build.MODEL);
        String mac = DeviceUtils.getWifiMacAddress(application);
        if(StringUtil.isNotEmpty(mac)) {
            mac = FormatUtil.md5Hex(mac.getBytes());
            udid = udid + "&mac=" + mac;
            commonParams.put("mac", mac);
        }
        // Each piece begins with "&", so callers append query after a "?" or after another
        // parameter, as in "/file/upload?os=android" + query.
        query = urid + loginId + vn + udid + lang + os + model;
        this.commonParams = commonParams;
    }
    
    /**
     * Returns null without a request when logs is null or empty. Otherwise it posts the common
     * parameters plus the logs as JSON, working on a copy so the shared map stays unchanged.
     */
    public String uploadLogs(List<ShareItem> logs) {
        String result = null;
        if (logs != null && logs.size() > 0) {
            String url = getApiHost() + "/report/client?";
            Map<String, String> params = new HashMap<String, String>(getCommonParams());
            params.put("logs", ShareItem.listToJson(logs));
            result = HttpUtil.post(url, params);
        }
        return result;
    }

    /**
     * 发送crash消息
     */
    public void sendCrashReport(String errors) {
        // Brand and model come from stored preferences and are sent URL-encoded as
        // "B:brand-M:model". The host is read straight from preferences rather than through
        // getApiHost, and the post is asynchronous, so nothing is returned.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
        String model = "&model=" + FormatUtil.urlEncode("B:" + sp.getString("DeviceBrand", "") 
                + "-M:" + sp.getString("DeviceModel", ""));
        String url = sp.getString("host", "http://api.app-server.example:8000") 
                + "/Crashreport/record?os=android" + query + model;
        new HttpUtil().postAsync(url, "report", errors);
    }
    
    /**
     * Performs the GET itself and returns the reply text, not a URL.
     */
    public String getMessageStateUrl(Context context) {
        String url = getApiHost() + "/user/messagestate?" + query;
        if (context != null) 
        {
            // A fix at exactly 0,0 counts as no fix. One nonzero coordinate is enough, and then
            // both coordinates are sent.
            if(LocoLocation.getInstance(context).getLongitude() != 0D||LocoLocation.getInstance(context).getLatitude() != 0D)
            {
            	url = url + "&fromlat=" + LocoLocation.getInstance(context).getLatitude()
                      + "&fromlng=" + LocoLocation.getInstance(context).getLongitude();
            }
        }

        return HttpUtil.get(url);
    }
    
    public String getUserImageUrl(int urid) {
        // A negative urid means the signed-in user and is replaced by the stored urid parsed as an
        // int; for example, -5 with a stored "42" gives f_urid=42.
        urid = urid < 0 ? FormatUtil.parseInt(AppPreferences.getUrid(application)) : urid;
        String furid = "&f_urid=" + urid;
        return getApiHost() + "/user/uimg?" + query + furid + "&ori=1&webp=1&v=3.3.0";
    }
    
    public String getUserAvatarUrl(int urid) {
        // -1 and -2 are handled before the negative-means-self rule below, so only other negative
        // values reach the stored urid.
        if (urid == -1) {
            return "drawable://2130837907";
        } else if (urid == -2) {
            return "drawable://2130837639";
        }
        urid = urid < 0 ? FormatUtil.parseInt(AppPreferences.getUrid(application)) : urid;
        String furid = "&f_urid=" + urid;
        return getApiHost() + "/user/uimg?" + query + furid + "&webp=1";
    }
    
    public String resolveFileUrl(String url) {
        if (url == null || url.isEmpty()) {
            url =  null;
        } else if (url.startsWith("/file")) {
            String urid = "&urid=" + AppPreferences.getUrid(application);
            String login_id = "&login_id=" + AppPreferences.getLoginId(application);
            url = getApiHost() + url + urid + login_id + "&os=android&v=3.3.0";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
        } else {
            url = "file://" + url;
        }
        return url;
    }
    
    /**
     * Same branches as resolveFileUrl, but the /file case uses the imghost preference and adds
     * webp=1.
     */
    public String resolveImageUrl(String url) {
        if (url == null || url.isEmpty()) {
            url =  null;
        } else if (url.startsWith("/file")) {
            String urid = "&urid=" + AppPreferences.getUrid(application);
            String login_id = "&login_id=" + AppPreferences.getLoginId(application);
            String imgHost = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("imghost", "http://api.app-server.example:8000");
            url = imgHost + url + urid + login_id + "&os=android&webp=1&v=3.3.0";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
        } else {
            url = "file://" + url;
        }
        return url;
    }
    
    public String resolveThumbUrl(String url) {
        if (url == null || url.isEmpty()) {
            url =  null;
        } else if (url.startsWith("/file")) {
            String urid = "&urid=" + AppPreferences.getUrid(application);
            String login_id = "&login_id=" + AppPreferences.getLoginId(application);
            String imgHost = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("imghost", "http://api.app-server.example:8000");
            url = imgHost + url + urid + login_id + "&os=android&type=s&webp=1&v=3.3.0";
        } else if (url.startsWith("drawable://") || url.startsWith("http://") || url.startsWith("https://")) {
        } else {
            url = "file://" + url;
        }
        return url;
    }
    
    /** A photo's label2 path as a full-size image URL. */
    public String getImageUrl(String url) {
        return resolveImageUrl(url);
    }

    public String getImageUri(String url) {
        return resolveImageUrl(url);
    }

    public String getThumbnailUrl(String url) {
        return resolveThumbUrl(url);
    }

    /** A video's label2 path: its cover is the thumbnail, the video itself the plain file URL. */
    public String getCoverUrl(String url) {
        return resolveThumbUrl(url);
    }

    public String getVideoUrl(String url) {
        return resolveFileUrl(url);
    }

    /**
     * Same shape again, asking the image host for type=o and leaving out webp.
     */
    public String resolveOriginalUrl(String url) {
        if (url == null || url.isEmpty()) {
            url =  null;
        } else if (url.startsWith("/file")) {
            String urid = "&urid=" + AppPreferences.getUrid(application);
            String login_id = "&login_id=" + AppPreferences.getLoginId(application);
            String host = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("imghost", "http://api.app-server.example:8000");
            url = host + url + urid + login_id + "&os=android&type=o&v=3.3.0";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
        } else {
            url = "file://" + url;
        }
        return url;
    }
    
    public String getMusicDownloadUrl(String muid) {
        String host = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("host", "http://api.app-server.example:8000");
        // The muid is appended as given, without URL encoding.
        return host + "/file/downloadmusic?" + query + "&muid=" + muid;
    }

    /**
     * Null stays null. "/file" paths get the host and the query string, which begins with "&".
     * Every other value, including relative paths that do not start with "/file", is returned
     * unchanged.
     */
    public String resolveHostUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/file")) {
            String host = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("host", "http://api.app-server.example:8000");
            return host + url + query;
        }
        return url;
    }
    
    /**
     * Portrait uploads use /file/upload with uimg=1, GIF and video use uploadresfile with type 3
     * and type 4, and any other type, null included, gets the plain upload URL.
     */
    public String getUploadUrl(UploadJob.MediaType type) {
        String host = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("host", "http://api.app-server.example:8000");
        String url = null;
        if (UploadJob.MediaType.PORTRAIT == type) {
            url = host + "/file/upload?os=android" + query + "&uimg=1";
        } else if (UploadJob.MediaType.GIF == type) {
            url =  host + "/file/uploadresfile?os=android" + query + "&type=3";
        } else if (UploadJob.MediaType.VIDEO == type) {
            url = host + "/file/uploadresfile?os=android" + query + "&type=4";
        } else {
            url = host + "/file/upload?os=android" + query;
        }
        return url;
    }
    
    /**
     * Performs the GET and returns the reply. The general geocode URL from MapUrls is used only
     * when the landmark fix is set and the current position is not restricted; otherwise the other
     * MapUrls variant is used.
     */
    public String getAddressUrl(String address) {
        
        double currentLat = LocoLocation.getInstance(application).getLatitude();
        double currentLng = LocoLocation.getInstance(application).getLongitude();
        if (LocoLocation.getInstance(application).isLandmarkFixed() && !CoordTransform.isRestricted(currentLat, currentLng)) {
            return HttpUtil.get(MapUrls.getGeocodeUrl() + "&address=" + FormatUtil.urlEncode(address));
        } else {
            return HttpUtil.get(MapUrls.getGeocodeUrlChina() + "&address=" + FormatUtil.urlEncode(address));
        }
    }
    
    public String getBaiduGeocodeUrl(String address) {
                
        // The geocoder base comes from the baidugeocodeurl preference, falling back to the
        // built-in address. The address is URL-encoded and the reply text is returned.
        String uri = getServiceUrl("baidugeocodeurl", "http://api.map.baidu.com/geocoder/v2/") + "?"      
                + "ak=YOUR_BAIDU_AK&output=json" 
                + "&pois=0&coordtype=wgs84ll" 
                + "&address=" + FormatUtil.urlEncode(address);
                
        return HttpUtil.get(uri);
    }
    
    public String getUploadGeoUrl(GeocodeResult result) {
        
        String geoStr = null;
        // Returns null without a request when the result is null or either coordinate is exactly
        // 0. Otherwise it sends the coordinates and the result's district as lang, adds city,
        // sublocality and formatted address only when non-empty, and returns the reply.
        if (result != null && result.getLatitude() != 0.0 && result.getLongitude() != 0.0) {
            String host = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("host", "http://api.app-server.example:8000");
            String uridStr = "&urid=" + AppPreferences.getUrid(application);
            String loginIdStr = "&login_id=" + AppPreferences.getLoginId(application);
            String vnStr = "&v=" + FormatUtil.urlEncode("3.3.0");
            String udidStr = "&udid=" + DeviceUtils.getDeviceId(application);
            String langStr = "&lang=" + result.getDistrict();
            String latStr = "&lat=" + result.getLatitude();
            String lngStr = "&lng=" + result.getLongitude();
            String osStr = "os=android";
            StringBuilder builder =new StringBuilder();
            builder.append(host).append("/function/uploadgeo?").append(osStr)
                    .append(uridStr).append(loginIdStr).append(vnStr)
                    .append(udidStr).append(langStr).append(latStr).append(lngStr);
            if (!StringUtil.isEmpty(result.getCity())) {
                builder.append("&city=").append(FormatUtil.urlEncode(result.getCity()));
            }
            if (!StringUtil.isEmpty(result.getSublocality())) {
                builder.append("&sublocality=").append(FormatUtil.urlEncode(result.getSublocality()));
            }
            if (!StringUtil.isEmpty(result.getFormattedAddress())) {
                builder.append("&faddress=").append(FormatUtil.urlEncode(result.getFormattedAddress()));
            }
            
            geoStr = builder.toString();
            geoStr = HttpUtil.get(geoStr);
        }
        return geoStr;
    }

    public GeocodeResult resolveGeoData(double latitude, double longitude) {

        // Rejects an exact 0 in either coordinate and any value on or beyond ±180 longitude or ±90
        // latitude; for example, (0, 10) returns null before any request.
        if (latitude == 0.0 || longitude == 0.0 || longitude <= -180.0 || longitude >= 180
                || latitude <= -90 || latitude >= 90) {
            return null;
        }
        double currentLat = LocoLocation.getInstance(application).getLatitude();
        double currentLng = LocoLocation.getInstance(application).getLongitude();
        
        String locale = AppPreferences.LOCALE;
        boolean pointInChina = CoordTransform.isRestricted(latitude, longitude);
        boolean currentInChina = CoordTransform.isRestricted(currentLat, currentLng);
        int source = 0;
        String geodata = null;
        
        // A restricted point uses the configurable geocoder with source 1. Otherwise source stays
        // 0, and the MapUrls endpoint depends on whether the current fix is restricted.
        if (pointInChina) {
            String address = getServiceUrl("baidugeocodeurl", "http://api.map.baidu.com/geocoder/v2/") + "?"
                        + "ak=YOUR_BAIDU_AK&output=json&pois=0&coordtype=wgs84ll" 
                        + "&location=" + latitude + "," + longitude + "&lang=" + locale;
            geodata =  HttpUtil.get(address);
            source = 1;
        } else if (!currentInChina) {
            geodata =  HttpUtil.get(MapUrls.getGeocodeUrl() + "&latlng=" + latitude + "," + longitude);
        } else {
            geodata =  HttpUtil.get(MapUrls.getGeocodeUrlChina() + "&latlng=" + latitude + "," + longitude);
        }
        
        // A failed or empty provider reply ends the call here, before anything is sent to the
        // app's own server.
        if (geodata == null || "".equals(geodata)) {
            return null;
        }
        
        GeocodeResult result = null;
        String host = PreferenceManager.getDefaultSharedPreferences(application).getString("host", "http://api.app-server.example:8000");
        String latStr = "&lat=" + latitude;
        String lngStr = "&lng=" + longitude;
        String url = host + "/function/uploadgeodata?os=android" + query + latStr + lngStr;
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", "" + source);
        params.put("geodata", geodata);
        // The raw provider reply is posted to the app's server together with its source, and it is
        // that server's reply, not the provider's, that gets parsed.
        geodata = HttpUtil.post(url, params);
        result = AddressParser.parseLocationContent(geodata);
        if (result != null) {
            result.setCode(source);
        }
        return result;
    }

    /**
     * Reverse geocodes like resolveGeoData but parses the provider reply directly. district is set
     * to "zh" for restricted points and to the app locale otherwise.
     */
    public GeocodeResult getLocationInfo(double latitude, double longitude) {
        GeocodeResult result = null;
        int source = 0;
        if (latitude == 0.0 || longitude == 0.0 || longitude <= -180.0 || longitude >= 180
                || latitude <= -90 || latitude >= 90) {
            return result;
        }
        double currentLatitude = LocoLocation.getInstance(application).getLatitude();
        double currentLongitude = LocoLocation.getInstance(application).getLongitude();
        
        String lang = AppPreferences.LOCALE;
        boolean pointInChina = CoordTransform.isRestricted(latitude, longitude);
        boolean currentInChina = CoordTransform.isRestricted(currentLatitude, currentLongitude);
        String url = null;
        
        if (pointInChina) {
            url = getServiceUrl("baidugeocodeurl", "http://api.map.baidu.com/geocoder/v2/") + "?"
                         + "ak=YOUR_BAIDU_AK&output=json&pois=0&coordtype=wgs84ll" 
                         + "&location=" + latitude + "," + longitude + "&lang=" + lang;
            source = 1;
            url = HttpUtil.get(url);
            result = AddressParser.parseReverseGeocode(url);
            if (result != null) {
                result.setDistrict("zh");
            }
        } else if (!currentInChina) {
            url = HttpUtil.get(MapUrls.getGeocodeUrl() + "&latlng=" + latitude + "," + longitude);
            result = AddressParser.parseBestGeocodeResult(url);
            if(result != null) {
                result.setDistrict(lang);
            }
        } else {
            url = HttpUtil.get(MapUrls.getGeocodeUrlChina() + "&latlng=" + latitude + "," + longitude);
            result =  AddressParser.parseBestGeocodeResult(url);
            if(result != null) {
                result.setDistrict(lang);
            }
        }
        // fall back to the own server when no usable address was found
        if (result == null || result.getDisplayAddress() == null || result.getDisplayAddress().trim().equals("")) {
            String latStr = "&lat=" + latitude;
            String lngStr = "&lng=" + longitude;
            String langStr = "&lang=" + lang;
            String host = PreferenceManager.getDefaultSharedPreferences(application)
                    .getString("host", "http://api.app-server.example:8000");
            url = host + "/function/geo?os=android" + query + latStr + lngStr + langStr;
            // source 2 marks the own-server fallback. It runs when parsing fails or the display
            // address is null or blank, and it replaces any earlier result.
            source = 2;
            url = HttpUtil.get(url);
            result = AddressParser.parseBestGeocodeResult(url);
            if(result != null) {
                result.setDistrict(lang);
            }
        }
        // The request coordinates overwrite any parsed ones, and code records which path answered:
        // 0, 1 or 2.
        if (result != null) {
            result.setLatitude(latitude);
            result.setLongitude(longitude);
            result.setCode(source);
            result.setCountry(url);
        }
        Logger.debug("RemoteServer", "getLocationJson, lat=" + latitude + ", lng=" + longitude
                + ", type=" + source + ", json=" + url);
        return result;
    }
}
