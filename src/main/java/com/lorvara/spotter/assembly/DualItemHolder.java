/*
 * Shows up to two SpotDetail entries side by side, each through its own StickItemHolder. Bind
 * spreads a list over those holders in order, and recycle is passed on to each of them.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.SpotDetail;

import java.util.ArrayList;
import java.util.List;

public class DualItemHolder extends ImageBaseHolder {
	
	List<StickItemHolder> itemHolders;

	public DualItemHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View rootView) {
		// A holder is only created for child views found in the layout, so the list may hold zero,
		// one or two entries.
		itemHolders = new ArrayList<>();
		View item1 = rootView.findViewById(R.id.item_1);
		if (item1 != null) {
			StickItemHolder itemHolder = new StickItemHolder(item1);
			itemHolders.add(itemHolder);
		}
		View item2 = rootView.findViewById(R.id.item_2);
		if (item2 != null) {
			StickItemHolder itemHolder = new StickItemHolder(item2);
			itemHolders.add(itemHolder);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void bind(Object data, int pos) {
		if (data instanceof ArrayList<?>) {
			ArrayList<SpotDetail> array = (ArrayList<SpotDetail>) data;
			if (array != null) {
				// For a one-element list, slot 0 gets the item and slot 1 gets null, which
				// StickItemHolder turns into an invisible slot. The index passed is the slot
				// index, not the adapter position.
				for (int i = 0; i < itemHolders.size(); i ++) {
					if (i < array.size()) {
						// The click listener is handed only to slots that receive data.
						itemHolders.get(i).setClickListener(clickListener);
						itemHolders.get(i).bind(array.get(i), i);
					} else {
						itemHolders.get(i).bind(null, i);
					}
				}
			}
		}
	}
	
	@Override
	public boolean canRecycle() {
		return true;
	}
	
	@Override
	public void recycle() {
		for (int i = 0; i < itemHolders.size(); i ++) {
			itemHolders.get(i).recycle();
		}
	}

}
