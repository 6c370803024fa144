/*
 * Custom view that fills a triangle whose base is one full edge of its bounds and whose apex
 * points inward toward the opposite side. orientation picks the edge, ratio sets the apex depth as
 * a fraction of that edge's length, and the paint color fills it; all three can come from XML
 * attributes.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorvara.spotter.R;

/**
 * 填充三角形，朝向由orientation决定
 */
public class TriangleView extends View
{
    Paint paint;
    int orientation;// 方向,0表示下方,1右边，2表示上方，3表示左边
    /**
     * Apex depth as a fraction of the base edge; with 0.5 and a 100px-wide view in orientation 0
     * the apex sits 50px above the bottom.
     */
    float ratio = 0.5f;
    
    public TriangleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null)
        {
            TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
            // 属性下标: 0颜色, 1比例, 2方向
            orientation = params.getInteger(2, 0);
            // Without a color attribute the fill falls back to the transparent_70_black color
            // resource.
            int color = params.getColor(0,
                getResources().getColor(R.color.transparent_70_black));
            paint.setColor(color);
            ratio = params.getFloat(1, 0.5f);
            params.recycle();
        }
    }
    
    /**
     * The setters don't call invalidate, so a change shows on the next redraw.
     */
    public void setOrientation(int o)
    {
        orientation = o;
    }
    
    public int getOrientation()
    {
        return orientation;
    }
    
    public void setColor(int color)
    {
        paint.setColor(color);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // No moveTo is made, so the contour starts at (0,0); each case returns to its first
        // corner, so the edge from the origin is retraced and adds no area.
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        // Any orientation other than 0 to 3 leaves the path empty and draws nothing.
        switch (orientation)
        {
            case 0:
                path.lineTo(0, height);
                path.lineTo(width, height);
                path.lineTo(width / 2.0f, height - width * ratio);
                path.lineTo(0, height);
                break;
            case 1:
                path.lineTo(width, 0);
                path.lineTo(width, height);
                path.lineTo(width - height * ratio, height / 2.0f);
                path.lineTo(width, 0);
                break;
            case 2:
                path.lineTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width / 2.0f, width * ratio);
                path.lineTo(0, 0);
                break;
            case 3:
                path.lineTo(0, 0);
                path.lineTo(0, height);
                path.lineTo(height * ratio, height / 2.0f);
                path.lineTo(0, 0);
                break;
        }
        canvas.drawPath(path, paint);
    }
}
