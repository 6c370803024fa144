/*
 * Shows a photo message as a thumbnail sized to the photo's aspect ratio. bind parses the content
 * into a SpotPhoto, makes the view 160 dp wide with a height of that width divided by getRatio,
 * then loads the thumbnail for the photo's label. A tap parses the content again and gives a
 * one-item list to the application object before opening ShowImageActivity. A long press is passed
 * on to the row.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.CoordTransform;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoThumbHolder extends ActivityCardHolder {
	
	ImageView photo;
	SpotPhoto spot;
	
	public PhotoThumbHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		photo = (ImageView)container.findViewById(R.id.iv_photo);
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ShowImageActivity.class);
				ArrayList<SpotPhoto> list = new ArrayList<SpotPhoto>();
				// The click parses item's content again instead of using the spot field. If
				// parsing fails, the list stays empty and the viewer still starts.
				try {
					SpotPhoto p = new SpotPhoto();
					p.parseJson(new JSONObject(item.getContentText()));
					list.add(p);
				} catch (Exception e) {
					// ignore
				}
				LocoApplication app = (LocoApplication)v.getContext().getApplicationContext();
				// The list is handed over through the Application object, not as an intent extra.
				app.setSelectedList(list);
				v.getContext().startActivity(intent);
			}
		});
		photo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// performLongClick runs the row's own long-click handling. Returning true then
				// marks the long press on the photo as handled.
				itemView.performLongClick();
				return true;
			}
		});
		// Fills the inherited statusIcon field from this layout.
		statusIcon = (ImageView)container.findViewById(R.id.iv_statusview);
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		ChatMessage msg = (ChatMessage)obj;
		try {
			spot = new SpotPhoto();
			spot.parseJson(new JSONObject(msg.getContentText()));
			
			int imageWidth = CoordTransform.dpToPx(160, photo.getContext());
			// For example, 160 dp at a density of 2 is 320 px; with a ratio of 2 the height is 160
			// px.
			int imageHeight = (int)(imageWidth / spot.getRatio());
			ViewGroup.LayoutParams params = photo.getLayoutParams();
			params.width =imageWidth;
			params.height = imageHeight;
			photo.setLayoutParams(params);
			
			String label = spot.getLabel2();
			// The thumbnail URL comes from getLabel2 through resolveThumbUrl and is loaded at a
			// target size of 400 by 400 pixels. The anonymous LocoImageLoadingListener adds
			// nothing of its own.
			ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(label), new ImageViewAware(photo), null,
					new ImageSize(400, 400),
					new LocoImageLoadingListener() {
					
					}, null);
			
		} catch (Exception e) {
			// Only the image is cleared. The layout size stays as the last successful bind set it.
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setImageDrawable(null);
		}
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		
		ImageLoader.getInstance().cancelDisplayTask(photo);
	}
}
