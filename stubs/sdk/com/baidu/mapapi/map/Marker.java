// Stand-in for the Baidu map SDK's Marker: an icon at a point, drawn by the stand-in MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
	private final BaiduMap map;
	private final MarkerOptions options;
	private LatLng position;
	private Bundle extraInfo;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.invalidate();
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	Bitmap icon() {
		return options.icon == null ? null : options.icon.getBitmap(map.view.getResources());
	}

	/** The icon's place on screen, set by the anchor; null without an icon. */
	Rect bounds(Projection projection) {
		Bitmap icon = icon();
		if (icon == null || position == null)
			return null;
		Point p = projection.toScreenLocation(position);
		int left = Math.round(p.x - options.anchorX * icon.getWidth());
		int top = Math.round(p.y - options.anchorY * icon.getHeight());
		return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
	}
}
