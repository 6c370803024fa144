/*
 * Draws separators between RecyclerView items laid out in one direction. Each constructor first
 * checks the orientation and loads the theme's list divider drawable. The colour constructors also
 * build a fill paint, so both the drawable and a coloured rectangle are painted into the same
 * strip. getItemOffsets reserves a strip of dividerSize pixels after every child, and onDraw
 * paints into exactly that strip by walking the currently attached children.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.util.CoordTransform;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private Paint paint;

    private int orientation;
    /**
     * Strip thickness in pixels, 2 unless a colour constructor replaces it; the theme drawable is
     * stretched to this size rather than drawn at its own.
     */
    private int dividerSize = 2;

    /**
     * @param context
     * @param orientation listView items' orientation
     */
    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // The attribute is read from the context's theme, and the TypedArray is recycled as soon
        // as its one drawable has been taken, as the framework requires.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerColor) {
        // Uses a thickness of 1 dp, converted to pixels for the screen.
        this(context, orientation, CoordTransform.dpToPx(1, context), dividerColor);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        // Runs the two-argument constructor first, so the orientation check and the theme drawable
        // still apply before the size and paint are set.
        this(context, orientation);
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved below each item, or to its right in horizontal lists.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // 绘制列表divider
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
        }
    }

    /**
     * Each bar spans the list's padded width and starts just past the child's bottom margin,
     * matching the space getItemOffsets reserved: a child ending at y = 300 with an 8-px margin
     * and a 2-px size gets a bar from 308 to 310.
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int dividerTop = child.getBottom() + params.bottomMargin;
            final int dividerBottom = dividerTop + dividerSize;

            if (divider != null) {
                divider.setBounds(left, dividerTop, right, dividerBottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, dividerTop, right, dividerBottom, paint);
            }
        }
    }

    /**
     * Mirror of the horizontal case: each bar spans the padded height and begins just right of the
     * child's right margin.
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int dividerLeft = child.getRight() + params.rightMargin;
            final int dividerRight = dividerLeft + dividerSize;

            if (divider != null) {
                divider.setBounds(dividerLeft, top, dividerRight, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(dividerLeft, top, dividerRight, bottom, paint);
            }
        }
    }
}
