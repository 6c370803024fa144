/*
 * Shows a world map with colored markers and an optional crosshair, stacked in a fixed-size frame,
 * and lets the user pan and zoom it. Latitude and longitude become fractions of the full map: x =
 * lon/360+0.5 and y = -lat/180+0.5. Gesture callbacks and the public zoom methods end in
 * animateZoomAndCenter. That method clamps the target, starts an animation that moves the map and
 * resizes the overlays each frame, and stores the target in curZoom and curCenterInRatio at once.
 * After most moves, fillBounds turns the stored target into a latitude/longitude box for the range
 * listener.
 */
package com.lorvara.spotter.commonview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.util.Coordinate;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.Logger;

public class FootprintViewGroup extends FrameLayout implements GestureHandler.GestureListener{
	static String TAG= FootprintViewGroup.class.getSimpleName();
	MarkerView footprintView;
	ZoomableMapLayout mapLayout;
	CrosshairView crossView;
	/**
	 * Zoom factor, kept within 1 to 10 by animateZoomAndCenter; it holds the target of the latest
	 * animation, not the value on screen mid-animation.
	 */
	double curZoom =1;
	/**
	 * Visible center as fractions 0..1 of the full map width and height; animateZoomAndCenter
	 * updates this same object in place with set.
	 */
	Coordinate curCenterInRatio;
	GestureHandler touchHandler;
	int viewWidth;
	int viewHeight;
	boolean zoomAble;
	/**
	 * Extra pixels above and below the view within which touches still reach the gesture handler.
	 */
	final int touchMargin =10;
	RangeChangedListener rangeChangedListener;
	public interface RangeChangedListener{
		void onRangeChanged(double[] leftTop, double[] rightBottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the size computed in the constructor, whatever the parent asks for.
		widthMeasureSpec= MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec= MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public FootprintViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads layout_width as a plain integer; when it is absent or equals MATCH_PARENT (-1),
		// the screen width is used instead.
		viewWidth= attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", LayoutParams.MATCH_PARENT);
		if(viewWidth==LayoutParams.MATCH_PARENT){
			viewWidth= DeviceUtils.getScreenWidth(context);
		}
		// Half the width, matching the 360 by 180 degree span; e.g. 1080 px wide gives 540 px
		// tall.
		viewHeight= (int)(viewWidth/2.0);
		curCenterInRatio= new Coordinate(0.5, 0.5);
		touchHandler= new GestureHandler(this);
		setLayoutParams(new LayoutParams(viewWidth, viewHeight));
		// Children are added map first, then markers, then crosshair, so later ones draw on top.
		initMapLayout();
		footprintView= new MarkerView(getContext());
		footprintView.setLayoutParams(new LayoutParams(viewWidth, viewHeight));
		super.addView(footprintView);
		crossView= new CrosshairView(getContext());
		crossView.setLayoutParams(new LayoutParams(viewWidth, viewHeight));
		crossView.setColor(getResources().getColor(R.color.main_color2));
		crossView.setVisibility(View.GONE);
		super.addView(crossView);
	}
	public double getCurZoom(){
		return curZoom;
	}
	public Coordinate getCurCenterInRatio(){
		return curCenterInRatio;
	}
	/**
	 * Keeps the passed Coordinate itself, so later moves change the caller's object; nothing is
	 * redrawn until refreshMap or an animation runs.
	 */
	public void setCurZoomAndCenter(double zoom, Coordinate center){
		this.curZoom= zoom;
		this.curCenterInRatio= center;
	}
	private void initMapLayout(){
		mapLayout= new ZoomableMapLayout(getContext());
		mapLayout.setMapSize(viewWidth, viewHeight);
		super.addView(mapLayout);
	}
	public void refreshMap(){
		mapLayout.setZoomAndCenter(curZoom, curCenterInRatio.x, curCenterInRatio.y);
	}
	public void resetMap(){
		mapLayout.clearTiles();
	}
	public void clearFootprint(){
		footprintView.clearMarkers();
		crossView.setVisibility(View.GONE);
	}
	public void setZoomAble(boolean zoomAble){
		this.zoomAble= zoomAble;
	}
	public void setRangeChangedListener(RangeChangedListener rangeChangedListener){
		this.rangeChangedListener= rangeChangedListener;
	}
	public void setFootprintColorAt(double latitude, double longitude, int colorRes){
		// E.g. latitude 45, longitude 90 gives ratioX 0.75 and ratioY 0.25.
		double ratioX= longitude/360+0.5;
		double ratioY=-latitude/180+0.5;
		int color= getResources().getColor(colorRes);
		footprintView.addMarker((float)ratioX, (float)ratioY, color);
	}
	public void animateToCurrentCenter(){
		animateZoomAndCenter(curZoom, curCenterInRatio.x, curCenterInRatio.y, 100);
	}
	public void setCrossViewColorRes(int colorRes){
		crossView.setColor(getResources().getColor(colorRes));
	}
	public void showCrossAt(double latitude, double longitude){
		// Made visible before animating, because startAnimation positions the crosshair only while
		// it is visible.
		crossView.setVisibility(View.VISIBLE);
		double ratioY=-latitude/180+0.5;
		double ratioX=longitude/360+0.5;
		crossView.setFraction(ratioX, ratioY);
		animateZoomAndCenter(4, ratioX, ratioY, 800);
	}
	public void resetZoom(){
		crossView.setVisibility(View.GONE);
		animateZoomAndCenter(1, 0.5, 0.5, 800);
	}
	public void zoomToLocation(double latitude, double longitude){
		crossView.setVisibility(View.GONE);
		double ratioX= longitude/360+0.5;
		double ratioY= -latitude/180+0.5;
		animateZoomAndCenter(4, ratioX, ratioY, 800);
		if(rangeChangedListener!=null){
			double[] leftTop= new double[2];
			double[] rightBottom= new double[2];
			// Runs after animateZoomAndCenter, so the box describes the clamped target at zoom 4,
			// not what is on screen yet.
			fillBounds(leftTop, rightBottom);
			rangeChangedListener.onRangeChanged(leftTop, rightBottom);
		}
	}
	/**
	 * Writes the top-left corner into left and the bottom-right into right as {latitude,
	 * longitude}, from curZoom and curCenterInRatio; returns false and writes nothing if either
	 * array is null.
	 */
	boolean fillBounds(double[] left, double[] right){
		if(left!=null && right!=null){
			// Half the visible fraction, except 0.4 at zoom 1. E.g. zoom 4 at center (0.5, 0.5):
			// margin 0.125 gives top-left (22.5, -45) and bottom-right (-22.5, 45).
			double margin= 0.5/curZoom;
			if(curZoom==1){
				margin= 0.4;
			}
			left[0]= 90-(curCenterInRatio.y-margin)*180;
			if(left[0]>90){
				left[0]= 90;
			}
			left[1]= (curCenterInRatio.x-margin)*360-180;
			if(left[1]<-180){
				left[1]= -180;
			}
			right[0]= 90-(curCenterInRatio.y+margin)*180;
			if(right[0]<-90){
				right[0]= -90;
			}
			right[1]= (curCenterInRatio.x+margin)*360-180;
			if(right[1]>=180){
				right[1]=	179.9999;		
			}
			return true;
		}else{
			return false;
		}
	}
	public LatLngBounds getLatLngBounds(){
		double[] leftTolatLng= new double[2];
		double[] rightTolatLng= new double[2];
		fillBounds(leftTolatLng, rightTolatLng);
		LatLngBounds latLngBounds= new LatLngBounds(leftTolatLng[0], leftTolatLng[1], rightTolatLng[0], rightTolatLng[1]);
		return latLngBounds;
	}
	/**
	 * Takes the smaller of ratio1 and ratio2 as the zoom and the box center as the center;
	 * animateZoomAndCenter then clamps both.
	 */
	public void zoomToBounds(LatLngBounds bounds) {
		if(bounds!=null) {
			double ratio1= 360/bounds.getHeight();
			double ratio2= 180/bounds.getWidth();
			double ratio=0;
			if(ratio1<ratio2) {
				ratio= ratio1;
			}else {
				ratio= ratio2;
			}
			LatLng2 center= bounds.getCenter();
			double rh= -center.latitude/180+0.5;
			double rw= center.longitude/360+0.5;
			Logger.debug(TAG, "zoomAndTrans, ratio="+ratio+", rw="+rw+", rh="+rh+", ratio1="+ratio1+", ratio2="+ratio2);
			animateZoomAndCenter(ratio, rw, rh, 800);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.debug(TAG, "onTouchEvent, event="+ev);
		// Gestures go to the handler only when zooming is enabled and the touch lies in the view's
		// vertical band plus touchMargin; otherwise the frame's default handling applies.
		if(touchHandler!=null && zoomAble && isInsideVertically(ev)) {
			return touchHandler.onTouch(ev);
		}
		return super.onTouchEvent(ev);
	}
	private boolean isInsideVertically(MotionEvent ev) {
		// Raw Y is compared with the on-screen top, so both values are in screen coordinates.
		int evY= (int) ev.getRawY();
		int[] xy= new int[2];
		getLocationOnScreen(xy);
		return evY>=xy[1]-touchMargin && evY<=xy[1]+getHeight()+touchMargin;
	}
	@Override
	public boolean onScale(double scale) {
		if(!zoomAble){
			return false;
		}
		// Pinching in at zoom 1 plays a shrink-and-restore bounce and leaves curZoom at 1 without
		// notifying the listener. Pinching out at zoom 10 or above does nothing but still returns
		// true.
		if(curZoom<=1 && scale<1){
			curZoom= 1;
			animateZoomAndFootprint(curZoom, curZoom*scale);
		}else if(curZoom>=10 && scale>1){
		}else{
			// E.g. zoom 3 with scale 1.5 targets 4.5 around the same center; the result is clamped
			// to 1..10.
			animateZoomAndCenter(curZoom*scale, curCenterInRatio.x, curCenterInRatio.y, 300);
			if(rangeChangedListener!=null){
				double[] leftTolatLng= new double[2];
				double[] rightTolatLng= new double[2];
				fillBounds(leftTolatLng, rightTolatLng);
				rangeChangedListener.onRangeChanged(leftTolatLng, rightTolatLng);
			}
		}
		return true;
	}
	@Override
	public boolean onScroll(double distanceX, double distanceY) {
		// No panning at zoom 1; returning false leaves the event unconsumed.
		if(curZoom<=1){
			return false;
		}
		// Pixel movement becomes a center change of opposite sign; e.g. zoom 2, width 1000,
		// distanceX 100 gives dX -0.05.
		double dX= -distanceX/(curZoom*viewWidth);
		double dY= -distanceY/(curZoom*viewHeight);
		double newCenterX= curCenterInRatio.x+dX;
		double newCenterY= curCenterInRatio.y+dY;
		animateZoomAndCenter(curZoom, newCenterX, newCenterY, 200);
		if(rangeChangedListener!=null){
			double[] leftTolatLng= new double[2];
			double[] rightTolatLng= new double[2];
			fillBounds(leftTolatLng, rightTolatLng);
			rangeChangedListener.onRangeChanged(leftTolatLng, rightTolatLng);
		}
		return true;
	}
	@Override
	public boolean onDoubleTap(double x, double y) {
		int[] xy= new int[2];
		getLocationOnScreen(xy);
		// Makes y relative to the view's top; x is used as given.
		y=y-xy[1];
		// Tap position in zoomed-map pixels, divided next by the zoomed width. E.g. width 1000,
		// zoom 1, center 0.5, x 750: 500-(500-750) = 750, so ratioX 0.75.
		double ratioX= curCenterInRatio.x*curZoom*viewWidth-(viewWidth/2-x);
		ratioX= ratioX/(viewWidth*curZoom);
		double ratioY= curCenterInRatio.y*curZoom*viewHeight-(viewHeight/2-y);
		ratioY= ratioY/(viewHeight*curZoom);
		// Toggles between zoom 4 around the tap and zoom 1, where the clamp forces the center to
		// (0.5, 0.5).
		if(curZoom<=1){
			animateZoomAndCenter(4, ratioX, ratioY, 800);
		}else{
			animateZoomAndCenter(1, ratioX, ratioY, 800);
		}

		if(rangeChangedListener!=null){
			double[] leftTolatLng= new double[2];
			double[] rightTolatLng= new double[2];
			fillBounds(leftTolatLng, rightTolatLng);
			rangeChangedListener.onRangeChanged(leftTolatLng, rightTolatLng);
		}
		return true;
	}
	/**
	 * Clamps, starts the animation, and only then stores the target; startAnimation reads the old
	 * curZoom and center as its starting point, so this order matters.
	 */
	public void animateZoomAndCenter(double zoom, double centerX, double centerY, int duration){
		if(zoom>10){
			zoom=10;
		}
		if(zoom<1){
			zoom=1;
		}
		//limit out of bounds
		double margin= 0.5/zoom;
		// E.g. zoom 4 gives margin 0.125, holding the center within 0.125..0.875; at zoom 1 the
		// center is fixed at 0.5.
		if(centerX<margin){
			centerX= margin;
		}
		if(centerX>1-margin){
			centerX= 1-margin;
		}
		if(centerY<margin){
			centerY= margin;
		}
		if(centerY>1-margin){
			centerY= 1-margin;
		}
		animateCenter(zoom, centerX, centerY, duration);
		curZoom= zoom;
		curCenterInRatio.set(centerX, centerY);
	}
	/**
	 * Animates to zoom and, after a 300 ms delay, back to oldZoom around the current center;
	 * curZoom is not changed.
	 */
	private void animateZoomAndFootprint(double oldZoom, double zoom){
		startAnimation(oldZoom, zoom, curCenterInRatio.x, curCenterInRatio.y, 300, 0);
		startAnimation(zoom, oldZoom, curCenterInRatio.x, curCenterInRatio.y, 300, 300);
	}
	private void animateCenter(double zoom, double centerX, double centerY, int duration){
		startAnimation(curZoom, zoom, centerX, centerY, duration, 0);
	}
	/**
	 * The ValueAnimator serves as a clock: each frame takes elapsed play time over duration,
	 * capped at 1, and interpolates zoom and center linearly. The start center is copied here,
	 * before the caller overwrites curCenterInRatio.
	 */
	private void startAnimation(final double startZoom, final double endZoom, final double endX, final double endY, final int duration, int delay){
		ValueAnimator pa= ValueAnimator.ofInt(0,1);
		pa.setStartDelay(delay);
		pa.setDuration(duration);
		final Coordinate startCenter= new Coordinate(curCenterInRatio.x, curCenterInRatio.y);
		pa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {		
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				double currentTime= animation.getCurrentPlayTime();
				double percent= currentTime/duration;
				if(percent>1) percent=1;
				double deltaZoom= (endZoom-startZoom)*percent;
				double deltaX=(endX-startCenter.x)*percent;
				double deltaY= (endY-startCenter.y)*percent;
				double curZoom= startZoom+deltaZoom;
				double curX= startCenter.x+deltaX;
				double curY= startCenter.y+deltaY;
				mapLayout.setZoomAndCenter(curZoom, curX, curY);
				LayoutParams lp= (LayoutParams) footprintView.getLayoutParams();
				// Overlays are scaled to the zoomed size and shifted so (curX, curY) sits at the
				// view center; e.g. width 1000, zoom 2, curX 0.5 gives width 2000 and leftMargin
				// -500.
				lp.width= (int) (viewWidth*curZoom);
				lp.height= (int) (viewHeight*curZoom);
				lp.leftMargin= -(int)(curX*curZoom*viewWidth - viewWidth/2);
				lp.topMargin= -(int)(curY*curZoom*viewHeight- viewHeight/2);
				footprintView.setLayoutParams(lp);
				if(crossView.getVisibility()==View.VISIBLE){
					lp= (LayoutParams) crossView.getLayoutParams();
					lp.width= (int) (viewWidth*curZoom);
					lp.height= (int) (viewHeight*curZoom);
					lp.leftMargin= -(int)(curX*curZoom*viewWidth - viewWidth/2);
					lp.topMargin= -(int)(curZoom*curY*viewHeight- viewHeight/2);
					crossView.setLayoutParams(lp);
				}
			}
		});
		pa.start();
	}
	/**
	 * Clears map tiles and detaches all children; the fields still refer to them.
	 */
	public void reset(){
		resetMap();
		super.removeAllViews();
	}
}
