/*
 * Shows a mission tag card built from the message's content JSON. The parsed ActivityInfo gives
 * the image URL, the title for the tag line and the content text for the description. The detail
 * link starts MissionActivity with the mission that the last bind produced. Its click handler is
 * set up once in initViews and reads the field that bind updates.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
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

public class MissionTagHolder extends ActivityCardHolder {
	
	ImageView image;
	TextView tagText, descriptionText;
	ActivityInfo mission;
	View detailView;
	
	public MissionTagHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		image = (ImageView)container.findViewById(R.id.imageview);
		tagText = (TextView)container.findViewById(R.id.tv_tag);
		descriptionText = (TextView)container.findViewById(R.id.tv_description);
		detailView = container.findViewById(R.id.tv_detail);
		detailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// mission is null before the first bind and after a failed parse.
				if (null != mission) {
					Intent intent = new Intent(view.getContext(), MissionActivity.class);
					// The whole ActivityInfo is passed under the key "mission".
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
			// mission is replaced before parsing. After a failed parse it is cleared, so a click
			// does nothing.
			mission = new ActivityInfo();
			mission.parseJson(new JSONObject(msg.getContentText()));
			
			// The stored image path goes through resolveImageUrl before loading. displayImage for
			// the same ImageView replaces any earlier request made for it.
			String imageUrl = RemoteServer.getInstance().resolveImageUrl(mission.getImgUrl());
			ImageLoader.getInstance().displayImage(imageUrl, image);
			
			tagText.setText(mission.getTitle());
			descriptionText.setText(mission.getContentText());
		} catch (Exception e) {
			mission = null;
			// Clears image, tag and description, so a reused holder shows nothing of the previous
			// row's mission.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageDrawable(null);
			tagText.setText("");
			descriptionText.setText("");
		}
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		
		// Stops an image load still in progress, in addition to the base cleanup.
		ImageLoader.getInstance().cancelDisplayTask(image);
	}
	
}
