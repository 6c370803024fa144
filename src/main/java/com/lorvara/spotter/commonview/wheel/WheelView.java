package com.lorvara.spotter.commonview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of its adapter's rows. Dragging scrolls it row by row; the row in the middle
 * is the current item, and each change of it is told to the change listeners.
 */
public class WheelView extends View {
	static final int VISIBLE_ITEMS = 5;

	WheelAdapterBase adapter;
	int currentItem;
	boolean cyclic;
	final List<WheelChangeListener> changeListeners = new ArrayList<WheelChangeListener>();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int itemHeight;
	float offset;
	float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
	}

	public void setViewAdapter(WheelAdapterBase adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapterBase getViewAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangeListener(WheelChangeListener listener) {
		changeListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	int itemCount() {
		return adapter == null ? 0 : adapter.getItemCount();
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped on the others.
	 */
	public void setCurrentItem(int index) {
		int count = itemCount();
		if (count == 0) return;
		if (cyclic) index = ((index % count) + count) % count;
		else index = Math.max(0, Math.min(count - 1, index));
		int old = currentItem;
		currentItem = index;
		invalidate();
		if (old != index) {
			for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(changeListeners)) {
				listener.onWheelChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemCount() == 0) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// dragging down brings the rows above into the middle
				while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
					offset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (offset < -itemHeight / 2f && (cyclic || currentItem < itemCount() - 1)) {
					offset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemCount();
		if (count == 0) return;
		WheelConfig config = adapter.getConfig() != null ? adapter.getConfig() : new WheelConfig();
		float center = getHeight() / 2f;
		paint.setColor(config.primaryColor);
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) index = ((index % count) + count) % count;
			else if (index < 0 || index >= count) continue;
			CharSequence text = adapter.getItemText(index);
			if (text == null) continue;
			paint.setColor(i == 0 ? config.titleColor : config.secondaryColor);
			float y = center + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
		}
	}
}
