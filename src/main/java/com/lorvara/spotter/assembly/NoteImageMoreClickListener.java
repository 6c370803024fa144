package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * The info button of a NoteImageHolder shows or hides the mask that bind hides.
 */
class NoteImageMoreClickListener implements View.OnClickListener {
	final NoteImageHolder holder;

	NoteImageMoreClickListener(NoteImageHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (holder.maskView != null) {
			holder.maskView.setVisibility(holder.maskView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
