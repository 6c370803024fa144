/*
 * Renders the passed spots on an OpenGL ES 2 globe and opens MissionActivity for the spot nearest
 * a tap. bindActionBarViews creates the GLSurfaceView and EarthRenderer, and routes touches near
 * the screen centre through a GestureHandler whose zoom and scroll calls are queued onto the GL
 * thread. Marker labels are drawn into one large transparent bitmap on a background thread and
 * handed to the renderer as a texture. The texture is built in onCreate and again in every
 * onResume, onPause clears it, and onDestroy tears down the views, surface and renderer.
 */
package com.lorvara.spotter.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.datacenter.SpotLocation;
import com.lorvara.spotter.glrender.EarthRenderer;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.Coordinate;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows spots as markers on a globe.
 */
public class CosmosActivity extends BaseActivity {

    GLSurfaceView glView;
    EarthRenderer renderer;
    ViewGroup rootView;
    /**
     * Read from the "spots" parcelable extra and possibly null; each method that reads it checks
     * for null first.
     */
    ArrayList<SpotLocation> spots;
    View backView;
    GestureHandler gestureHandler;
    /**
     * Set on each click and read by jumpRunnable when it fires 200 ms later.
     */
    SpotLocation selectedSpot;
    Handler handler;
    Runnable jumpRunnable;
    String missionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_cosmos);
        Intent intent = getIntent();
        missionId = intent.getStringExtra("missionId");
        spots = intent.getParcelableArrayListExtra("spots");
        // bindActionBarViews creates renderer, so it must run before the centring below.
        bindActionBarViews();

        handler = new Handler();

        if (spots != null && spots.size() > 0 && renderer != null)
            renderer.setCenter(spots.get(0).getLatitude(), spots.get(0).getLongitude());

        // The marker bitmap is built off the UI thread; onResume starts another build.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addSpotMarkers(CosmosActivity.this, spots);
            }
        }).start();

        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CosmosActivity.this, MissionActivity.class);
                intent.putExtra("missionId", missionId);
                intent.putExtra("locId", "" + selectedSpot.getLocId());
                startActivity(intent);
            }
        };

    }

    @Override
    public void bindActionBarViews() {

        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView = (ViewGroup) findViewById(R.id.glrootview);
        glView = new GLSurfaceView(this);
        // 8-bit RGBA with a 16-bit depth buffer and no stencil buffer; the surface is placed on
        // top with a transparent holder format.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.setZOrderOnTop(true);
        glView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        renderer = new EarthRenderer(this, R.raw.earth);
        glView.setRenderer(renderer);
        // Inserted at index 0, so it becomes the root's first child.
        rootView.addView(glView, 0);
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;
                // Touches far from the centre are neither consumed nor passed to the gesture
                // handler.
                if (gestureHandler != null && isNearCenter(event))
                    handled = gestureHandler.onTouch(event);
                return handled;
            }
        });
        gestureHandler = new GestureHandler()
                .setGestureListener(new GestureHandler.GestureListener() {

                    @Override
                    public boolean onScale(final double scale) {
                        if (glView != null) {
                            // The renderer is changed through queueEvent, so the zoom runs on the
                            // GL thread, not the UI thread.
                            glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (renderer != null)
                                        renderer.zoom((float) scale);
                                }
                            });
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(final double distX, final double distY) {
                        if (glView != null) {
                            glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (renderer != null)
                                        renderer.scroll(distX, distY);
                                }
                            });
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(double x, double y) {
                        return true;
                    }

                })
                .setClickListener(new GestureHandler.ClickListener() {
                    @Override
                    public boolean onClick(double x, double y) {
                        // jump to spot page.
                        LatLng2 location = renderer.pickLocation(new Coordinate(x, y));
                        // The tapped screen point is converted to a lat/long and matched to the
                        // closest spot. Any pending jump is cancelled first, so several taps
                        // within 200 ms open only the last one.
                        selectedSpot = findNearestSpot(location);
                        handler.removeCallbacks(jumpRunnable);
                        if (selectedSpot != null)
                            handler.postDelayed(jumpRunnable, 200);
                        // Returns false whether or not a jump was scheduled.
                        return false;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                addSpotMarkers(CosmosActivity.this, spots);
            }
        }).start();

        if (glView != null) {
            glView.onResume();
        }
    }

    private boolean isNearCenter(MotionEvent event) {
        boolean isNear = false;
        if (glView != null) {
            int viewHeight = glView.getHeight();
            // The accepted radius is a third of the view height: with a 1500 px tall view, touches
            // within 500 px of the centre pass. The centre's x is half the screen width.
            int minDelta = viewHeight / 3;
            Coordinate center = new Coordinate(DeviceUtils.getScreenWidth(this) / 2, viewHeight / 2);
            Coordinate clickPos = new Coordinate(event.getX(), event.getY());

            // ensure click position is near center.
            Segment dist = new Segment(center, clickPos);
            if (dist.length() < minDelta)
                isNear = true;
        }
        return isNear;
    }


    void addSpotMarkers(Context context, List<SpotLocation> spots) {
        // With no spots, the marker texture is cleared instead of being built.
        if (spots != null && spots.size() > 0) {
            Bitmap earth = null;
            try {
                // One 2800x1400 ARGB canvas erased to transparent; if it can't be allocated, no
                // markers are loaded at all.
                earth = Bitmap.createBitmap(2800, 1400, Bitmap.Config.ARGB_8888);
                earth.eraseColor(0); // blank
            } catch (OutOfMemoryError e) {
                return;
            }

            // spot marker bitmap
            View markerLayout;
            for (SpotLocation spot : spots) {
                markerLayout = LayoutInflater.from(context).inflate(R.layout.item_spot_marker, null, false);
                TextView nameView = ((TextView) markerLayout.findViewById(R.id.tv_name));
                nameView.setText(spot.getTitle());
                View iconView = markerLayout.findViewById(R.id.iv_spot);
                // Activated spots get the yellow point and all others the cyan one.
                if (spot.isActivated()) {
                    iconView.setBackgroundResource(R.drawable.point_yellow);
                } else
                    iconView.setBackgroundResource(R.drawable.point_cyan);
                // pos
                double texY = 0.5 - spot.getLatitude() / 180.0;
                // Equirectangular mapping to 0..1: longitude -180..180 becomes x 0..1, and
                // latitude 90..-90 becomes y 0..1. For example, latitude 45 and longitude 90 give
                // x 0.75, y 0.25.
                double texX = spot.getLongitude() / 360.0 + 0.5;
                try {
                    // A marker that runs out of memory is skipped, and the loop goes on with the
                    // next spot.
                    BitmapUtil.drawOverlay(earth, BitmapUtil.toBitmap(markerLayout), texX, texY, 0.03f);
                } catch (OutOfMemoryError e) {
                }
            }
            renderer.loadMarkers(context, earth);
        }
        else
            renderer.setMarkerTexture(null);
    }


    /**
     * Linear scan by distanceMeters; on a tie the earlier spot is kept, and an empty list or a
     * null coordinate returns null.
     */
    SpotLocation findNearestSpot(LatLng2 coord) {
        SpotLocation nearestSpot = null;
        if (spots != null && coord != null) {
            double minDelta = Double.MAX_VALUE;
            double distance;
            for (SpotLocation spot : spots) {
                if ((distance = FormatUtil.distanceMeters(spot.getLatitude(), spot.getLongitude(),
                        coord.latitude, coord.longitude)) < minDelta) {
                    minDelta = distance;
                    nearestSpot = spot;
                }
            }
        }
        return nearestSpot;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
        // Clears the marker texture; onResume rebuilds it.
        renderer.setMarkerTexture(null);
    }

    @Override
    protected void onDestroy() {

        // The views are removed first, then the surface is destroyed and the renderer released,
        // all before the superclass call.
        if (rootView != null)
            rootView.removeAllViews();

        if (glView != null)
            glView.surfaceDestroyed(null);

        if (renderer != null)
            renderer.release();

        super.onDestroy();
    }

}
