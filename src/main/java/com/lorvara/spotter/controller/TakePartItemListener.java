package com.lorvara.spotter.controller;

import android.content.Intent;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.datacenter.TakePart;

/** A tapped take-part opens its comments. */
class TakePartItemListener implements BaseViewHolder.ClickListener {
	private final ShowtakepartActivity activity;

	TakePartItemListener(ShowtakepartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view, Object item, int position) {
		if (!(item instanceof TakePart)) return;
		activity.app.setTakePart((TakePart) item);
		activity.startActivity(new Intent(activity, ShowTakepartCommentActivity.class));
	}
}
