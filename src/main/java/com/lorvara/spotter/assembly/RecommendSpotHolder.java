/*
 * Shows one recommended spot: its description, a landmark line with a marker glyph, and an image
 * loaded through ImageLoader from a URL resolved by RemoteServer. Tapping opens SpotDetailActivity
 * with the spot and the flag fromRecommendNews set to true.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendSpotHolder extends ImageBaseHolder {
	
	TextView descriptionView;
	TextView landmarkView;
	SpotLocation2 spot;

	public RecommendSpotHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View rootView) {
		// Assigns the inherited imageView field, which releaseImage in bind works on.
		imageView = (ImageView) rootView.findViewById(R.id.imageview);
		descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
		landmarkView = (TextView) rootView.findViewById(R.id.tv_landmark);
		landmarkView.setTypeface(Typeface.createFromAsset(landmarkView.getContext().getAssets(), "fontawesome-webfont.ttf"));
		
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps before the first bind do nothing.
				if (spot != null) {
	        		Intent intent = new Intent(view.getContext(), SpotDetailActivity.class);
	        		intent.putExtra("spot", spot);
	        		intent.putExtra("fromRecommendNews", true);
	        		view.getContext().startActivity(intent);
	        	}
			}
		});
	}
	
	@Override
	public void bind(Object data, int pos) {
		// data must be a non-null SpotLocation2. The next line reads from it without a check.
		spot = (SpotLocation2) data;
		descriptionView.setText(spot.getDescription());
		landmarkView.setText(landmarkView.getContext().getString(R.string.fa_map_marker) + " " + spot.getLandmark());
		
		// The old image is released and cleared so a reused view does not show the previous
		// picture while the new one loads.
		releaseImage();
		imageView.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(spot.getImageUrl()), imageView);
	}
}
