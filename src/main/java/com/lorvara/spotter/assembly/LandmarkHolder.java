/*
 * Shows a landmark mission card. bind parses the message's content JSON into an ActivityInfo,
 * loads its image with Universal Image Loader and sets the landmark label after a map-marker
 * glyph. The enter link opens MissionActivity with the parsed mission as an intent extra. The
 * click handler is made once in initViews and reads the mission field that each bind replaces.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class LandmarkHolder extends ActivityCardHolder {
	
	ImageView image;
	TextView landmarkText;
	ActivityInfo mission;
	View enterView;
	
	public LandmarkHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		image = (ImageView)container.findViewById(R.id.imageview);
		landmarkText = (TextView)container.findViewById(R.id.tv_landmark);
		// The typeface comes from the font file in assets and is what draws the fa_map_marker
		// glyph that bind puts before the landmark name.
		landmarkText.setTypeface(Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf"));
		
		enterView = container.findViewById(R.id.tv_enter);
		enterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Without a parsed mission there is nothing to pass, so the tap is ignored.
				if (null != mission) {
					Intent intent = new Intent(view.getContext(), MissionActivity.class);
					// Passing the object as an extra only compiles because ActivityInfo is
					// Serializable or Parcelable.
					intent.putExtra("mission", mission);
					view.getContext().startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		ChatMessage msg = (ChatMessage)obj;
		try {
			// Replaced before parsing; a failed parse clears it so the enter link does nothing.
			mission = new ActivityInfo();
			mission.parseJson(new JSONObject(msg.getContentText()));
			
			String imageUrl = RemoteServer.getInstance().resolveImageUrl(mission.getImgUrl());
			ImageLoader.getInstance().displayImage(imageUrl, image);
			
			landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + " " + mission.getLandmark());
		} catch (Exception e) {
			// unreadable content: drop the mission and clear what a previous bind showed
			mission = null;
			// Cancelling keeps an earlier request from this holder from finishing later and
			// painting the old image over the cleared view.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageDrawable(null);
			landmarkText.setText("");
		}
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		
		// Stops any pending load into image, in addition to the base cleanup.
		ImageLoader.getInstance().cancelDisplayTask(image);
	}
}
