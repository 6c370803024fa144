package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.callback.Checkable;

/**
 * City row: the label and tap of ItemEnterHolder, drawn selected while the item is checked.
 */
public class CitySelectableHolder extends ItemEnterHolder {

	public CitySelectableHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(Object data, int position) {
		super.bind(data, position);
		itemView.setSelected(data instanceof Checkable && ((Checkable) data).isChecked());
	}
}
