package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * User row (avatar, name and badge) that the friend, contact and chat rows build on; UserHolder2
 * does the binding.
 */
public class BaseFriendViewHolder extends UserHolder2 {

	public BaseFriendViewHolder(View itemView) {
		super(itemView);
	}
}
