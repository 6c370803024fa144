package com.lorvara.spotter.assembly;

import android.view.View;

public class FixedWidthCardHolder extends RecyclerHolder {
	
	/**
	 * Passes 335 to RecyclerHolder and adds nothing else.
	 */
	public FixedWidthCardHolder(View view) {
		super(view, 335);
	}

}
