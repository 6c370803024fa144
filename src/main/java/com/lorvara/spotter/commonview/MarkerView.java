/*
 * Paints small filled dots, each in its own colour and at a position given as fractions of the
 * view's width and height; touches are never consumed.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class MarkerView extends View {

    ArrayList<Marker2> markers = new ArrayList<>();
    Paint paint = new Paint();
    int radius = 0;

    public MarkerView(Context context) {
        super(context);

        paint.setStyle(Paint.Style.FILL);

        radius = CoordTransform.dpToPx(2, context);
    }

    /**
     * Does not invalidate, so added markers appear on the next redraw, whereas clearMarkers
     * redraws at once.
     */
    public void addMarker(float fx, float fy, int color) {

        Marker2 m = new Marker2();
        m.color = color;
        m.fractionY = fy;
        m.fractionX = fx;
        markers.add(m);
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        for (Marker2 m : markers) {
            paint.setColor(m.color);
            // The radius is 2 dp in pixels, and a marker at 0.5, 0.5 sits at the centre whatever
            // the view's size.
            canvas.drawCircle((float) w * m.fractionX, (float) h * m.fractionY, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    class Marker2 {
        float fractionX, fractionY;
        int color;
    }
}
