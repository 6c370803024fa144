/*
 * TextView that always reports itself as focused, so focus-dependent TextView behaviour such as
 * marquee scrolling acts as if it had focus.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LocoMarqueeTextView extends TextView {

	public LocoMarqueeTextView(Context context) {
		super(context);
	}

	public LocoMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocoMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
