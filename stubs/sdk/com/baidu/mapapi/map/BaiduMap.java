// Stand-in for the Baidu map SDK's BaiduMap: holds the status and overlays that the stand-in MapView draws, and reports taps and moves.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	final MapView view;
	/** Markers and circles in drawing order. */
	final List<Object> overlays = new ArrayList<Object>();
	/** The SDK's start: Beijing at zoom 12. */
	MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		overlays.add(marker);
		view.invalidate();
		return marker;
	}

	public void addOverlay(CircleOptions options) {
		overlays.add(options);
		view.invalidate();
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Moves at once; the status listener hears the start, the move and the end. */
	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** The stand-in has no tiles: the type sets the ground colour. */
	public void setMapType(int type) {
		view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF4B5A3A : 0xFFEDE9E0);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/** Draws the given part of the map into a bitmap. */
	public void snapshotScope(Rect rect, SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-rect.left, -rect.top);
		view.draw(canvas);
		callback.onSnapshotReady(bitmap);
	}

	/** A tap goes to the topmost marker under it, else to the map. */
	void click(Point point) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0 && markerClickListener != null; i--) {
			Object overlay = overlays.get(i);
			if (overlay instanceof Marker) {
				Rect bounds = ((Marker) overlay).bounds(projection);
				if (bounds != null && bounds.contains(point.x, point.y)) {
					markerClickListener.onMarkerClick((Marker) overlay);
					return;
				}
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(projection.fromScreenLocation(point));
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
	}
}
