package com.lorvara.spotter.commonview.wheel;

import android.content.Context;

/**
 * The rows of a WheelView: their count and the text of each.
 */
public abstract class WheelAdapterBase {
	protected Context context;
	protected WheelConfig config;

	public WheelAdapterBase(Context context) {
		this.context = context;
	}

	public abstract CharSequence getItemText(int index);

	public abstract int getItemCount();

	public void setConfig(WheelConfig config) {
		this.config = config;
	}

	public WheelConfig getConfig() {
		return config;
	}
}
