package com.lorvara.spotter.assembly;

import android.view.View;

public class FixedWidthCardHolder extends RecyclerHolder {
	
	/**
	 * Passes HolderType.UserCard to RecyclerHolder and adds nothing else.
	 */
	public FixedWidthCardHolder(View view) {
		super(view, HolderType.UserCard);
	}

}
