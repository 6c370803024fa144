/*
 * Grid view that measures itself at its full content height instead of the height its parent
 * offers, so every row is laid out at once.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LocoGridView extends GridView {

	public LocoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocoGridView(Context context) {
		super(context);
	}

	public LocoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mode AT_MOST with the largest size a MeasureSpec can hold lets the grid grow to fit all
		// rows; the shift keeps the size out of the top two bits, which carry the mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
