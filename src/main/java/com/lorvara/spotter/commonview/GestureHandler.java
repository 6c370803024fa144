/*
 * Turns a stream of MotionEvents into higher-level callbacks. One-finger drags become scroll
 * deltas or vertical swipes, two-finger moves become scale ratios, and press timing yields double
 * taps and quick clicks. A view forwards each event to onTouch, which keeps private copies of the
 * last down and up events and tracks the down, previous and current points between calls. Every
 * listener is optional, is set through a chainable setter and is null-checked before use.
 */
package com.lorvara.spotter.commonview;

import android.view.MotionEvent;

import com.lorvara.util.Coordinate;
import com.lorvara.util.Segment;

public class GestureHandler {
    private int state = 0;

    /**
     * Copies made with MotionEvent.obtain, because the framework may reuse the events it
     * dispatches; each older copy is recycled before it is replaced.
     */
    private MotionEvent downEvent, upEvent;

    GestureListener listener;
    VerticalSwipeListener swipeListener;
    TapListener tapListener;
    ClickListener clickListener;

    Coordinate downPoint = new Coordinate();
    Coordinate currentPoint = new Coordinate();
    Coordinate previousPoint = new Coordinate();

    public GestureHandler() {
    }

    public GestureHandler(GestureListener l) {
        setGestureListener(l);
    }

    public GestureHandler(VerticalSwipeListener l) {
        setSwipeListener(l);
    }

    public interface TouchListener {

        boolean onTouch(MotionEvent event);
    }

    public interface ClickListener {

        boolean onClick(double x, double y);
    }

    public interface TapListener {

        void onTap(double x, double y);
    }

    public interface GestureListener {

        boolean onScroll(double distanceX, double distanceY);

        boolean onScale(double factor);

        boolean onDoubleTap(double x, double y);
    }

    public interface VerticalSwipeListener {

        void onSwipeDown();

        void onSwipeUp();
    }

    public GestureHandler setGestureListener(GestureListener l) {
        listener = l;
        return this;
    }

    public GestureHandler setSwipeListener(VerticalSwipeListener l) {
        swipeListener = l;
        return this;
    }

    public GestureHandler setTapListener(TapListener l) {
        tapListener = l;
        return this;
    }

    public GestureHandler setClickListener(ClickListener l) {
        clickListener = l;
        return this;
    }

    /**
     * Finger spacing at the last reported scale; 0 after a press and -1 after a release mean there
     * is no baseline yet.
     */
    double pinchDistance = -1;

    int swipeThreshold = 30;

    public void setSwipeThreshold(int threshold) {
        swipeThreshold = threshold;
    }

    public boolean onTouch(MotionEvent event) {
        // getAction() is not masked, so secondary-pointer down and up actions carry an index,
        // match no case and land in default.
        int action = event.getAction();
        int x = (int) event.getX(), y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                pinchDistance = 0;
                // 捕捉双击事件, 而本事件应为第二次单击
                if (downEvent != null && upEvent != null && isDoubleTap(downEvent, upEvent, event)) {
                    if (listener != null) {
                        listener.onDoubleTap(x, y);
                    }
                    if (tapListener != null) {
                        tapListener.onTap(x, y);
                    }
                }
                //recycle
                if (downEvent != null)
                    downEvent.recycle();

                downEvent = MotionEvent.obtain(event);

                state = 1;
                currentPoint.x = previousPoint.x = downPoint.x = x;
                currentPoint.y = previousPoint.y = downPoint.y = y;

                if (listener != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    state = 4;//is pinching
                    // The first two-finger move records the spacing as a baseline, and later moves
                    // report new spacing over old: fingers going from 200 to 220 px apart give a
                    // scale of 1.1, and the baseline then advances to 220.
                    if (pinchDistance <= 0) {
                        pinchDistance = new Segment(new Coordinate(event.getX(0), event.getY(0)), new Coordinate(event.getX(1), event.getY(1))).length();
                        return true;
                    } else {
                        double distance = new Segment(new Coordinate(event.getX(0), event.getY(0)), new Coordinate(event.getX(1), event.getY(1))).length();
                        if (distance != pinchDistance && pinchDistance > 0) {
                            double scale = distance / pinchDistance;
                            pinchDistance = distance;
                            if (listener != null) {
                                return listener.onScale(scale);
                            }
                        }
                    }

                    return true;
                } else {

                    previousPoint.x = currentPoint.x;
                    previousPoint.y = currentPoint.y;
                    currentPoint.x = x;
                    currentPoint.y = y;

                    // On the first move after a press the previous point equals the down point, so
                    // that move only updates tracking and scrolling begins with the second move.
                    if (!currentPoint.equals(previousPoint) && !currentPoint.equals(downPoint) && !previousPoint.equals(downPoint) && listener != null) {
                        return listener.onScroll(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y);
                    } else if (swipeListener != null && Math.abs(currentPoint.y - previousPoint.y) * 10 > Math.abs(currentPoint.x - previousPoint.x)) {
                        if (currentPoint.y - previousPoint.y > swipeThreshold) {
                            swipeListener.onSwipeDown();
                            return true;
                        } else if (previousPoint.y - currentPoint.y > swipeThreshold) {
                            swipeListener.onSwipeUp();
                            return true;
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                //recycle
                if (upEvent != null)
                    upEvent.recycle();
                upEvent = MotionEvent.obtain(event);

                if (clickListener != null && isClick(downEvent, upEvent)) {
                    clickListener.onClick(downEvent.getX(), downEvent.getY());
                }
            // ACTION_UP falls through here, so every release also resets the pinch baseline. When
            // one of two fingers lifts, other selects the remaining pointer (index 0 lifting gives
            // 1), and moving currentPoint there keeps the next scroll delta from jumping.
            default:
                if (event.getPointerCount() == 2) {
                    int other = 1 - event.getActionIndex();
                    currentPoint.x = (int) event.getX(other);
                    currentPoint.y = (int) event.getY(other);
                }
                pinchDistance = -1;
                state = 0;
                break;
        }
        return false;
    }

    /**
     * The gap from the last release to the new press must be 40 to 300 ms, and the two presses
     * must be under 100 px apart, because the squared distance is compared with 10000.
     */
    private boolean isDoubleTap(MotionEvent down1, MotionEvent up2, MotionEvent down2) {
        long deltaTime = (down2.getEventTime() - up2.getEventTime());
        if (deltaTime <= 300 && deltaTime >= 40) {
            int deltaX = (int) down1.getX() - (int) down2.getX();
            int deltaY = (int) down1.getY() - (int) down2.getY();

            if ((deltaX * deltaX + deltaY * deltaY) < 10000) {
                return true;
            }
        }
        return false;
    }

    /**
     * A click needs a release within 100 ms of the press and a squared travel under 200, about 14
     * px: dx = 10, dy = 9 gives 181, which qualifies.
     */
    private boolean isClick(MotionEvent down1, MotionEvent up2) {
        long deltaTime = (up2.getEventTime() - down1.getEventTime());
        if (deltaTime <= 100) {
            int deltaX = (int) down1.getX() - (int) up2.getX();
            int deltaY = (int) down1.getY() - (int) up2.getY();

            if ((deltaX * deltaX + deltaY * deltaY) < 200) {
                return true;
            }
        }
        return false;
    }
}
