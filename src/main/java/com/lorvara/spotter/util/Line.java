/*
 * Segment between two Points that can be passed in a Parcel. Its x and y spans and its
 * straight-line length are worked out from the end points on each call. Parceling writes the start
 * point and then the end point.
 */
package com.lorvara.spotter.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Line implements Parcelable {

    static String TAG = "Line";
    public static double MIN_RATIO = 1.3;
    public static double MAX_RATIO = 1.5;

    public static final Parcelable.Creator<Line> CREATOR = new LineCreator();
    Point start;
    Point end;

    int weight = 1;

    public double getDeltaX() {
        // Signed: start x 5 and end x 2 gives -3.
        return (end.x - start.x);
    }

    public double getDeltaY() {
        return (end.y - start.y);
    }

    /**
     * The module length
     */
    double cachedLength = -1;

    public double getLength() {

        double dy = getDeltaY();
        double dx = getDeltaX();
        //Get length
        return (Math.sqrt(dy * dy + dx * dx));
    }

    /**
     * Builds a line between two points.
     */
    public Line(Point s, Point e) {
        start = s;
        end = e;
    }


    @Override
    public String toString() {
        return super.toString() + ", start=" + start + ", end=" + end;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
    }
}
