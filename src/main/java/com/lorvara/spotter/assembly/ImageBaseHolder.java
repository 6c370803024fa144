package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * Base of the list-item holders that show an image: the image view and its release come from
 * BaseViewHolder.
 */
public abstract class ImageBaseHolder extends BaseViewHolder {

	public ImageBaseHolder(View itemView) {
		super(itemView);
	}
}
