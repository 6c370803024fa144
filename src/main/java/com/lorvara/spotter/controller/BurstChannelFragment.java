/*
 * Shows one note channel as a two-column grid and plots each note's coordinates as footprints on a
 * map view. A single NoteSearchRequest of type 14 is posted under code 26 and reused for refresh
 * and paging, with only its page number changed. Page 1 responses replace channelPage, and later
 * pages are merged into it. Each response redraws the grid and adds map markers. Lifecycle methods
 * detach the adapter and reset the map, and onResume reattaches the adapter and refreshes the map.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.util.ArrayList;

public class BurstChannelFragment extends ScrollableFragment implements ItemEventListener {

    FootprintViewGroup footprintView;

    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;

    ClickableAdapter adapter;

    NoteSearchRequest channelRequest;
    /**
     * This holds all pages merged so far. It belongs to the fragment, so it outlives the view and
     * is replotted when onCreateView runs again.
     */
    NoteList channelPage;

    String TAG = "BurstChannelFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate so it survives view recreation and can be reattached.
        adapter = new ClickableAdapter(getActivity(), HolderType.RecommendAlbum);

        channelRequest = new NoteSearchRequest();
        channelRequest.setType(14);
        // The first fetch starts before any view exists, so the response handler checks
        // footprintView and refreshLayout for null.
        RequestHelper.postRequest(26, channelRequest, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // With no container the fragment has no view, and the later view lookups are skipped.
        if (container == null) return null;

        View view = inflater.inflate(R.layout.ctrl_recommendchannel, container, false);

        footprintView = (FootprintViewGroup)view.findViewById(R.id.footprint_map);
        footprintView.setCrossViewColorRes(R.color.main_color);

        refreshLayout = (PullRefreshLayout)view.findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {

                // Page 1 makes the response replace channelPage instead of merging into it.
                channelRequest.setPage(1);
                RequestHelper.postRequest(26, channelRequest, BurstChannelFragment.this);
            }

            @Override
            public void onLoadMore() {
                // More is loaded only when a page is known and it is not the last one. Otherwise
                // the spinner is stopped at once.
                if (channelPage != null && !channelPage.isLastPage()) {

                    channelRequest.setPage(channelPage.getNextPage());
                    RequestHelper.postRequest(26, channelRequest, BurstChannelFragment.this);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // The listener's own fields remember the last clicked view and spot. When a different item
        // is clicked, the previous view is hidden and the previous spot is marked not hidden. A
        // spot that reports hidden gets a cross at its latitude and longitude; otherwise the map
        // zoom is reset.
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {

            View view;
            SpotDetail spot;

            @Override
            public void onItemClicked(View clickedView, Object object, int extra) {

                if (object instanceof SpotDetail) {
                    if (view != null && view != clickedView) {
                        view.setVisibility(View.GONE);
                    }
                    if (spot != null && spot != object) {
                        spot.setHidden(false);
                    }
                    view = clickedView;
                    spot = (SpotDetail) object;
                    if(spot.isHidden()){
                        footprintView.showCrossAt(FormatUtil.parseDouble(spot.getStLat()), FormatUtil.parseDouble(spot.getStLng()));
                    }else {
                        footprintView.resetZoom();
                    }
                }
            }
        });

        // When the view is rebuilt after data has loaded, the map is cleared and replotted from
        // the merged notes.
        if (channelPage != null) {
            addMarkers(channelPage.getNotes());
        }

        return view;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();

        // This restores the adapter that onLowMemory may have detached.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        if (footprintView != null) {
            footprintView.refreshMap();
        }
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
        if (footprintView != null) {
            footprintView.resetMap();
        }
    }

    //地图上添加点
    void addMarkers(ArrayList<SpotDetail> spots) {
        // addMarkers clears the map before plotting. addMarkersBatch only adds, which suits
        // appended pages.
        if (spots == null) return;

        footprintView.clearFootprint();
        for (SpotDetail detail : spots) {
            footprintView.setFootprintColorAt(FormatUtil.parseDouble(detail.getStLat()), FormatUtil.parseDouble(detail.getStLng()), R.color.main_color);
        }
        footprintView.animateToCurrentCenter();
    }

    void addMarkersBatch(ArrayList<SpotDetail> spots) {
        if (spots == null) return;

        for (SpotDetail detail : spots) {
            footprintView.setFootprintColorAt(FormatUtil.parseDouble(detail.getStLat()), FormatUtil.parseDouble(detail.getStLng()), R.color.main_color);
        }
        footprintView.animateToCurrentCenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            // The map is reset only inside the recyclerView check, that is, only after a view was
            // created.
            footprintView.reset();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The adapter is freed only while hidden. onResume attaches it again.
        if (isVisible() == false && recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemEvent(int eventCode) {

    }

    @Override
    public void onItemEvent(int eventCode, Object object) {
        // The two-argument overload is handled as a failed request: the spinner stops, and a
        // network-error toast appears only while the fragment is visible.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (isVisible()) {
            HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
        }
    }

    @Override
    public void onItemEvent(int eventCode, Object response, Object request) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        switch (eventCode) {

            case 26: {
                NoteList result = (NoteList) response;
                if (result != null && !result.hasError()) {
                    // Example: a page-2 response with existing data is merged, and its notes are
                    // added to the map. A page-1 response, or any response when nothing is loaded
                    // yet, replaces channelPage and clears the map first.
                    if (channelPage != null && result.getPage() > 1) {
                        channelPage.merge(result);
                        addMarkersBatch(result.getNotes());
                    } else {
                        channelPage = result;
                        if (footprintView != null) {
                            footprintView.clearFootprint();
                            addMarkersBatch(result.getNotes());
                        }
                    }
                    adapter.setData(channelPage.getNotes());
                    adapter.notifyDataSetChanged();
                    // After loading a later page, the list is nudged 20 pixels so the newly added
                    // items come into view.
                    if (channelPage.getPage() > 1)
                        recyclerView.scrollBy(0, 20);

                    if (refreshLayout != null) {
                        // Pull-to-load-more stays enabled only while the merged data is not on its
                        // last page.
                        refreshLayout.setRefreshMoreEnable(channelPage.isLastPage() ? false : true);
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
