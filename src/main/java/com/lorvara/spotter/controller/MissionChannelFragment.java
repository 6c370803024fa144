/*
 * Shows a paged list of mission entries in a vertical RecyclerView with pull-to-refresh and
 * load-more. onCreate builds the adapter and a single MissionSheetRequest and posts the first
 * request with id 33. Refresh and load-more reuse that same request object, changing only its
 * page. Replies arrive through onItemEvent: the three-argument form carries a result and the
 * two-argument form signals a network failure. The first page replaces missionData, later pages
 * are appended to it, and the adapter is then handed the whole accumulated item list.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.ActivityInfoResult;
import com.lorvara.spotter.datacenter.MissionSheetRequest;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

public class MissionChannelFragment extends ScrollableFragment implements ItemEventListener {
	String TAG="MissionChannelFragment";
	ClickableAdapter adapter;
	MissionSheetRequest loader;
	ActivityInfoResult missionData;
	private RecyclerView recyclerView;
	private PullRefreshLayout refreshLayout;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ClickableAdapter(getActivity(), 281);
		loader = new MissionSheetRequest((LocoApplication) getActivity().getApplication());
		// The first load is posted before any view exists, so the reply can arrive while
		// refreshLayout is still null; the reply handlers check for that.
		RequestHelper.postRequest(33, loader, this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root=null;
		Logger.debug(TAG, "onCreateView");
		if (container==null) {
			return null;
		}
		else {
			root=inflater.inflate(R.layout.ctrl_missionchannel, container, false);
			refreshLayout = (PullRefreshLayout) root.findViewById(R.id.refreshLayout);
			recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setAdapter(adapter);

			refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh always restarts from page 1, which makes the reply handler
					// replace the held data instead of appending.
					loader.setPage(1);
					RequestHelper.postRequest(33, loader, MissionChannelFragment.this);
				}

				@Override
				public void onLoadMore() {
					// missionData stays null until the first successful reply, so load-more before
					// then, or after the last page, only stops the spinner.
					if (missionData!=null&&!missionData.isLast()) {
						loader.setPage(missionData.getNextPage());
						RequestHelper.postRequest(33, loader, MissionChannelFragment.this);
					}
					else
						refreshLayout.setRefreshing(false);
				}
			});
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reattaches the adapter when onDestroyView or onLowMemory detached it while the
		// recyclerView reference was kept.
		if (recyclerView!=null&&recyclerView.getAdapter()==null) {
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemEvent(int eventId) {
	}

	@Override
	public void onItemEvent(int eventId, Object target, Object request) {
		if (refreshLayout!=null) {
			refreshLayout.setRefreshing(false);
		}
		switch (eventId) {
			case 33:
				ActivityInfoResult result = (ActivityInfoResult) target;
				if (!result.hasError()) {
					// A page of 1 or less means a fresh list, for example after a refresh, so it
					// replaces the held data; a page 3 reply arriving after page 2 is appended
					// instead.
					if (missionData ==null||result.getPage()<=1) {
						missionData = result;
					}
					else {
						missionData.appendFrom(result);
					}
					adapter.setItems(missionData.getItems());
					adapter.notifyDataSetChanged();
					if (refreshLayout!=null) {
						// Load-more stays enabled only while the latest reply says more pages
						// exist.
						if (result.isLast())
							refreshLayout.setRefreshMoreEnable(false);
						else
							refreshLayout.setRefreshMoreEnable(true);
					}
				}
				break;
		}
	}

	@Override
	public void onItemEvent(int eventId, Object target) {
		if (refreshLayout!=null) {
			refreshLayout.setRefreshing(false);
		}
		// Failure toasts are shown only while the fragment is visible, so background failures just
		// stop the spinner.
		if (isVisible())
			HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (recyclerView!=null) {
			recyclerView.setAdapter(null);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Under memory pressure the adapter is detached only when the fragment is hidden; onResume
		// attaches it again.
		if (!isVisible()&&recyclerView!=null)
			recyclerView.setAdapter(null);
	}
	@Override
	public void scrollToTop() {
		if (recyclerView!=null) {
			recyclerView.scrollToPosition(0);
		}
	}
}
