package com.lorvara.spotter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;

/**
 * The device position from the platform LocationManager. The last fix is kept in AppPreferences
 * (owner 0), so a start before the first fix still knows the previous place. (0,0) means unknown.
 */
public class LocoLocation implements LocationListener {

    private static LocoLocation instance;

    private final Context context;
    private double latitude;
    private double longitude;
    /** Set when a fix arrives in this run; a screen that needs a fresh one clears it. */
    private boolean landmarkFixed;
    private boolean highAccuracy;
    private boolean started;

    public static synchronized LocoLocation getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocoLocation(ctx.getApplicationContext());
        }
        return instance;
    }

    private LocoLocation(Context context) {
        this.context = context;
        String[] saved = AppPreferences.getLocation(context, 0);
        latitude = FormatUtil.parseDouble(saved[0]);
        longitude = FormatUtil.parseDouble(saved[1]);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** {latitude, longitude}, or null while no position is known. */
    public double[] getBestLocation() {
        return latitude == 0 && longitude == 0 ? null : new double[]{latitude, longitude};
    }

    public LatLng2 getLocation() {
        return new LatLng2(latitude, longitude);
    }

    public boolean isLandmarkFixed() {
        return landmarkFixed;
    }

    public void setLandmarkFixed(boolean landmarkFixed) {
        this.landmarkFixed = landmarkFixed;
    }

    /** GPS while a screen places something on the map. */
    public void useHighAccuracy() {
        highAccuracy = true;
        if (started) start();
    }

    public void useBatterySaving() {
        highAccuracy = false;
        if (started) start();
    }

    /**
     * Listens on the GPS or the network provider. Without the location permission or the
     * provider, the saved place stays in use.
     */
    public void start() {
        stop();
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                boolean fixed = landmarkFixed;
                onLocationChanged(last);
                landmarkFixed = fixed;
            }
            manager.requestLocationUpdates(provider, 60000L, 50f, this, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        started = false;
        try {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        landmarkFixed = true;
        AppPreferences.setLocation(context, latitude, longitude, 0);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
