/*
 * Shows an information card described by a Banner parsed from the message content. The card has an
 * optional image, title and description, each hidden when empty, and a detail link. The link is
 * shown only when NotificationHelper.getHelpIntent returns an intent for the banner's jump value.
 * The click handler asks for that intent again and starts it, using the info field that bind keeps
 * current.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class SpotInfoHolder extends ActivityCardHolder {
	
	ImageView image;
	TextView title, description;
	View detailView;
	Banner info;
	
	public SpotInfoHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		image = (ImageView)container.findViewById(R.id.imageview);
		title = (TextView)container.findViewById(R.id.tv_title);
		description = (TextView)container.findViewById(R.id.tv_description);
		detailView = container.findViewById(R.id.tv_detail);
		detailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (null != info) {
					// getJump is turned into an int by FormatUtil.parseInt. A null intent means
					// there is no destination, so the tap does nothing.
					Intent intent = NotificationHelper.getHelpIntent(view.getContext(), FormatUtil.parseInt(info.getJump()));
					if (intent != null) {
						view.getContext().startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		ChatMessage msg = (ChatMessage)obj;
		try {
			// The parsed Banner is cached on the message as its payload, so rebinding the same
			// message skips the JSON parse. A payload of any other type throws ClassCastException,
			// which the catch handles by hiding the card's views.
			if (msg.getPayload() == null) {
				info = new Banner();
				info.setExtra(new JSONObject(msg.getContentText()));
				msg.setPayload(info);
			} else {
				info = (Banner)msg.getPayload();
			}
			
			// Each section is shown or hidden on every bind, because the holder is reused for
			// other messages.
			if (StringUtil.isNotEmpty(info.getImgUrl())) {
				image.setVisibility(View.VISIBLE);
				
				String imageUrl = RemoteServer.getInstance().resolveImageUrl(info.getImgUrl());
				ImageLoader.getInstance().displayImage(imageUrl, image);
			}
			else {
				image.setVisibility(View.GONE);
			}
			
			if (StringUtil.isNotEmpty(info.getTitle())) {
				title.setVisibility(View.VISIBLE);
				title.setText(info.getTitle());
			}
			else {
				title.setVisibility(View.GONE);
			}
			
			if (StringUtil.isNotEmpty(info.getContentText())) {
				description.setVisibility(View.VISIBLE);
				description.setText(info.getContentText());
			}
			else {
				description.setVisibility(View.GONE);
			}
			
			
			// The same lookup the click handler makes; here it only decides whether the link is
			// shown.
			Intent intent = NotificationHelper.getHelpIntent(detailView.getContext(), FormatUtil.parseInt(info.getJump()));
			if (intent != null) {
				detailView.setVisibility(View.VISIBLE);
			}
			else {
				detailView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Clear what a recycled holder may still show from an earlier row.
			info = null;
			image.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		
		// Stops a pending image load, in addition to the base cleanup.
		ImageLoader.getInstance().cancelDisplayTask(image);
	}
	
}
