/*
 * Wraps a Baidu MapView in a list holder. initViews takes the BaiduMap, hides zoom controls,
 * disables gestures and registers map-click, marker-click and camera listeners; the public methods
 * add markers and circles, move the camera, animate markers, take snapshots and open navigation.
 * Callers pass LatLng2 points in GPS coordinates, which toBaiduLatLng converts to Baidu
 * coordinates before they reach the map. Positions coming back from the map go from Baidu to GCJ
 * and then, through CoordTransform.convert, to GPS. Most methods do nothing or return null while
 * baiduMap is null, and recycle destroys the MapView, so it comes last.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.platform.comapi.util.CoordTrans;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.LatLng2;

public class MapHolder extends BaseViewHolder {
    BaiduMap baiduMap;
    MapView mapView;
    MapStatusListener statusListener;
    SnapshotCallback snapshotCallback;

    public MapHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View holderView) {
        mapView = (MapView)holderView.findViewById(R.id.mapview);
        if(baiduMap == null) {
            baiduMap = mapView.getMap();
        }

        if(baiduMap != null) {
            // The map starts static inside the list, with no zoom buttons and no gestures until a
            // caller enables them.
            setZoomControlsVisible(false);
            setGesturesEnabled(false);

            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (clickListener != null) {
                        // A tap on the map itself reports the MapView with a null item and the
                        // holder's adapter position; the tapped LatLng is not passed on.
                        clickListener.onItemClicked(mapView, null, getAdapterPosition());
                    }
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    return false;
                }
            });

            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (clickListener != null) {
                        // The item is the Parcelable stored under "host" by setMarkerData; if none
                        // was stored, the marker's position converted to GPS is sent instead.
                        Object host = getHost(marker);
                        if (host == null) {
                            host = toGeoPoint(marker);
                        }
                        clickListener.onItemClicked(mapView, host, getAdapterPosition());
                    }
                    return false;
                }
            });

            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {

                }

                // Fires repeatedly while the camera moves; each call converts the new target from
                // Baidu to GPS coordinates before passing it on.
                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                    if(statusListener != null) {
                        LatLng baiduLatLng = mapStatus.target;
                        //转换成火星坐标系
                        LatLng gcjLatLng = CoordTrans.baiduToGcj(baiduLatLng);
                        //转换成GPS坐标系
                        double[] marsCoord = CoordTransform.convert(true, gcjLatLng.latitude, gcjLatLng.longitude);
                        LatLng2 target = new LatLng2(marsCoord[0], marsCoord[1]);
                        statusListener.onMapStatusChanging(target);
                    }
                }

                // Same conversion as above, but it fires when the camera settles, so listeners can
                // tell interim moves from the final position.
                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    if(statusListener != null) {
                        LatLng gcjLatLng, baiduLatLng = mapStatus.target;
                        //转换成火星坐标系
                        gcjLatLng = CoordTrans.baiduToGcj(baiduLatLng);

                        //转换成GPS坐标系
                        double[] marsCoord = CoordTransform.convert(true, gcjLatLng.latitude, gcjLatLng.longitude);
                        LatLng2 target = new LatLng2(marsCoord[0], marsCoord[1]);
                        statusListener.onMapStatusChanged(target);
                    }
                }
            });
        }
    }

    /**
     * region is the screen area passed to snapshotScope. The bitmap arrives later on callback, and
     * nothing happens at all when the map is missing.
     */
    public void takeSnapshot(Rect region, final SnapshotCallback callback){
        if(baiduMap != null) {
            // The latest callback is kept in snapshotCallback, but each request delivers its
            // bitmap to its own caller.
            snapshotCallback = callback;
            baiduMap.snapshotScope(region, new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    if(callback != null) {
                        callback.onSnapshotReady(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Returns the "host" Parcelable saved by setMarkerData, or null when the marker, its extra
     * bundle or that key is missing.
     */
    private static Object getHost(Marker marker) {
        if(marker != null) {
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null) {
                return bundle.getParcelable("host");
            }
        }
        return null;
    }

    public void setMapVisible(boolean visible) {
        if(baiduMap == null) {
        }
    }

    public void setMapStatusListener(MapStatusListener listener) {
        // A listener set before the map exists is dropped, not kept for later.
        if(baiduMap != null) {
            this.statusListener = listener;
        }
    }

    public void setZoomControlsVisible(boolean visible) {
        if(baiduMap != null) {
            mapView.showZoomControls(visible);
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        if(baiduMap != null) {
            baiduMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        if(baiduMap != null) {
            baiduMap.getUiSettings().setScrollGesturesEnabled(enabled);
        }
    }

    /**
     * Moves the camera through setMapStatus to center, converted from GPS to Baidu, at the given
     * zoom level.
     */
    public void animateToZoom(LatLng2 center, float zoom) {
        if(baiduMap != null) {
            LatLng baiduLatLng = toBaiduLatLng(center);

            MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.newLatLngZoom(baiduLatLng, zoom);
            baiduMap.setMapStatus(mapstatusUpdate);
        }
    }

    public void setSatelliteMode(boolean value) {
        if(baiduMap != null) {
            if(value) {
                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
            else {
                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Accepts any object but converts only Markers and returns null otherwise. The marker's Baidu
     * position goes to GCJ and then to GPS.
     */
    public static LatLng2 toGeoPoint(Object item) {
        LatLng2 latLng = null;

        if(item != null && item instanceof Marker) {
            LatLng baiduLatLng = ((Marker) item).getPosition();
            //转换成火星坐标系
            LatLng gcjLatLng = CoordTrans.baiduToGcj(baiduLatLng);
            //转换成GPS坐标系
            double[] marsCoord = CoordTransform.convert(true, gcjLatLng.latitude, gcjLatLng.longitude);
            latLng = new LatLng2(marsCoord[0], marsCoord[1]);
        }

        return latLng;
    }

    /**
     * The LatLng2 values are wrapped unchanged and then converted from GPS to Baidu coordinates by
     * CoordinateConverter; only that second step changes the numbers.
     */
    private static LatLng toBaiduLatLng(LatLng2 centerGeoPoint) {
        LatLng gcjLatLng = toLatLng(centerGeoPoint);
        // 将GPS坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gcjLatLng);
        return converter.convert();
    }

    private static LatLng toLatLng(LatLng2 centerGeoPoint) {
        return new LatLng(centerGeoPoint.latitude, centerGeoPoint.longitude);
    }

    /**
     * Attaches data to a marker under the "host" key so that marker clicks report it. Non-Marker
     * items and non-Parcelable data are ignored, and the new bundle replaces any earlier extra
     * info.
     */
    public static void setMarkerData(Object item, Object data) {
        if(item != null && item instanceof Marker) {
            if(data != null && data instanceof Parcelable) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("host", (Parcelable)data);
                ((Marker) item).setExtraInfo(bundle);
            }
        }
    }

    public Object addMarkerView(LatLng2 latLng, View view) {
        if(baiduMap == null) return null;

        return addMarker(buildMarkerOptions(latLng)
                .icon(BitmapDescriptorFactory.fromView(view)));
    }

    public Object addMarkerResource(LatLng2 latLng, int resId) {
        if(baiduMap == null) return null;

        return addMarker(buildMarkerOptions(latLng)
                .icon(BitmapDescriptorFactory.fromResource(resId)));
    }

    /**
     * The layout is inflated without a parent, and addMarkerView turns the resulting view into the
     * marker icon.
     */
    public Object addMarkerLayout(LatLng2 latLng, int layoutId) {
        return addMarkerView(latLng, LayoutInflater.from(itemView.getContext()).inflate(layoutId, null, false));
    }

    public Object addMarkerBitmap(LatLng2 latLng, Bitmap bitmap) {
        if(baiduMap == null) return null;

        return addMarkerBitmapAnchored(latLng, bitmap, Gravity.CENTER);
    }

    public Object addMarkerBitmapAnchored(LatLng2 latLng, Bitmap bitmap, int gravity) {
        if(baiduMap == null) return null;

        MarkerOptions markerOptions = buildMarkerOptions(latLng);
        switch(gravity)
        {
            // Gravity.CENTER already contains the CENTER_HORIZONTAL bit, so this label equals
            // Gravity.CENTER. Only that gravity centres the bitmap on the point; any other value
            // keeps the map's default anchor.
            case Gravity.CENTER|Gravity.CENTER_HORIZONTAL:
                markerOptions.anchor(0.5f, 0.5f);
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        return addMarker(markerOptions);
    }

    /**
     * Returns the overlay created from markerOptions; the other add methods route through here
     * after checking for a map.
     */
    public Object addMarker(MarkerOptions markerOptions) {
        return baiduMap.addOverlay(markerOptions);
    }

    private MarkerOptions buildMarkerOptions(LatLng2 latLng) {
        LatLng baiduLatLng = toBaiduLatLng(latLng);

        return new MarkerOptions().position(baiduLatLng);
    }

    /**
     * Drops the marker onto target with a bounce. The start is the screen point 100 pixels above
     * target, converted back to map coordinates, and each frame interpolates between that start
     * and target.
     */
    public void animateMarkerTo(final Object marker, LatLng2 target) {
        if(baiduMap == null) return;
        if(marker == null) return;
        if(!(marker instanceof Marker)) return;

        final long start = System.currentTimeMillis();
        Projection proj = baiduMap.getProjection();
        if (proj == null) return;
        final LatLng baiduTarget = toBaiduLatLng(target);
        Point startPoint = proj.toScreenLocation(baiduTarget);
        startPoint.offset(0, -100);
        final LatLng startLatLng  = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new BounceInterpolator();

        mapView.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - start;
                // Progress is measured on a 1500 ms scale, e.g. 750 ms elapsed gives t = 0.5.
                // BounceInterpolator maps t to the fraction of the way from start to target.
                float t = elapsed / 1500f;
                float bounced = interpolator.getInterpolation(t);
                double lng = bounced * baiduTarget.longitude + (1 - bounced) * startLatLng.longitude;
                double lat = bounced * baiduTarget.latitude + (1 - bounced) * startLatLng.latitude;
                LatLng baiduLatLng = new LatLng(lat, lng);
                ((Marker) marker).setPosition(baiduLatLng);

                // The loop stops once the bounced fraction reaches 1.0, which leaves the marker at
                // target.
                if (bounced < 1.0) {
                    // Post again 16ms later.
                    mapView.postDelayed(this, 16);
                }
            }
        });
    }

    public void clearMap() {
        if(baiduMap != null) {
            // Removes every overlay, including markers and circles added through this holder.
            baiduMap.clear();
        }
    }

    private static CircleOptions buildCircleOptionsAt(LatLng2 centerGeoPoint) {
        LatLng baiduLatLng = toBaiduLatLng(centerGeoPoint);
        return new CircleOptions().center(baiduLatLng);
    }

    /**
     * fillColor and strokeColor are color resource ids, and 0 or less leaves that part unset.
     * radius is truncated to an int, e.g. 150.9 becomes 150.
     */
    public static CircleOptions buildCircleOptions(Context context, LatLng2 center, int fillColor, int strokeWidth, int strokeColor, double radius) {
        CircleOptions circleOptions = buildCircleOptionsAt(center)
                .radius((int) radius);
        if(fillColor > 0) {
            circleOptions.fillColor(context.getResources().getColor(fillColor));
        }
        if(strokeColor > 0) {
            circleOptions.stroke(new Stroke(strokeWidth, context.getResources().getColor(strokeColor)));
        }
        return circleOptions;
    }

    /**
     * Anything but a CircleOptions, such as one built by buildCircleOptions, is ignored.
     */
    public void addCircle(Object circleOptions) {
        if(baiduMap == null) return;
        if(circleOptions ==  null) return;
        if(circleOptions instanceof com.baidu.mapapi.map.CircleOptions) {
            baiduMap.addOverlay((com.baidu.mapapi.map.CircleOptions)circleOptions);
        }
    }

    /**
     * Tries Baidu Map navigation to target first. If that throws, it falls back to a geo: URI with
     * target's unconverted coordinates, and a failure there is swallowed, so nothing happens.
     */
    public static void openNavigation(Context context, LatLng2 target) {
        if(target != null) {
            NaviParaOption para = new NaviParaOption();
            para.endPoint(toBaiduLatLng(target));
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, context);
            } catch (Exception e) {
                try {
                    Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + target.latitude + "," + target.longitude));
                    context.startActivity(navIntent);
                }
                catch(Exception ex) {

                }
            }
        }
    }

    /**
     * Nothing is bound per item; callers drive the map through the public methods.
     */
    @Override
    public void bind(Object item, int position) {

    }

    @Override
    public void recycle() {
        // onDestroy releases the MapView, so the holder's map must not be used after recycle.
        super.recycle();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Receives camera targets already converted to GPS: onMapStatusChanging during a move and
     * onMapStatusChanged when it ends.
     */
    public interface MapStatusListener {
        void onMapStatusChanging(LatLng2 point);
        void onMapStatusChanged(LatLng2 point);
    }

    /**
     * Receives the bitmap captured by takeSnapshot.
     */
    public interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
