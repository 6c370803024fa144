package com.lorvara.spotter.assembly;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.util.CoordTransform;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Shows an image from the app's drawables, chosen by the field name given in the message content.
 */
public class ResourceImageHolder extends ActivityCardHolder {
	
	ImageView photo;
	
	public ResourceImageHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		photo = (ImageView)container.findViewById(R.id.iv_photo);
		statusIcon = (ImageView)container.findViewById(R.id.iv_statusview);
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		ChatMessage msg = (ChatMessage)obj;
		try {
			JSONObject json = new JSONObject(msg.getContentText());
			String name = json.optString("name");
			// the drawable resource id is looked up by the field name given in the message
			Field field = R.drawable.class.getDeclaredField(name);
			// The field is static, so no instance is needed. A name with no matching field throws,
			// the catch below ends the bind, and the photo is cleared.
			int resId = field.getInt(null);
			String imageUri = "drawable://"+resId;
			
			int imageWidth = CoordTransform.dpToPx(60, photo.getContext());
			// Height is 5/6 of the width in integer math, so a width of 120px gives a height of
			// 100.
			int imageHeight = imageWidth*5/6;
			ViewGroup.LayoutParams params = photo.getLayoutParams();
			params.width =imageWidth;
			params.height = imageHeight;
			photo.setLayoutParams(params);
			
			ImageLoader.getInstance().displayImage(imageUri, photo);
		} catch (Exception e) {
			android.util.Log.w("ResourceImageHolder", "cannot show resource image", e);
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
