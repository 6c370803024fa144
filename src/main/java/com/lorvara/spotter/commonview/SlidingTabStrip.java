/*
 * A horizontal LinearLayout of tab title views that paints its own decorations in onDraw: a
 * rounded indicator for the selected tab, an optional outline around it, a strip along the bottom
 * edge and optional vertical dividers between tabs. setPositionAndOffset stores the selected index
 * and a fraction toward the next tab, then redraws. The indicator's span and color are
 * interpolated between those two tabs. Colors come from a custom TabColorizer when one is set,
 * otherwise from the built-in SimpleTabColorizer. Any of the per-kind color setters drops the
 * custom colorizer. The constructor turns dp sizes into pixels using display density and takes its
 * base color from the theme foreground.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingTabStrip extends LinearLayout {
    /**
     * Zero dp, so by default the bottom border rectangle has no height and paints nothing.
     */
    private static final float DEFAULT_BOTTOM_BORDER_THICKNESS = 0;// dps
    private static final float DEFAULT_INDICATOR_THICKNESS = 2;// dps

    /**
     * Corner radius in pixels, passed straight to drawRoundRect without density scaling.
     */
    private int indicatorRoundCorner = 2;
    boolean hasDivider = true;
    boolean indicatorBottom = true;
    boolean indicatorMiddle = false;

    boolean hasIndicatorStroke = false;

    Paint strokePaint;
    private static final int SELECTED_INDICATOR_COLOR = 0xFFFFFFFF;
    /**
     * Alpha is 0, so the outline is invisible until stroke colors are replaced.
     */
    private static final int SELECTED_STROKE_COLOR = 0x00FFFFFF;

    private static final int DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    /**
     * Fraction of the strip height used by each divider; onDraw clamps it to 0..1.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int bottomBorderColor;

    private final SimpleTabColorizer defaultTabColorizer;

    private int indicatorThickness;

    private final Paint indicatorPaint;

    private final float dividerHeightRatio;
    private final Paint dividerPaint;

    /**
     * Index of the selected child; onDraw reads it with getChildAt, so it must be a valid child
     * index whenever the strip has children.
     */
    private int position;
    /**
     * Fraction of the way from position toward position + 1, used for interpolation; only values
     * above 0 trigger it.
     */
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default. Without this call none of the decorations would be
        // painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // The resolved attribute data is treated as an ARGB color; only its RGB parts are kept
        // below.
        final int themeForegroundColor = outValue.data;

        // Theme foreground RGB with its alpha replaced by 0x26.
        bottomBorderColor = withAlpha(themeForegroundColor,
                (byte) DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(SELECTED_INDICATOR_COLOR);
        defaultTabColorizer.setStrokeColors(SELECTED_STROKE_COLOR);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor,
                DEFAULT_DIVIDER_COLOR_ALPHA));

        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // Example: 2 dp at density 2.0 gives 4 px; the cast truncates any fraction.
        indicatorThickness = (int) (DEFAULT_INDICATOR_THICKNESS * density);
        indicatorPaint = new Paint();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // A 1 dp outline, for example 3 px at density 3.0.
        int mStrokeWidth = (int) (1 * density);
        strokePaint.setStrokeWidth(mStrokeWidth);

        dividerHeightRatio = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));

    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * The varargs colors are cycled by tab index by SimpleTabColorizer.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setSelectedIndicatorStrokeColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setStrokeColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * Unlike the color setters, this and the following setters do not invalidate, so changes
     * appear on the next redraw.
     */
    void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    /**
     * Bottom and middle placement exclude each other. Passing false leaves the other flag as it
     * was, so with both false the indicator is drawn at the top.
     */
    void setIndicatorBottom(boolean bottom) {
        indicatorBottom = bottom;
        if (bottom)
            indicatorMiddle = false;
    }

    void setIndicatorMiddle(boolean middle) {
        indicatorMiddle = middle;
        if (middle)
            indicatorBottom = false;
    }

    void setHasIndicatorStroke(boolean hasIndicatorStroke) {
        this.hasIndicatorStroke = hasIndicatorStroke;
    }

    void setIndicatorThickness(int indicatorThickness) {
        this.indicatorThickness = indicatorThickness;
    }

    void setIndicatorRoundCorner(int indicatorRoundCorner) {
        this.indicatorRoundCorner = indicatorRoundCorner;
    }

    void setPositionAndOffset(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer
                : defaultTabColorizer;

        // Colored indicator for the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(position);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(position);

            // Interpolation applies only while moving toward an existing next tab; on the last tab
            // the indicator stays put.
            if (positionOffset > 0f && position < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(position + 1);
                if (color != nextColor) {
                    // blendColors gives the next color weight positionOffset, so at 0.25 the
                    // result is 25% next, 75% current.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(position + 1);
                // Example: left 0, next left 100, offset 0.25 gives (int)(25 + 0) = 25. The right
                // edge is interpolated the same way.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset)
                        * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset)
                        * right);
            }

            indicatorPaint.setColor(color);

            int top, bottom;
            if (indicatorBottom) {
                top = height - indicatorThickness;
                bottom = height;
            } else if (indicatorMiddle) {
                // Example: height 48, thickness 4 gives top 22 and bottom 26.
                top = (height - indicatorThickness) / 2;
                bottom = top + indicatorThickness;
            } else {
                top = 0;
                bottom = indicatorThickness;
            }

            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rect, indicatorRoundCorner, indicatorRoundCorner, indicatorPaint);
            // The outline is drawn over the filled indicator using the same rectangle and radius.
            if (hasIndicatorStroke) {
                strokePaint.setColor(tabColorizer.getStrokeColor(position));
                canvas.drawRoundRect(rect, indicatorRoundCorner, indicatorRoundCorner, strokePaint);
            }

        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        if (hasDivider) {
            // Vertical separators between the titles, centered vertically
            int separatorHeight = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
            // Example: height 48 and ratio 0.5 give a 24 px divider starting at 12.
            int separatorTop = (height - separatorHeight) / 2;
            // Draws childCount - 1 dividers, each at the right edge of a child, so none appears
            // after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop
                        + separatorHeight, dividerPaint);
            }
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha}
     * value.
     */
    private static int withAlpha(int color, byte alpha) {
        // Keeps the RGB channels of color and replaces its alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will
     *              give an even blend, 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is mixed linearly and alpha is dropped, so the result is opaque. Example:
        // red 255 and 0 at ratio 0.25 give (int)63.75 = 63.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] strokeColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by index. With three colors, position 4 uses index 1. Each array needs
            // at least one color before it is read.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getStrokeColor(int position) {
            return strokeColors[position % strokeColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        public void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        public void setStrokeColors(int... colors) {
            strokeColors = colors;
        }

        public void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
