package com.lorvara.spotter.controller;

import android.support.v7.widget.RecyclerView;

import com.lorvara.spotter.NetworkManager;
import com.lorvara.spotter.datacenter.TakePartList;

/** Loads ShowtakepartActivity's next page when the list is scrolled to its end. */
class TakePartScrollListener extends RecyclerView.OnScrollListener {
	private final ShowtakepartActivity activity;
	private final RecyclerView recyclerView;
	private int requested, page = 1;
	private TakePartList pagedList;

	TakePartScrollListener(ShowtakepartActivity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
	}

	@Override
	public void onScrolled(RecyclerView rv, int dx, int dy) {
		int shown = activity.takePartInfo == null ? 0 : activity.takePartInfo.getTakeParts().size();
		// A reload replaces the list with a new first page: paging starts again from it.
		if (activity.takePartInfo != pagedList) {
			pagedList = activity.takePartInfo;
			requested = 0;
			page = 1;
		}
		// one request for each count of shown items, until all take-parts are shown
		if (dy <= 0 || recyclerView.canScrollVertically(1) || shown == 0 || shown == requested
				|| shown >= activity.takePartInfo.getSheetCount()) return;
		requested = shown;
		activity.requestParams.setPage(++page);
		NetworkManager.request(23, activity.requestParams, activity);
	}
}
