/*
 * Shows a zoomable footprint map above a two-column grid of spots, and keeps both in step with
 * either the visible map region or the places found by a keyword search. Map range changes,
 * pull-to-refresh, retry taps and searches post SpotSheetRequests under pool id 25. Their replies
 * come back through onItemEvent, which stores the list in result, feeds the adapter and recolors
 * the map. The fields query, result and bounds are shared by these paths: a search clears result
 * and bounds, and a search reply points query at the searched area. A device-location marker,
 * fetched separately, may be inserted at the head of the list when it lies inside bounds. The
 * search bar and try button hide themselves through one shared delayed runnable.
 */
package com.lorvara.spotter.controller;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.photoselector.anim.AnimationBuilder;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AddressParser;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.PlaceInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotList2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.SpotSheetRequest;
import com.lorvara.spotter.listener.EndlessScrollListener;
import com.lorvara.spotter.listener.VisibleRangeListener;
import com.lorvara.util.Coordinate;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.GeoHash;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorldChannelFragment extends ScrollableFragment implements ItemEventListener {

    String TAG = "WorldChannelFragment";

    FootprintViewGroup mapView;
    LocoApplication app;
    Handler handler;
    Runnable hideViewsRunnable;
    private RecyclerView recyclerView;
    ClickableAdapter listAdapter;
    private PullRefreshLayout refreshLayout;

    View searchLayout;
    EditText searchEdit;
    View searchButton;
    View maskLayout;
    View tryLayout;
    ImageView helpImage;
    /**
     * Milliseconds the search bar and try button stay up after the latest showSearchBar or
     * showTryButton call, before hideViewsRunnable runs.
     */
    final int hideDelayMs = 3000;
    GestureHandler.TouchListener touchListener;

    /**
     * The request that refresh and the try button repost; it is replaced on each range change and
     * pointed at the searched area after a search reply.
     */
    SpotSheetRequest query;
    /**
     * Last list given to the adapter; it is null while a new range or search is pending, and is
     * redrawn on the map when the view is recreated.
     */
    SpotList2 result;
    /**
     * Map bounds of the last range query; it is null after a search, which keeps the here marker
     * out of search results.
     */
    LatLngBounds bounds;
    /**
     * Marker for the device location, rebuilt by each addHereMarker call and read by both reply
     * handlers.
     */
    SpotItem2 hereMarker;

    /**
     * Builds state that outlives any one view: the adapter and its click handling are created once
     * here, and onCreateView attaches them to each new RecyclerView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LocoApplication) getActivity().getApplication();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 4287 closes the host activity; no other message is handled.
                switch (msg.what) {
                    case 4287:
                        getActivity().finish();
                        break;
                }
            }
        };

        listAdapter = new ClickableAdapter(getActivity(), 240);
        // Remembers the previously clicked view and item, so that a new click restores the old
        // view's background and disables the old item before handling the new one.
        listAdapter.setClickListener(new BaseViewHolder.ClickListener() {
            SpotItem2 selectedItem;
            View lastView;

            @Override
            public void onItemClicked(View view, Object item, int pos) {
                if (lastView != null && lastView != view) {
                    lastView.setBackgroundResource(R.color.transparent_40_black);
                }
                if (selectedItem != null && selectedItem != item) {
                    selectedItem.setEnabled(false);
                }
                // The view can be null when onItemEvent simulates a click for the first-show help;
                // then no background is restored on the next click.
                lastView = view;

                selectedItem = (SpotItem2) item;
                // An enabled item places the cross at its position; a disabled one instead
                // dismisses the help mask and resets the map zoom.
                if (selectedItem.isEnabled()) {
                    mapView.showCrossAt(selectedItem.getLatitude(), selectedItem.getLongitude());
                } else {
                    maskLayout.performClick();
                    mapView.resetZoom();
                }
            }
        });

        // A location of exactly 0,0 is taken as no fix, so the whole world is queried at once;
        // addHereMarker applies the opposite test.
        if (LocoLocation.getInstance(app).getLongitude() == 0 &&
                LocoLocation.getInstance(app).getLatitude() == 0) {
            query = new SpotSheetRequest(getActivity());
            query.setSheetType(5);
            bounds = new LatLngBounds(89.9, -179.9, -89.9, 179.9);
            query.setLatLngBounds(bounds);
            RequestHelper.postRequest(25, query, this);
        } else {
            // The 100 ms delay lets onCreateView run first. If mapView is set by then, the map
            // zooms to the device location; otherwise the same whole-world query as in the no-fix
            // case is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapView != null) {
                        mapView.zoomToLocation(
                                LocoLocation.getInstance(app).getLatitude(),
                                LocoLocation.getInstance(app).getLongitude());
                    } else {
                        query = new SpotSheetRequest(getActivity());
                        query.setSheetType(5);
                        bounds = new LatLngBounds(89.9, -179.9, -89.9, 179.9);
                        query.setLatLngBounds(bounds);
                        RequestHelper.postRequest(25, query, WorldChannelFragment.this);
                    }
                }
            }, 100);
        }

        addHereMarker();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        // Without a container there is nothing to attach the map to, so no view is created.
        if (container == null) return null;

        View view = inflater.inflate(R.layout.ctrl_worldchannel, container, false);

        // These are the defaults for a first view; when mapView survives from an earlier view, its
        // zoom and center ratio carry over to the newly inflated map.
        Coordinate center = new Coordinate(0.5, 0.5);
        double zoom = 1.0;
        if (mapView != null) {
            zoom = mapView.getCurZoom();
            center = mapView.getCurCenterInRatio();
        }

        mapView = (FootprintViewGroup) view.findViewById(R.id.footprint_map);
        mapView.setZoomAble(true);
        mapView.setCurZoomAndCenter(zoom, center);
        // Each pan or zoom dismisses the overlays, clears the search text and drops result, then
        // replaces query with a type 5 request over the new south-west and north-east corners.
        mapView.setRangeChangedListener(new FootprintViewGroup.RangeChangedListener() {
            @Override
            public void onRangeChanged(double[] sw, double[] ne) {
                // maskLayout and searchEdit are assigned further down, so this listener relies on
                // not firing before onCreateView finishes.
                maskLayout.performClick();
                hideOverlays(true);
                searchEdit.setText("");

                // The previous request is passed to cancelEntity before query is overwritten,
                // since afterwards nothing here refers to it.
                RequestHelper.cancelEntity(query);
                result = null;
                query = new SpotSheetRequest((LocoApplication) getActivity().getApplication());
                query.setSheetType(5);
                // The 500 ms delay is set only on range-change requests, not on the initial or
                // search requests.
                query.setDelay(500L);
                bounds = new LatLngBounds(sw, ne);
                query.setLatLngBounds(bounds);
                RequestHelper.postRequest(25, query, WorldChannelFragment.this);
            }
        });

        maskLayout = view.findViewById(R.id.layout_mask);
        helpImage = (ImageView) view.findViewById(R.id.iv_maphelp);
        // Dismissing the help mask also drops its bitmap; onItemEvent sets the image again only on
        // a first show.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayout.setVisibility(View.GONE);
                helpImage.setImageBitmap(null);
            }
        });

        searchLayout = view.findViewById(R.id.layout_search);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the button, so both paths share the
                // empty-keyword check.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        searchButton = view.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty and just shows a tip.
                String keyword = searchEdit.getText().toString().trim();
                if (keyword.length() <= 0) {
                    HandlerRegistry.showToast(v.getContext(), getString(R.string.search_tip));
                } else {
                    DeviceUtils.hideKeyboard(searchEdit);
                    searchLocation(keyword);
                }
            }
        });

        tryLayout = view.findViewById(R.id.layout_try);
        // Retry clears result and reposts query unchanged, which after a search reply still covers
        // the searched area.
        tryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = null;
                RequestHelper.postRequest(25, query, WorldChannelFragment.this);
            }
        });

        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshMoreEnable(false);      //disable for pull more

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Two columns, which is why onItemEvent trims a list with an inserted marker back to an
        // even size.
        GridLayoutManager mng = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mng);
        recyclerView.setAdapter(listAdapter);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // hasMore is false unless a search reply set it, so a plain refresh resets query
                // to the map's current bounds, while a searched area is kept.
                if (!query.getHasMore()) {
                    query.setLatLngBounds(mapView.getLatLngBounds());   //resume to request latlngbounds
                }
                RequestHelper.postRequest(25, query, WorldChannelFragment.this);
                // Refetching the marker's notes may also insert the marker at the head of the list
                // once that reply arrives.
                addHereMarker();
            }

            @Override
            public void onRefreshDone() {
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener(recyclerView, new VisibleRangeListener() {
            @Override
            public void onVisibleRangeChanged(int start, int end) {
                // end is the last visible position, so reaching the final item shows the try
                // button; for example, with 10 items it appears once position 9 is visible.
                if (end + 1 >= listAdapter.getItemCount()) {
                    showTryButton();
                }
            }
        }) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll brings the search bar back and restarts its hide timer.
                showSearchBar();
            }

            // Paging is not used here; the list only changes when a whole reply replaces it.
            @Override
            public void onLoadMore() {
                //do nothing here
            }
        });

        hideViewsRunnable = new Runnable() {
            @Override
            public void run() {
                // Passes false so the search bar stays while the keyboard is up; range changes
                // call hideOverlays(true) instead.
                hideOverlays(false);
            }
        };
        // Starts the first hide timer; result survives across views, so its markers are redrawn on
        // the newly inflated map.
        showSearchBar();
        if (result != null) {
            showMarkers(result.getItems());
        }
        return view;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // onLowMemory may have detached the adapter while the fragment was hidden; it is put back
        // here.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(listAdapter);
        }

        if (mapView != null) {
            mapView.refreshMap();
        }
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();

        if (mapView != null) {
            // The map is reset on every stop and refreshed again on the next onResume.
            mapView.resetMap();
        }
    }

    /**
     * Created once and reused. Touches inside the search bar's band are not passed to the map, and
     * without a map no touch is consumed.
     */
    public GestureHandler.TouchListener getTouchListener() {
        if (touchListener == null) {
            touchListener = new GestureHandler.TouchListener() {
                @Override
                public boolean onTouch(MotionEvent event) {
                    Logger.debug(TAG, "onTouchEvent, event=" + event);
                    return !isInsideSearchLayout(event) && mapView != null && mapView.onTouchEvent(event);
                }
            };
        }
        return touchListener;
    }

    private boolean isInsideSearchLayout(MotionEvent event) {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            int y = (int) event.getY();
            int[] location = new int[2];
            searchLayout.getLocationOnScreen(location);
            // Only the vertical position is tested, widened by 5 px on each side; for example, a
            // bar at screen y 200 with height 100 accepts y from 195 to 305.
            return y >= location[1] - 5 && y <= (location[1] + searchLayout.getHeight() + 5);
        }
        return false;
    }

    /**
     * Fades the bar in only when it is hidden; animation failures are ignored, so the visibility
     * change still holds.
     */
    void showSearchBar() {
        if (searchLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            try {
                new AnimationBuilder(getActivity(), R.anim.alpha_in).build().playOn(searchLayout);
            } catch (Exception e) {
            }
        }
        // Removing before posting keeps a single pending hide, so each call pushes the hide to
        // 3000 ms after the latest call.
        searchLayout.removeCallbacks(hideViewsRunnable);
        searchLayout.postDelayed(hideViewsRunnable, hideDelayMs);
    }

    void showTryButton() {
        if (tryLayout.getVisibility() != View.VISIBLE) {
            tryLayout.setVisibility(View.VISIBLE);
            try {
                new AnimationBuilder(getActivity(), R.anim.translate_up_in).build().playOn(tryLayout);
            } catch (Exception e) {
            }
        }
        // Uses searchLayout's queue and the same runnable, so the try button and the search bar
        // share one hide timer.
        searchLayout.removeCallbacks(hideViewsRunnable);
        searchLayout.postDelayed(hideViewsRunnable, hideDelayMs);
    }

    /**
     * The try button is always hidden. The search bar is kept while the keyboard is shown unless
     * ignoreKeyboard is true. Each fade-out animation starts just before GONE is set.
     */
    void hideOverlays(boolean ignoreKeyboard) {
        if (tryLayout.getVisibility() != View.GONE) {
            try {
                new AnimationBuilder(getActivity(), R.anim.translate_down_out).build().playOn(tryLayout);
            } catch (Exception e) {
            }
            tryLayout.setVisibility(View.GONE);
        }

        if (searchLayout.getVisibility() != View.GONE && (ignoreKeyboard || !DeviceUtils.isKeyboardShown(searchEdit))) {
            try {
                new AnimationBuilder(getActivity(), R.anim.alpha_out).build().playOn(searchLayout);
            } catch (Exception e) {
            }
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The lookup runs on a new thread because it makes network and Geocoder calls; map changes and
     * toasts are posted back through views.
     */
    void searchLocation(final String keyword) {
        Thread geoWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Lookups fall through in order: the server address URL, then the platform
                // Geocoder with up to 5 results, then a second server geocode URL. Each is tried
                // only when the previous one gave nothing.
                List<PlaceInfo> list = AddressParser.parseGeocodeResults(RemoteServer.getInstance().getAddressUrl(keyword));
                if (list == null || list.size() <= 0) {
                    try {
                        Geocoder geo = new Geocoder(getActivity());
                        List<Address> locationlist = geo.getFromLocationName(keyword, 5);
                        if (locationlist != null && locationlist.size() > 0) {
                            list = new ArrayList<>();
                            for (int i = 0; i < locationlist.size(); i++) {
                                PlaceInfo pinfo = new PlaceInfo();
                                pinfo.fillFromAddress(locationlist.get(i));
                                list.add(pinfo);
                            }
                        }
                    } catch (Exception e) {
                        // A Geocoder failure is only logged, and the last lookup still runs.
                        e.printStackTrace();
                    }

                    if (list == null || list.size() <= 0) {
                        String url = RemoteServer.getInstance().getBaiduGeocodeUrl(keyword);
                        list = AddressParser.parseGeocodeLocation(url, keyword);
                    }
                }
                if (list != null && list.size() > 0) {
                    // Each non-null place is appended with a leading comma, and the first comma is
                    // removed afterwards; for example, two places give
                    // "(,[1.0,2.0,3.0],[4.0,5.0,6.0]", which becomes
                    // "([1.0,2.0,3.0],[4.0,5.0,6.0])".
                    String latlnglist = "(";
                    for (PlaceInfo place : list) {
                        if (place != null) {
                            latlnglist += ",[" + place.getLatitude() + ","
                                    + place.getLongitude() + ","
                                    + place.getDistance() + "]";
                        }
                    }
                    latlnglist = latlnglist.replaceFirst(",", "") + ")";
                    // Clearing bounds keeps the here marker out of the coming search reply, since
                    // both insert checks need a non-null bounds.
                    result = null;
                    bounds = null;
                    // Its corners are the whole-world corners from onCreate with their signs
                    // swapped, so the points extended into it below shape the box.
                    final LatLngBounds area = new LatLngBounds(-90.0, 179.99, 90.0, -179.99);

                    // Reads the coordinates back out of latlnglist; group 3, the distance, plays
                    // no part in the box.
                    Pattern patbound = Pattern.compile("\\[(.*?),(.*?),(.*?)\\]");
                    Matcher mat = patbound.matcher(latlnglist);
                    while (mat.find()) {
                        MatchResult latlnge = mat.toMatchResult();
                        area.extendTo(new LatLng2(FormatUtil.parseDouble(latlnge.group(1)),
                                FormatUtil.parseDouble(latlnge.group(2))));
                    }
                    // expand(0.1f) adds a small margin; the empty-result path in onItemEvent uses
                    // 10 instead.
                    area.expand(0.1f);
                    // zoomToBounds is posted because this code runs on the worker thread.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapView.zoomToBounds(area);
                        }
                    });

                    // A type 7 request carries the place list itself, and onItemEvent reads that
                    // list back from the request.
                    SpotSheetRequest orignal = new SpotSheetRequest(getContext());
                    orignal.setSheetType(7);
                    orignal.setLatLngList(latlnglist);
                    RequestHelper.postRequest(25, orignal, WorldChannelFragment.this);

                } else {
                    // Posted to the UI thread; this toast appears only when all three lookups
                    // found nothing.
                    searchLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            HandlerRegistry.showToast(getActivity(), getString(R.string.nodata));
                        }
                    });
                }
            }
        });
        geoWorker.start();
    }

    /**
     * Clears all footprints first, so the map shows only the given list; a null list or a missing
     * map leaves it as it is.
     */
    void showMarkers(final ArrayList<SpotItem2> footprints) {
        if (footprints != null && mapView != null) {
            mapView.clearFootprint();
            for (final SpotItem2 item : footprints) {
                mapView.setFootprintColorAt(item.getLatitude(), item.getLongitude(), R.color.main_color2);
            }
            mapView.animateToCurrentCenter();
        }
    }

    /**
     * Needs at least one nonzero coordinate. The note lookup runs under pool id 26, and its reply
     * may add the marker to the current list.
     */
    private void addHereMarker() {
        if (LocoLocation.getInstance(app).getLongitude() != 0 ||
                LocoLocation.getInstance(app).getLatitude() != 0) {

            hereMarker = new SpotItem2();
            hereMarker.setLatitude(LocoLocation.getInstance(app).getLatitude());
            hereMarker.setLongitude(LocoLocation.getInstance(app).getLongitude());
            hereMarker.setLandmark(getString(R.string.loco_here));

            NoteSearchRequest noteSearchRequest = new NoteSearchRequest();
            noteSearchRequest.setType(15);
            noteSearchRequest.setAuthor(hereMarker);
            RequestHelper.getRequest(26, noteSearchRequest, new ItemEventListener() {
                @Override
                public void onItemEvent(int poolid, Object obj, Object value) {
                    // Notes are attached only when the count is positive; a zero count leaves the
                    // marker without items.
                    NoteList notelist = (NoteList) obj;
                    if (notelist.getCount() > 0) {
                        hereMarker.setItems(notelist.getItems());
                        hereMarker.setPostNum(notelist.getItemNum());
                    }

                    // Reads the field hereMarker, so a marker from a later call is used if this
                    // one was replaced. It is inserted only into a loaded, non-empty range result
                    // whose bounds contain it; an item in the same geohash cell at the head also
                    // blocks it.
                    if (result != null && result.getCount() > 0 &&
                            bounds != null && hereMarker != null &&
                            bounds.contains(hereMarker.getLatLng())) {
                        //确认之前没有加入

                        if (!isSameRegion(result.getItem(0), hereMarker.getLatLng())) {
                            // Inserted disabled, so clicking it dismisses the mask and resets the
                            // zoom instead of placing a cross.
                            hereMarker.setEnabled(false);
                            result.insert(0, hereMarker);
                            listAdapter.notifyItemInserted(0);
                        }
                    }
                }

                @Override
                public void onItemEvent(int poolid, Object o) {
                }

                @Override
                public void onItemEvent(int poolid) {
                }
            });
        }
    }

    /**
     * Compares the first 6 geohash characters, which are cells of about 1.2 by 0.6 km. Close
     * points on either side of a cell edge count as different, and a null argument gives false.
     */
    boolean isSameRegion(SpotLocation2 spot, LatLng2 latLng2) {
        if (spot != null && latLng2 != null) {
            String region1 = GeoHash.encode(spot.getLatitude(), spot.getLongitude()).substring(0, 6);
            String region2 = GeoHash.encode(latLng2.latitude, latLng2.longitude).substring(0, 6);
            return region1.equals(region2);
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached from the old RecyclerView; the map is
        // reset only when a view was created.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            mapView.reset();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hidden fragment drops its adapter; onResume reattaches it.
        if (!isVisible() && recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onItemEvent(int poolid) {
    }

    /**
     * Every reply first stops the pull-to-refresh spinner; only pool id 25 is handled.
     */
    @Override
    public void onItemEvent(int poolid, Object result, Object postObject) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (poolid) {
            case 25:
                SpotList2 list = (SpotList2) result;
                // An empty reply changes nothing, except after a place search.
                if (!list.isEmpty() || ((SpotSheetRequest) postObject).getSheetType() == 7) {
                    SpotSheetRequest request = (SpotSheetRequest) postObject;
                    // nothing found around the searched places: query a wider area around them
                    if (list.size() <= 0 && request.getSheetType() == 7) {
                        // The break leaves result, query and the adapter untouched. The wider type
                        // 5 request is not stored in query, so refresh and retry still repost the
                        // old one.
                        String latlnglist = request.getLatLngList();
                        if (latlnglist != null) {
                            LatLngBounds area = new LatLngBounds(-90.0, 179.99, 90.0, -179.99);
                            Pattern patbound = Pattern.compile("\\[(.*?),(.*?),(.*?)\\]");
                            Matcher mat = patbound.matcher(latlnglist);
                            while (mat.find()) {
                                MatchResult latlnge = mat.toMatchResult();
                                area.extendTo(new LatLng2(FormatUtil.parseDouble(latlnge.group(1)),
                                        FormatUtil.parseDouble(latlnge.group(2))));
                            }
                            area.expand(10);

                            SpotSheetRequest regionQuery = new SpotSheetRequest((LocoApplication) getActivity().getApplication());
                            regionQuery.setSheetType(5);
                            regionQuery.setLatLngBounds(area);
                            RequestHelper.postRequest(25, regionQuery, WorldChannelFragment.this);
                            break;
                        }
                    }
                    // For a search reply, query is pointed at the searched area with the same 0.1
                    // margin as the map zoom, and hasMore is set so that onRefresh keeps that
                    // area.
                    String latlnglist = request.getLatLngList();
                    if (latlnglist != null) {
                        LatLngBounds area = new LatLngBounds(-90.0, 179.99, 90.0, -179.99);
                        Pattern patbound = Pattern.compile("\\[(.*?),(.*?),(.*?)\\]");
                        Matcher mat = patbound.matcher(latlnglist);
                        while (mat.find()) {
                            MatchResult latlnge = mat.toMatchResult();
                            area.extendTo(new LatLng2(FormatUtil.parseDouble(latlnge.group(1)),
                                    FormatUtil.parseDouble(latlnge.group(2))));
                        }
                        area.expand(0.1f);
                        query.setLatLngBounds(area);
                        query.setHasMore(true);
                    }
                    // list and result are the same object, so the marker inserted below also
                    // reaches the adapter.
                    this.result = list;
                    // Skipped after a search, because searchLocation cleared bounds.
                    if (this.result.size() > 0 && bounds != null && hereMarker != null && bounds.contains(hereMarker.getLatLng())) {
                        if (!isSameRegion(this.result.getItem(0), hereMarker.getLatLng())) {
                            hereMarker.setEnabled(false);
                            this.result.insert(0, hereMarker);
                            // An inserted marker can make the size odd. Above 10 items the last
                            // one is dropped to keep full rows in the two-column grid; for
                            // example, 12 items become 13 and then 12, while 9 become 10 and stay.
                            if(this.result.size() > 10 && this.result.size() % 2 == 1){
                                this.result.removeAt(this.result.size() - 1);
                            }
                        }
                    }
                    listAdapter.setItems(list.getItems());
                    listAdapter.notifyDataSetChanged();
                    showMarkers(list.getItems());

                    // Shows the help overlay once for key 24. If there are items, the first is
                    // enabled and a click on it is simulated with a null view, so the map shows
                    // its cross.
                    if (AppPreferences.isFirstShow(getActivity(), 24)) {
                        helpImage.setImageResource(R.drawable.map_help);
                        maskLayout.setVisibility(View.VISIBLE);
                        if (list.getCount() > 0) {
                            list.getItem(0).setEnabled(true);
                            listAdapter.notifyItemChanged(0);
                            listAdapter.onItemClicked(null, list.getItem(0), 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Failure reply: stops the spinner, and shows the network error toast only while the fragment
     * is visible.
     */
    @Override
    public void onItemEvent(int poolid, Object result) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (isVisible()) {
            HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
        }
    }

    /**
     * The host activity calls this when its top edge is touched; it does nothing before the view
     * exists.
     */
    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

}
