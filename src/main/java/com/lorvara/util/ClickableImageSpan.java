/*
 * Image span that stores a position and a listener; onClick passes the view, this span and that
 * position to the listener if one is set.
 */
package com.lorvara.util;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public class ClickableImageSpan extends ImageSpan {
	OnSpanClickListener listener;
	/**
	 * Stays 0 until setPosition is called.
	 */
	int position;

	public ClickableImageSpan(Drawable b, String source) {
		super(b, source);
	}

	public void setOnSpanClickListener(OnSpanClickListener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void onClick(View widget) {
		if (listener != null) {
			listener.onSpanClick(widget, this, position);
		}
	}

	public interface OnSpanClickListener {
		void onSpanClick(View widget, ImageSpan span, int position);
	}
}
