/*
 * Lays children out left to right and wraps onto a new row when the running width reaches the
 * usable width, with optional caps on row count and total height. onMeasure works out each placed
 * child's rectangle and stores it in childBounds, keyed by the child view. It also sets the
 * measured height from the last placed child's bottom. onLayout only applies those stored
 * rectangles, so it relies on a measure pass having run first. Children cut off by a cap get no
 * entry and are laid out with zero size.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvara.util.Logger;

import java.util.Hashtable;

public class TiledLayout extends LinearLayout {
	
	private class ChildBounds {
		int left, top, right, bottom;
	}

	int curLeft, curRight, curTop, curBottom;
	Hashtable childBounds = new Hashtable();
	
	/**
	 * These 5 px defaults apply only with the one-argument constructor; the XML constructor
	 * replaces them with the view's own padding.
	 */
	int paddingLeft=5, paddingRight=5, paddingTop=5, paddingBottom=5;
	int childPaddingWidth = 0, childPaddingHeight = 0;
	
	/**
	 * A value of zero or less means no limit, here and for maxLines.
	 */
	int maxHeight = -1;
	int maxLines = -1;

	public TiledLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public TiledLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
	}
	
	public void setMaxHeight(int height) {
		maxHeight = height;
	}
	
	public void setMaxLines(int _maxLines) {
		maxLines = _maxLines;
	}
	
	public void setChildPaddingWidth(int w) {
		childPaddingWidth = w;
	}
	
	public void setChildPaddingHeight(int h) {
		childPaddingHeight = h;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = 0;
        int totalHeight = 0;
        int childCount = 0;
        int childHeight = 0;
        int childWidth = 0;
        int prevChildTop = 0;
        int lineStartIndex = 0;
        int currentLineNum = 1;
        int lineHeight = 0;
        //maxHeight < 0 => not limit height
        boolean isInLimitHeight = true;
        boolean isInLimitNumLine = true;
        
        curLeft = paddingLeft;
        curRight = 0;
        curTop = paddingTop;
        curBottom = 0;
        childBounds.clear();
        
        childCount = getChildCount();
        for (int iLoop = 0; iLoop < childCount; iLoop++)
        {
            final View child = getChildAt(iLoop);
            // A spec of 0 is UNSPECIFIED with size 0, so each child measures at its natural size
            // and its layout params are ignored.
            child.measure(0, 0);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            ChildBounds bounds = new ChildBounds();
            
            // Row width if this child stays on the current row, including the gap. It does not
            // count the left padding.
            int inlineTotalWidth = totalWidth + childWidth + childPaddingWidth;
            /*--------------------------------------
            Store the child position
            --------------------------------------*/
            curLeft = getChildLeft(iLoop - lineStartIndex, iLoop);
           
            // Wraps once the running width reaches the width minus the right padding. The new
            // line's top is the previous top plus the gap plus the previous line's tallest height.
            if (inlineTotalWidth >= width - paddingRight)
            {
            		// new line
                curTop = prevChildTop + childPaddingHeight + lineHeight;
                lineHeight = 0;
                curLeft = paddingLeft;
                curRight = curLeft + childWidth;
                currentLineNum++;
                lineStartIndex = iLoop;
                // Example: width 300, paddingRight 5, row width 250 and a 60 px child with no gap
                // give 310 ≥ 295, so the child starts a new row.
                totalWidth = childWidth;
            }
            else {
            	// next unit horizontal
            	curRight = curLeft + childWidth;
                totalWidth = inlineTotalWidth;
            }
            
            // Limits are checked after the child's row is decided. The first child that breaks a
            // limit stops the loop, and later children are not placed either.
            isInLimitNumLine = (maxLines <= 0) || (currentLineNum <= maxLines);
            isInLimitHeight = (maxHeight <= 0) ||  curTop + childHeight + this.paddingBottom <= maxHeight;
            if (!isInLimitNumLine || !isInLimitHeight)
            {
                break;
            }

            curBottom = curTop + childHeight;
            prevChildTop = curTop;
            // Tallest child so far in the current row; it sets the next row's top.
            lineHeight = Math.max(lineHeight, childHeight);
            
            bounds.left = curLeft;
            bounds.top = curTop;
            bounds.right = curRight;
            bounds.bottom = curBottom;
            childBounds.put(child, bounds);
        }
        // Height is the last placed child's bottom plus bottom padding. With no children it is
        // just paddingBottom, since curBottom starts at 0.
        totalHeight = curBottom + this.paddingBottom;
        setMeasuredDimension(width, totalHeight);
    }

	@Override	
	protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
		// A 1x1 px default that onMeasure never uses, because children are measured with
		// unspecified specs.
		return new LinearLayout.LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		for (int iLoop=0; iLoop<count; iLoop++) {
			View child = this.getChildAt(iLoop);
			ChildBounds bounds = (ChildBounds) childBounds.get(child);
			if (bounds != null) {
				child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
			} else {
				child.layout(0, 0, 0, 0);
				Logger.debug("TiledLayout", "onLayout, error");
			}
		}
	    
	}
	
	/**
	 * Recursively sums the widths and gaps of the earlier children in the row. Example: widths 40
	 * and 60, gap 8 and padding 5 put the third child at 5+40+8+60+8 = 121. Recursion depth equals
	 * the child's index within its row.
	 */
	public int getChildLeft(int childIndex, int absoluteChildIndex) {
		if (childIndex > 0) {
			return getChildLeft(childIndex-1, absoluteChildIndex - 1) + 
				getChildAt(absoluteChildIndex - 1).getMeasuredWidth() + childPaddingWidth; 
		}
		else {
			return paddingLeft;
		}
	}
	
}
