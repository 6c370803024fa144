package com.lorvara.spotter.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Line back in the order writeToParcel wrote it: start, then end.
 */
class LineCreator implements Parcelable.Creator<Line> {

	@Override
	public Line createFromParcel(Parcel in) {
		Point start = in.readParcelable(Point.class.getClassLoader());
		Point end = in.readParcelable(Point.class.getClassLoader());
		return new Line(start, end);
	}

	@Override
	public Line[] newArray(int size) {
		return new Line[size];
	}
}
