/*
 * Fills one place row. It shows the address, plus either the distance from the current location or
 * a map-marker icon followed by coordinates. The second text view uses the Font Awesome icon font
 * so the marker glyph from resources renders.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.PlaceInfo;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.LatLng2;

public class LocationViewHolder {
	
	private TextView landmarkView;
	public TextView locationView;
	boolean showDistance;
	
	public LocationViewHolder(View view) {
		landmarkView = (TextView) view.findViewById(R.id.tv_landmark);
		locationView = (TextView) view.findViewById(R.id.tv_location);
		// A new Typeface is created from assets for each holder instance.
		locationView.setTypeface(Typeface.createFromAsset(locationView.getContext().getAssets(), "fontawesome-webfont.ttf"));
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}
	
	public void bindData(PlaceInfo data, LatLng2 currentLocation) {
		try {
			landmarkView.setText(data.getAddress());
			// Distance mode needs both the flag and a non-null location. Otherwise coordinates are
			// shown.
			if (showDistance && currentLocation != null) {
				locationView.setText(LocoUtils.formatDistance(locationView.getContext(), 
						FormatUtil.distanceMeters(data.getLatitude(), data.getLongitude(), currentLocation.latitude, currentLocation.longitude)));
			} else {
				locationView.setText(locationView.getContext().getString(R.string.fa_map_marker) + " " + FormatUtil.formatCoordinates(data.getLatitude(), data.getLongitude()));
			}
		} catch (Exception e) {
		}
	}
	
}
