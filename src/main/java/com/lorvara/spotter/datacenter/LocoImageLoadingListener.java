/*
 * Adjusts an ImageView around image-loader events. It can show a centred loading placeholder while
 * the image loads, switch to centred scaling on failure, and apply the configured scale type and
 * an optional fade on success.
 */
package com.lorvara.spotter.datacenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.lorvara.spotter.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LocoImageLoadingListener extends SimpleImageLoadingListener {
	/**
	 * By default the placeholder is shown and the fade is off. The two-argument constructor
	 * overrides both after the defaults are set.
	 */
	boolean showPlaceholder = true;
	boolean fadeIn = false;
	ScaleType scaleType;
	int fadeDuration;
	
	public LocoImageLoadingListener(){
		scaleType = ScaleType.CENTER_CROP;
		// The fade length is 500 ms. No setter for it or for scaleType is shown, so success always
		// uses CENTER_CROP.
		fadeDuration = 500;
	}
	
	public LocoImageLoadingListener(boolean placeholderNeeded, boolean fadeInNeeded){
		this();
		showPlaceholder = placeholderNeeded;
		fadeIn = fadeInNeeded;	
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// CENTER keeps the small loading drawable at its own size instead of stretching it across
		// the view.
		if(view != null && showPlaceholder && view instanceof ImageView){
			((ImageView)view).setScaleType(ScaleType.CENTER);
			((ImageView)view).setImageResource(R.drawable.a_loading);
		}
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason){
		if(view != null){
			((ImageView)view).setScaleType(ScaleType.CENTER);
		}
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
		if(view != null){
			((ImageView)view).setScaleType(scaleType);
			
			if(fadeIn){
				com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(view, fadeDuration);
			}
		}
	}
}
