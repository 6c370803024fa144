package com.lorvara.spotter.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An end of a Line.
 */
public class Point implements Parcelable {

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		@Override
		public Point createFromParcel(Parcel in) {
			return new Point(in.readDouble(), in.readDouble());
		}

		@Override
		public Point[] newArray(int size) {
			return new Point[size];
		}
	};

	double x;
	double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(x);
		dest.writeDouble(y);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
