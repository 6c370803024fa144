/*
 * The header of a party list: a horizontal row of category tags and two sort tabs, each opening a
 * popup menu. Every choice is broadcast through HandlerRegistry under 4236 with the chosen item,
 * using 1 for the order menu, 2 for the time menu and 3 for a tag. showMenu keeps at most one
 * popup open and flips the active tab's arrow up, and the shared dismiss listener turns it back
 * down.
 */
package com.lorvara.spotter.club;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;

public class PartyTagsHolder  extends BaseViewHolder {
	RecyclerView tagsView;
	ClickableAdapter tagsAdapter;

    View sortBar;
	ImageTextView sortOrderView;
	ImageTextView sortTimeView;
    ActivityFilterView timeMenu;
    SortMenuDialog orderMenu;

    /**
     * The most recently opened popup and its tab. showMenu uses them to close the previous popup
     * and reset its arrow.
     */
    PopupHelper activeMenu;
    ImageTextView activeTab;
    PopupWindow.OnDismissListener dismissListener;
	ArrayList<TagItem> tags;

	public PartyTagsHolder (View view) {
		super(view);
	}

	@Override
	public void initViews(View view) {
		tagsView = (RecyclerView) view.findViewById(R.id.tagsview);
		// A GridLayoutManager with one span set to horizontal lays the tags out in a single row
		// that scrolls sideways.
		GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1);
		layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
		tagsView.setLayoutManager(layoutManager);

		tagsAdapter = new ClickableAdapter(view.getContext(), 23);
		tagsView.setAdapter(tagsAdapter);

		tagsAdapter.setItemClickListener(new ClickListener() {
			@Override
			public void onItemClicked(View view, Object data, int position) {
				// only the clicked tag stays selected
				if (tags != null) {
					for (TagItem t : tags)
						if (t != data)
							t.setSelected(false);
				}
				// Every row is refreshed so the cleared selections are drawn before the choice is
				// broadcast.
				tagsAdapter.notifyDataSetChanged();
				HandlerRegistry.broadcastWithArgsAndObject(4236, 3, 0, data);
			}
		});

        sortBar = view.findViewById(R.id.layout_tab);
		sortOrderView = (ImageTextView)view.findViewById(R.id.itv_sortorder);
		sortTimeView = (ImageTextView)view.findViewById(R.id.itv_sorttime);
		orderMenu = new SortMenuDialog(view.getContext());
		orderMenu.setCallback(new PopupHelper.ResultCallback() {
			@Override
			public void onResult(View view, Object data) {
				// Picking tag id "1" while the tab shows a different name checks location services
				// and broadcasts 4109 when they are off. Choosing the entry that is already shown
				// skips the check. This comparison works because the tab text is only updated
				// after the broadcast.
				if ("1".equals(((TagItem)data).getTagId()) && !sortOrderView.getText().equals(((TagItem) data).getTagName())) {
					if (!DeviceUtils.isLocationEnabled(view.getContext()))
						HandlerRegistry.broadcastEmpty(4109);
				}
				HandlerRegistry.broadcastWithArgsAndObject(4236, 1, 0, data);
				sortOrderView.setText(((TagItem)data).getTagName());
			}
		});

		timeMenu = new ActivityFilterView(view.getContext());
		timeMenu.setCallback(new PopupHelper.ResultCallback() {
			@Override
			public void onResult(View view, Object data) {
				HandlerRegistry.broadcastWithArgsAndObject(4236, 2, 0, data);
				sortTimeView.setText(((TagItem)data).getTagName());
			}
		});

		sortOrderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu(sortOrderView, orderMenu);
			}
		});
		sortTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu(sortTimeView, timeMenu);
			}
		});

		dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTabArrow(activeTab, false);
			}
		};
	}

	void showMenu(ImageTextView button, PopupHelper menu) {
		// The old tab's arrow is reset and its popup dismissed before activeTab changes. The
		// dismiss listener fires on the old popup, so it must still find the old tab in activeTab.
		setTabArrow(activeTab, false);
		if (activeMenu != null && activeMenu.isShowing())
			activeMenu.dismiss();
		activeTab = button;
		setTabArrow(activeTab, true);
		activeMenu = menu;
		// The shared listener is attached on every show, so whichever menu is active resets its
		// own tab when it closes.
		activeMenu.setOnDismissListener(dismissListener);
		// The popup drops 10dp right of and 1dp below the tapped tab.
		activeMenu.showAsDropDown(activeTab, CoordTransform.dpToPx(10, sortBar.getContext()), CoordTransform.dpToPx(1, sortBar.getContext()));
	}

	void setTabArrow(ImageTextView tab, boolean rev) {
		// Before any menu has opened, activeTab is null, and this return makes the first showMenu
		// call harmless.
		if (tab == null)
			return;

		// rev true shows arrow_up while a menu is open, and false restores arrow_down.
		int id = rev ? R.drawable.arrow_up : R.drawable.arrow_down;
		tab.setImageResource(id);
	}

	@Override
	public void bind (Object data, int position) {
		this.tags = (ArrayList<TagItem>) data;
		// A null or empty list only hides the row, and the adapter keeps its previous items.
		if (this.tags != null && this.tags.size() > 0) {
			tagsAdapter.setItems(this.tags);
			tagsAdapter.notifyDataSetChanged();
			tagsView.setVisibility(View.VISIBLE);
		}
		else
			tagsView.setVisibility(View.GONE);
	}

    /**
     * Lets the owner set the tab labels directly, for example to restore a saved sort choice.
     */
    public void setSortOrderText(String text) {
        sortOrderView.setText(text);
    }

    public void setSortTimeText(String text) {
        sortTimeView.setText(text);
    }
}
