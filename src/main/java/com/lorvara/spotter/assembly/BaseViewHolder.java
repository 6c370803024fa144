/*
 * Base for holders that show an image: it adds the shared imageView field, makes clearListeners
 * also cancel any pending ImageLoader task on that view, and offers a null-guarded visibility
 * setter for the row.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseViewHolder extends com.lorvara.callback.BaseViewHolder {

	public ImageView imageView;
	
	public BaseViewHolder(View itemView) {
		super(itemView);
		
	}
	
	@Override
	public void clearListeners() {
		super.clearListeners();
		releaseImage();
	}
	
	public void releaseImage() {
		if (imageView != null){
			ImageLoader.getInstance().cancelDisplayTask(imageView);
		}
	}
	
	public void setVisibility(int visibility) {
		if (itemView != null) {
			itemView.setVisibility(visibility);
		}
	}
	
}
