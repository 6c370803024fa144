/*
 * Extends the sticky-header sheet to show one activity response followed by its notes grouped into
 * SpotSorter sections, paged through an ActivityDetailRequest supplied by the caller. setMission
 * seeds the list from an already loaded response. Refresh and sort changes ask again with state id
 * "0", and load-more asks with the response's next page, all under request id 34. Each reply is
 * appended when a mission is held and the request's state id parses to non-zero; otherwise it
 * replaces the list. moreItems is passed to groupNotes as an output list, and its contents are put
 * in front of the next page's notes.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.ActivityDetailRequest;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.ActivityListResponse;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotSorter;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;

import java.util.ArrayList;

public class MissionStickSheetFragment extends StickSheetFragment {
	ActivityDetailRequest sheetLoader;
	ActivityListResponse mission;
	String filterKeyword;
	String sortOrder;
	ActivityInfo sheetInfo;
	public void setMission(ActivityListResponse notes) {
		Logger.debug(TAG, "setMission");
		mission = notes;
		if (mission!=null) {
			sheetInfo = mission.getActivityInfo();
			sheetInfo.setTypeCode(282);
			// The response object itself is the first row, and the grouped sections follow it.
			items.add(mission);
			moreItems = new ArrayList<>();
			ArrayList<SpotSorter> sorters = NoteList.groupNotes(mission.getFlags(), mission.getNotes(), mission.isLast(), moreItems);
			items.addAll(sorters);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			// refreshLayout is null if setMission runs before onCreateView; load-more is then left
			// at its default.
			if (refreshLayout!=null)
				refreshLayout.setRefreshMoreEnable(!mission.isLast());
		}
	}
	public void setSheetLoader(ActivityDetailRequest sheetLoader) {
		this.sheetLoader = sheetLoader;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		if (refreshLayout!=null) {
			refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
				@Override
				public void onRefresh() {
					if (sheetLoader!=null) {
						// State id "0" marks a first-page load; the reply handler parses this same
						// field to choose replace over append.
						sheetLoader.setStateId("0");
						RequestHelper.getRequest(34, sheetLoader, MissionStickSheetFragment.this);
					}
					else
						refreshLayout.setRefreshing(false);
				}

				@Override
				public void onLoadMore() {
					if (sheetLoader!=null&&mission!=null&&!mission.isLast()) {
						// The next page number is stored as the state id, so any value other than
						// "0" makes the reply append.
						sheetLoader.setStateId(mission.getNextPage()+"");
						RequestHelper.postRequest(34, sheetLoader, MissionStickSheetFragment.this);
					}
					else
						refreshLayout.setRefreshing(false);
				}
			});
		}
		return root;
	}
	public void setFilter(String filterKeyword) {
		this.filterKeyword = filterKeyword;
		if (sheetLoader!=null) {
			sheetLoader.setActivityId(filterKeyword);
		}
	}
	public void setSortOrder(String sortOrder) {
		if (this.sortOrder!=sortOrder) {
			// A new sort order reloads from the first page, with the order passed as the location
			// id.
			this.sortOrder = sortOrder;
			if (sheetLoader!=null) {
				sheetLoader.setStateId("0");
				sheetLoader.setLocationId(sortOrder);
				RequestHelper.getRequest(34, sheetLoader, this);
			}
		}
	}
	@Override
	public void onItemEvent(int eventId, Object target, Object request) {
		if (refreshLayout!=null) {
			refreshLayout.setRefreshing(false);
		}
		switch (eventId) {
			case 34:
				ActivityListResponse list = (ActivityListResponse) target;
				if (!list.hasError()) {
					// Appending needs both a held mission and a non-zero state id; a refresh reply
					// (state "0") always takes the replace branch below.
					if (mission!=null&& FormatUtil.parseInt(sheetLoader.getStateId())!=0) {
						mission.appendFrom(list);
						ArrayList<SpotDetail> notes = list.getNotes();
						if (notes!=null&&notes.size()>0) {
							// Notes held in moreItems from the previous batch go before the new
							// notes so they are grouped together. moreItems is then replaced with
							// a fresh list to collect this batch's output.
							notes.addAll(0, moreItems);
							moreItems = new ArrayList<>();
							ArrayList<SpotSorter> sorters = NoteList.groupNotes(mission.getFlags(), notes, mission.isLast(), moreItems);
							items.addAll(sorters);
							if (refreshLayout!=null) {
								if (mission.isLast()) {
									refreshLayout.setRefreshMoreEnable(false);
								}
								else
									refreshLayout.setRefreshMoreEnable(true);
							}
						}
						else {
							// An empty page ends paging: the held notes are grouped as final with
							// no output list, then cleared, and load-more is switched off.
							ArrayList<SpotSorter> sorters = NoteList.groupNotes(mission.getFlags(), moreItems, true, null);
							items.addAll(sorters);
							if (moreItems!=null)
								moreItems.clear();
							if (refreshLayout!=null) {
								refreshLayout.setRefreshMoreEnable(false);
							}
						}
					}
					else {
						mission = list;
						// Replacing clears every row, including the old header, before adding the
						// new response as the first row.
						items.clear();
						items.add(mission);
						moreItems = new ArrayList<>();
						ArrayList<SpotSorter> sorters = NoteList.groupNotes(mission.getFlags(), mission.getNotes(), mission.isLast(), moreItems);
						items.addAll(sorters);
						if (refreshLayout!=null) {
							if (mission.isLast())
								refreshLayout.setRefreshMoreEnable(false);
							else
								refreshLayout.setRefreshMoreEnable(true);
						}
					}
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					// Only appended pages, with a state id above 0, nudge the list by 20 pixels; a
					// fresh load keeps its position.
					if (FormatUtil.parseInt(sheetLoader.getStateId())>0) {
						recyclerView.scrollBy(0, 20);
					}
				}
				break;
		}
	}
}
