/*
 * Weather card variant whose tips name the other party: youLabel is replaced after the parent's
 * initViews sets it.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class ChatItemHolder_Weather_Right extends ChatItemHolder_Weather {

	public ChatItemHolder_Weather_Right(View v) {
		super(v);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		youLabel = textView.getContext().getString(R.string.him);
	}
}
