/*
 * Adapter for a list of places. Each row is a LocationViewHolder stored as the tag of its reused
 * view. The current location and the distance flag are pushed into the holder on every getView.
 * None of the setters call notifyDataSetChanged, so the caller must do that.
 */
package com.lorvara.spotter.assembly;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.PlaceInfo;
import com.lorvara.util.LatLng2;

public class LocationListAdapter extends BaseAdapter {

	private Object[] items;
	private LayoutInflater inflater;
	LatLng2 currentLocation;
	boolean showDistance;

	public LocationListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setItems(Object[] items) {
		this.items = items;
	}

	public void setCurrentLocation(LatLng2 currentLocation) {
		this.currentLocation = currentLocation;
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	@Override
	public int getCount() {
		// Null items means an empty list.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LocationViewHolder holder;
		// A row is inflated only when no view is given for reuse. Otherwise the holder comes back
		// from the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_location, parent, false);
			holder = new LocationViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LocationViewHolder) convertView.getTag();
		}
		if (items != null) {
			// Every element must be a PlaceInfo, or this cast throws ClassCastException.
			PlaceInfo place = (PlaceInfo)items[pos];
			holder.setShowDistance(showDistance);
			holder.bindData(place, currentLocation);
		}
		return convertView;
	}

}
