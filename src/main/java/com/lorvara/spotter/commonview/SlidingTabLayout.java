package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling row of tab titles kept in step with a ViewPager. Child index i of
 * tabStrip is always page i. tabViews holds each tab's title TextView in the same order, so
 * selection can be set by position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position}
		 *         is selected.
		 */
		int getIndicatorColor(int position);

		/**
		 * @return return the color of the divider drawn to the right of
		 *         {@code position}.
		 */
		int getDividerColor(int position);

		int getStrokeColor(int position);
	}

	private static final int TITLE_OFFSET_DIPS = 24;

	private int tabOffset;

	private final SlidingTabStrip tabStrip;

	/**
	 * ViewPager
	 */
	private ViewPager viewPager;

	/**
	 * ViewPager OnPageChangeListener
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * tab strip init
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Converts the 24dp lead-in to pixels. At density 2.0 the selected tab stops 48px from the
		// left edge.
		tabOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		// A HorizontalScrollView holds a single child, so every tab is added to tabStrip and never
		// to this view directly.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		tabViews = new ArrayList<TextView>();
	}

	/**
	 * tab strip init
	 * 
	 * @param context
	 */
	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	/**
	 * tab strip init
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private boolean scrollable = true;

	/**
	 * Turning this off disables the view and makes tab clicks and strip scrolling do nothing. The
	 * indicator still follows the pager through setPositionAndOffset.
	 */
	public void setScrollble(boolean isok) {
		if (isok) {
			super.setEnabled(true);
		} else {
			super.setEnabled(false);
		}
		scrollable = isok;
	}

	/**
	 * Sets whether or not the divider on the tab strip can be displayed.
	 * 
	 * @param shouldHaveSpliter
	 *            Indicates whether to draw the divider.
	 */
	public void setHasDivider(boolean shouldHaveSpliter) {
		tabStrip.setHasDivider(shouldHaveSpliter);
	}

	/**
	 * Sets whether or not the selected indicator on the tab strip can be
	 * displayed on bottom border area.
	 * 
	 * @param shouldIndicatorBottom
	 *            Indicates whether to draw the selected indicator on bottom
	 *            border area.
	 */
	public void setIndicatorBottom(boolean shouldIndicatorBottom) {
		tabStrip.setIndicatorBottom(shouldIndicatorBottom);
	}
	
	/**
	 * Sets whether or not the selected indicator on the tab strip can be
	 * displayed on middle area.
	 * 
	 * @param shouldIndicatorMiddle
	 *            Indicates whether to draw the selected indicator on middle
	 *            area.
	 */
	public void setIndicatorMiddle(boolean shouldIndicatorMiddle) {
		tabStrip.setIndicatorMiddle(shouldIndicatorMiddle);
	}

	/**
	 * Sets whether or not the selected indicator on the tab strip can be
	 * displayed on hollow style.
	 * 
	 * @param shouldIndicatorStroke
	 *            Indicates whether to draw the selected indicator on hollow
	 *            style.
	 */
	public void setHasIndicatorStroke(boolean shouldIndicatorStroke) {
		tabStrip.setHasIndicatorStroke(shouldIndicatorStroke);
	}
	
	/**
	 * Sets the thickness of the selected indicator on the tab strip.
	 * 
	 * @param indicatorThickness
	 *            set the thickness of the selected indicator on the tab strip.
	 */
	public void setIndicatorThickness(int indicatorThickness) {
		tabStrip.setIndicatorThickness(indicatorThickness);
	}
	
	/**
	 * Sets the round corner of the selected indicator on the tab strip.
	 * 
	 * @param white_round_corner
	 *            the radius of the round corner.
	 */
	public void setIndicatorRoundCorner(int white_round_corner) {
		tabStrip.setIndicatorRoundCorner(white_round_corner);
	}

	/**
	 * Set the {@link SlidingTabLayout.TabColorizer} to be used when coloring
	 * the indicator, the divider between tab, and the border at the bottom of
	 * the tab. The alternative to this is using the simple
	 * {@link #setSelectedIndicatorColors(int...)} and / or
	 * {@link #setDividerColors(int...)} methods for plain colors.
	 * 
	 * @param tabColorizer
	 *            - the new {@link SlidingTabLayout.TabColorizer} to use.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Set the selected indicator colors in the current tab.
	 * 
	 * @param colors
	 *            an array of colors, one per tab.<br />
	 *            Note: If need to stroke tab font color, also need to call
	 *            {@link #setSelectedIndicatorStrokeColors(int...)}.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Set the stroked selected indicator colors in the current tabs.
	 * 
	 * @param colors
	 *            an array of colors, one per tab.
	 */
	public void setSelectedIndicatorStrokeColors(int... colors) {
		tabStrip.setSelectedIndicatorStrokeColors(colors);
	}

	/**
	 * Set the divider colors in the current tab, one per tab.
	 * 
	 * @param colors
	 */
	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener}.
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	private int tabLayoutId;
	private int tabTextId;
	private List<TextView> tabViews;

	/**
	 * id is a layout inflated once per tab, and textId is the TextView inside it that receives the
	 * title. An id of 0 makes every tab come from createTabView.
	 */
	public void setTabIds(int id, int textId) {
		tabLayoutId = id;
		tabTextId = textId;
	}

	/**
	 * @param viewPager
	 *            - ViewPager associated with this SlidingTabLayout.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		tabViews.clear();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager. Other code that needs page events must
			// register through setOnPageChangeListener, which this listener forwards to.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	/**
	 * Create a default view to be used for tabs. This is called if a custom tab
	 * view is not set via {@link #setTabIds(int, int)}.
	 * 
	 * @param context
	 *            Context
	 * @return TextView
	 */
	protected TextView createTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// MATCH_PARENT width with weight 1 on every tab splits the strip's width evenly among the
		// tabs.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;  
		params.weight = 1;  
		textView.setLayoutParams(params);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Use the theme's selectableItemBackground so that the tab has a
			// pressed state
			TypedValue outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			textView.setBackgroundResource(outValue.resourceId);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// If we're running on ICS or newer, enable all-caps
			textView.setAllCaps(true);
		}

		// 16dp on all sides. At density 3.0 this is 48px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/**
	 * Builds one tab per adapter page in adapter order. Clicks and scroll lookups map strip child
	 * index to page number, so this order must match. Only the first title starts selected,
	 * whatever the pager's current item is.
	 */
	private void populateTabStrip() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (tabLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(tabTextId);
			}

			if (tabView == null) {
				tabView = createTabView(getContext());
			}

			// When a custom layout has no view with textId, the root is used as the title if it is
			// itself a TextView.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			if (i == 0) {
				tabTitleView.setSelected(true);
			}

			tabView.setOnClickListener(tabClickListener);

			// The title view, not the tab root, is kept, because onPageSelected sets selection
			// state on titles.
			tabViews.add(tabTitleView);

			tabStrip.addView(tabView);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching drops the pager and all tab views. setViewPager has to be called again before
		// tabs show after reattaching.
		viewPager = null;
		tabStrip.removeAllViews();
		tabViews.clear();
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		if (scrollable) {
			final int tabStripChildCount = tabStrip.getChildCount();
			// Out-of-range indices are ignored, e.g. while the strip is empty after detach.
			if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
				return;
			}

			View selectedChild = tabStrip.getChildAt(tabIndex);
			if (selectedChild != null) {
				// positionOffset here is in pixels, not the 0–1 fraction the pager reports.
				int targetScrollX = selectedChild.getLeft() + positionOffset;
				// Tab 0 with no offset scrolls to exactly its left edge. Otherwise the target is
				// pulled back by tabOffset so part of the previous tab stays visible. For example,
				// a tab left of 300px with tabOffset 48 gives scrollTo(252).
				if (tabIndex > 0 || positionOffset > 0) {
					// If we're not at the first child and are mid-scroll, make
					// sure we obey the offset
					targetScrollX -= tabOffset;
				}
				scrollTo(targetScrollX, 0);
			}
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}

			tabStrip.setPositionAndOffset(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Fraction of the way to the next page times the current tab's width. For example, 0.5
			// of a 200px tab adds 100px of scroll.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		public void onPageSelected(int position) {
			// While the pager is dragging or settling, onPageScrolled already moves the indicator
			// and the strip. Here they jump only when the pager is idle, e.g. after setCurrentItem
			// without animation.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setPositionAndOffset(position, 0f);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}

			// Selection goes by list index, so it relies on tabViews holding one entry per page in
			// page order.
			for (int i = 0; i < tabViews.size(); i++) {
				if (i == position) {
					tabViews.get(i).setSelected(true);
				} else {
					tabViews.get(i).setSelected(false);
				}
			}
		}

	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (scrollable) {
				// The clicked tab's index is found by identity among strip children, and that
				// index is the page number.
				for (int i = 0; i < tabStrip.getChildCount(); i++) {
					if (v == tabStrip.getChildAt(i)) {
						viewPager.setCurrentItem(i);
						return;
					}
				}
			}
		}
	}

}
