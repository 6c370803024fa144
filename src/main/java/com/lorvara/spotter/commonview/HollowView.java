/*
 * Paints a solid color over the whole view except a cut-out shape, by clipping the shape away with
 * Region.Op.DIFFERENCE before filling the view rectangle. Shape, color and radius come from XML
 * attributes, and the hole center defaults to the view center on the first draw.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.util.CoordTransform;

public class HollowView extends View{
	Paint paint;
	float hollowRadius;
	int[] hollowCenter;
	/**
	 * The oval's half-width is ovalScale times hollowRadius, so by default it is twice as wide as
	 * tall.
	 */
	float ovalScale= 2;
	int hollowType=0;//0: circle  1: rounded rect  2: oval
	/**
	 * With Gravity.BOTTOM, the center's y is measured up from the bottom edge.
	 */
	int centerGravity= Gravity.TOP;
	Path path;
	Rect clipRect;
	RectF rectF;
	
	public HollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A software layer, so the difference clip in onDraw applies to this view's drawing.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		paint= new Paint();
		paint.setAntiAlias(true);
		if(attrs!=null){
			TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.HollowView);
			// Styleable indices: 0 radius, 1 type, 2 color; the color is 0 when unset.
			hollowType= a.getInteger(1, 0);
			int hollowColor= a.getColor(2, 0);
			paint.setColor(hollowColor);
			hollowRadius= a.getDimension(0, CoordTransform.dpToPx(0, context));
			a.recycle();
		}
		path= new Path();
		clipRect = new Rect();
		rectF= new RectF();
	}
	
	public int[] getHollowCenter(){
		return hollowCenter;
	}
	
	public int getCenterGravity(){
		return centerGravity;
	}
	
	public float getHollowRadius(){
		return hollowRadius;
	}
	
	public int getHollowType(){
		return hollowType;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int curWidth= getWidth();
		int curHeight= getHeight();
		if(hollowCenter==null || hollowCenter.length!=2){
			// Set on the first draw and kept afterwards, even if the view's size changes.
			hollowCenter= new int[]{curWidth/2, curHeight/2};
		} 
		int centerY= hollowCenter[1];
		if(Gravity.BOTTOM==centerGravity){
			centerY= curHeight- hollowCenter[1];
		}
		clipRect.left= 0;
		clipRect.top= 0;
		clipRect.right= curWidth;
		clipRect.bottom= curHeight;
		canvas.clipRect(clipRect);
		path.reset();
		switch(hollowType){
		case 0:
			path.addCircle(hollowCenter[0], centerY, hollowRadius, Direction.CCW);
			break;
		case 1:
			rectF.set(clipRect);
			// The rounded rect spans the whole view, so only the corners outside the rounding get
			// painted.
			path.addRoundRect(rectF, hollowRadius, hollowRadius, Direction.CCW);
			break;
		case 2:
			rectF.left= hollowCenter[0]-(int)(ovalScale*hollowRadius);
			rectF.right= hollowCenter[0]+(int)(ovalScale*hollowRadius);
			rectF.top= centerY-hollowRadius;
			rectF.bottom= centerY+hollowRadius;
			path.addOval(rectF, Direction.CCW);
			break;
		default:
			break;
		}
		try{
			canvas.clipPath(path, Region.Op.DIFFERENCE);
		}catch(Exception exc){//clipping failed: draw the hollow shape translucently instead
			Paint p= new Paint(paint);
			p.setColor(0x20FFFFFF);
			canvas.drawPath(path, p);
		}
		canvas.drawRect(clipRect, paint);
	}
	
}
