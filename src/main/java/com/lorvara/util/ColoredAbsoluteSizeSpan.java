/*
 * Absolute-size text span that also sets the paint color, and writes size, dip flag and color to a
 * parcel.
 */
package com.lorvara.util;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class ColoredAbsoluteSizeSpan extends AbsoluteSizeSpan {

	final int color;

	public ColoredAbsoluteSizeSpan(int size, boolean dip, int color) {
		super(size, dip);
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(this.color);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeFields(dest, flags);
	}

	public void writeFields(Parcel dest, int flags) {
		dest.writeInt(getSize());
		// The order is size, dip as 1 or 0, then color; any reader must follow it.
		dest.writeInt(getDip() ? 1 : 0);
		dest.writeInt(this.color);
	}
}
