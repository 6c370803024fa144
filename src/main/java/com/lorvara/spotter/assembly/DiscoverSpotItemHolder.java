package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.util.CoordTransform;

import org.json.JSONObject;

public class DiscoverSpotItemHolder extends ActivityCardHolder {
	
	DiscoverSpotHolder spotHolder;
	SpotItem2 spot;
	
	public DiscoverSpotItemHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		View spotView = container.findViewById(R.id.layout_spot);
		spotHolder = new DiscoverSpotHolder(spotView);
		// The thumbnail layout is set once, 200dp wide, not on each bind.
		spotHolder.layoutThumbnails(CoordTransform.dpToPx(200, container.getContext()), false);
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);

		try {
			spot = new SpotItem2();
			spot.parseJson(new JSONObject(item.getContentText()));
			
			spotHolder.setVisibility(View.VISIBLE);
			spotHolder.bind(spot, position);
			// Set again on every bind, so the nested holder always reports clicks to this card's
			// childLongClickListener.
			spotHolder.setLongClickListener(childLongClickListener);
		} catch (Exception e) {
			// Unlike the sibling holders, failures are printed. spotHolder is hidden, so its
			// previous binding is not shown.
			e.printStackTrace();
			spotHolder.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		
		spotHolder.clearListeners();
	}
}
