/*
 * Looks up a landmark for one SpotItem2 on a thread pool. It checks an optional shared cache keyed
 * by geohash first, then asks RemoteServer. Callers set the target, cache and save flag before the
 * job runs.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.util.GeoHash;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.HashMap;

/**
* Job of looking up landmark for a given spot.
*/
public class LandmarkJob implements ThreadPool.Job {
    SpotItem2 target;
    HashMap<String, String> cache;
    boolean saveToCache;

    public void setCache(HashMap<String, String> cache) {
        this.cache = cache;
    }

    public void setTarget(SpotItem2 target) {
        this.target = target;
    }

    public void setSaveToCache(boolean saveToCache) {
        this.saveToCache = saveToCache;
    }

    @Override
    public Object run(ThreadPool.JobContext jc) {
        return lookupLandmark(jc);
    }

    public SpotItem2 lookupLandmark(final ThreadPool.JobContext jc) {
        if (target == null) return null;
        String hashkey = null;
        // The key is the first nine characters of the point's geohash, so nearby points in the
        // same cell share a landmark. This assumes encode returns at least nine characters.
        if (cache != null) {
           String geohash = GeoHash.encode(target.getLatitude(), target.getLongitude());
           geohash = geohash.substring(0, 9);
           hashkey = geohash;
           String landmark = cache.get(hashkey);
           Logger.debug("LandMarkJob", "cache, landmark="+landmark);
           if (StringUtil.isNotEmpty(landmark)) {
                target.setLandmark(landmark);
                target.setSticky(false);
                return target;
            }
        } 
        // A cancelled job returns the target without a landmark and skips the network call.
        if (jc.isCancelled()) return target;
        final GeocodeResult location = RemoteServer.getInstance().getLocationInfo(target.getLatitude(), target.getLongitude());
        if (location != null) {
            target.setLandmark(location.getDisplayAddress());
            target.setSticky(false);
            // hashkey is set only when a cache was given, so without a cache nothing is stored.
            if ( cache != null && hashkey != null) {
                 cache.put(hashkey, location.getDisplayAddress());
            }
            if (jc.isCancelled()) return target;
            // The upload runs on its own thread, so the job returns without waiting for it.
            if (saveToCache) {
               new Thread(new Runnable() {
                @Override
                public void run() {
                     RemoteServer.getInstance().getUploadGeoUrl(location);
                }
                }).start();
            }
        }
        return target;
   }
}
