/*
 * Shows one user's visited-spot trace, either as a paged list or as pins on an OpenGL globe, with
 * two buttons switching between the views. onCreate sends request 58 for the paged list and
 * request 40 for stats with spot coordinates. Both results come back through onItemEvent, which
 * fills the adapter or loads pins into the renderer. When the trace belongs to another user, the
 * list is locked or shown in reduced form until the shake detector fires and sets shaken. A tap
 * near the globe's center picks the nearest spot and opens its detail 200 ms later.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TraceAdapter;
import com.lorvara.spotter.assembly.TraceHolder;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AddressList;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.FriendTraceRequest;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserInfoRequest;
import com.lorvara.spotter.datacenter.UserStats;
import com.lorvara.spotter.dialog.TraceAlertPopup;
import com.lorvara.spotter.glrender.EarthRenderer;
import com.lorvara.util.Coordinate;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.Segment;
import com.lorvara.util.ShakeDetector;
import com.lorvara.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives request results as an ItemEventListener: the three-argument onItemEvent handles data
 * and the two-argument form shows a network error toast.
 */
public class TraceFragment extends ScrollableFragment implements ItemEventListener {

    View lockLayout;
    View commonSpotLayout;
    ImageView bgImage;
    View earthButton, listButton;

    TextView numText;

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    TraceAdapter traceAdapter;
    AddressList listData;
    FriendTraceRequest listRequest;

    ShakeDetector shakeHelper;
    /**
     * Only ever set, to true, by the shake listener; it decides whether another user's private
     * trace is unlocked and which shake state the globe receives.
     */
    boolean shaken;

    GestureHandler gestureHandler;
    GLSurfaceView glSurfaceView;
    EarthRenderer glRenderer;
    ViewGroup glContainer;

    /**
     * Drawable and scale passed unchanged to every loadSpots call, so all pins look the same.
     */
    int pinRes = R.drawable.point_cyan;
    float pinScale = 0.001f;

    /**
     * 0 means the globe tab and 1 means the list tab; each tab button's click handler updates it.
     */
    int currentTab = 1;
    /**
     * True when the viewed user id equals the stored id; own traces skip the lock and shake hints
     * and get a tip popup when empty.
     */
    boolean isSelf;

    /**
     * Created lazily, only for the viewer's own empty trace, and set back to null once a non-empty
     * own list or another user's list arrives.
     */
    TraceAlertPopup tipDialog;

    String fromUserId;

    /**
     * Filled by request 40; it stays null until that response arrives and feeds both the globe
     * pins and tap hit-testing.
     */
    List<SpotLocation2> spots;
    SpotLocation2 selectedSpot;
    Runnable openDetailRunnable;
    View shakeLayout;

    /**
     * When set, the tab buttons hand the switch to this listener instead of showing or hiding the
     * globe themselves.
     */
    BaseViewHolder.ClickListener switchListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fromUserId = args.getString("fromUrid");
        String nick = args.getString("fromNickname");
        String json = args.getString("argsJson");
        // A JSON argument, when present and parseable, overrides the separate extras; a parse
        // failure leaves the extra values in place.
        if (StringUtil.isNotEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                fromUserId = obj.optString("fromUrid");
                nick = obj.optString("fromNickname");
            } catch (Exception e) {
            }
        }
        // equals is called on the stored id, so a null fromUserId simply yields false.
        isSelf = AppPreferences.getUrid(getActivity()).equals(fromUserId);

        traceAdapter = new TraceAdapter(getActivity());
        traceAdapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
            @Override
            public boolean onLongClick(View view, Object o, int type) {
                return false;
            }
        });
        traceAdapter.setUser(new User(fromUserId, nick, nick));

        // The first load asks for page 1 with the refresh flag true; later reloads from the
        // refresh listener send it with the flag false.
        listRequest = new FriendTraceRequest();
        listRequest.setFriendUrid(fromUserId);
        listRequest.setPage(1);
        listRequest.setRefresh(true);
        // 58: trace list
        RequestHelper.getRequest(58, listRequest, this);

        shakeHelper = new ShakeDetector();
        // Unlocks the trace: it disables the detector so it fires once, hides both hints, forces
        // the list tab, shows the common-spot count, reapplies privacy mode and rebinds the rows.
        // It reads listData, so it relies on a list response having already arrived.
        shakeHelper.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public boolean onShake() {
                shaken = true;
                shakeHelper.setEnabled(getActivity(), false);
                lockLayout.setVisibility(View.GONE);
                shakeLayout.setVisibility(View.GONE);
                if (currentTab == 0) {
                    listButton.performClick();
                }
                if (StringUtil.isNotEmpty(listData.getCommon())) {
                    commonSpotLayout.setVisibility(View.VISIBLE);
                    numText.setText(getString(R.string.commonspots, listData.getCommon()));
                } else {
                    commonSpotLayout.setVisibility(View.GONE);
                }
                if (listData.isPrivate()) {
                    // privacyHidden is a static flag shared by every TraceHolder, so it affects
                    // all rows at once and is reset in onDestroy.
                    TraceHolder.privacyHidden = true;
                    traceAdapter.setTwoLandmarks(false);
                } else {
                    TraceHolder.privacyHidden = false;
                    traceAdapter.setTwoLandmarks(true);
                }
                traceAdapter.setItems(listData.getItems());
                // Setting the adapter again makes every visible row bind anew under the updated
                // privacyHidden flag.
                recyclerView.setAdapter(traceAdapter);
                return true;
            }
        });

        gestureHandler = new GestureHandler().setGestureListener(new GestureHandler.GestureListener() {

            @Override
            public boolean onDoubleTap(final double x, final double y) {
                // Double taps are not consumed.
                return false;
            }

            @Override
            public boolean onScale(final double scale) {
                if (glSurfaceView != null) {
                    // Scale and scroll changes are queued onto the GL thread, so renderer state is
                    // only touched where it draws.
                    glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (glRenderer != null) {
                                glRenderer.setScale((float) scale);
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onScroll(final double xoff, final double yoff) {
                if (glSurfaceView != null) {
                    glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (glRenderer != null) {
                                glRenderer.scroll(xoff, yoff);
                            }
                        }
                    });
                }
                return true;
            }
        }).setClickListener(new GestureHandler.ClickListener() {
            @Override
            public boolean onClick(double x, double y) {
                if (glRenderer != null) {
                    LatLng2 ll = glRenderer.screenToLatLng(new Coordinate(x, y));
                    selectedSpot = findNearestSpot(ll);
                }
                if (earthButton != null) {
                    earthButton.removeCallbacks(openDetailRunnable);
                }
                if (selectedSpot != null) {
                    earthButton.postDelayed(openDetailRunnable, 200);
                }
                // Returning false reports the tap as not consumed.
                return false;
            }
        });

        // Reads selectedSpot when it runs rather than when it is posted, so a later tap inside the
        // 200 ms replaces the spot that opens.
        openDetailRunnable = new Runnable() {
            @Override
            public void run() {
                if (selectedSpot != null) {
                    Intent spotIntent = new Intent(getActivity(), SpotDetailActivity.class);
                    spotIntent.putExtra("spot", selectedSpot);
                    startActivity(spotIntent);
                }
            }
        };

        UserInfoRequest infoReq = new UserInfoRequest(1);
        infoReq.setFriendUrid(fromUserId);
        // 40: user stats with visited spots
        RequestHelper.getRequest(40, infoReq, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.ctrl_tracefragment, container, false);
        bgImage = (ImageView) layout.findViewById(R.id.iv_bg);

        lockLayout = layout.findViewById(R.id.layout_lock);
        shakeLayout = layout.findViewById(R.id.layout_shake);
        commonSpotLayout = layout.findViewById(R.id.layout_commonspot);
        numText = (TextView) layout.findViewById(R.id.tv_num);

        earthButton = layout.findViewById(R.id.iv_earth);
        listButton = layout.findViewById(R.id.iv_list);
        // Globe tab: it marks the button states and then either delegates with the current shaken
        // state or pushes that state to the renderer and shows the globe. The list is hidden in
        // both cases.
        earthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                earthButton.setSelected(true);
                earthButton.setBackgroundResource(R.drawable.rect_black_trans50_r4_right);
                listButton.setSelected(false);
                listButton.setBackgroundResource(R.drawable.rect_white_trans50_r4_left);
                if (switchListener != null) {
                    switchListener.onClick(v, shaken, currentTab);
                } else {
                    if (glRenderer != null) {
                        glRenderer.setShakeState(shaken);
                    }
                    showGlView();
                }
                recyclerView.setVisibility(View.GONE);
            }
        });
        // List tab: it shows the list and either delegates, with null in place of the shake state,
        // or pauses and hides the globe.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                listButton.setSelected(true);
                listButton.setBackgroundResource(R.drawable.rect_black_trans50_r4_left);
                earthButton.setSelected(false);
                earthButton.setBackgroundResource(R.drawable.rect_white_trans50_r4_right);
                recyclerView.setVisibility(View.VISIBLE);
                if (switchListener != null) {
                    switchListener.onClick(v, null, currentTab);
                } else {
                    hideGlView();
                }
            }
        });

        glContainer = (ViewGroup) layout.findViewById(R.id.glsurfaceview);
        refreshLayout = (PullRefreshLayout) layout.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(traceAdapter);

        // Pull-down refresh is disabled; load-more is switched on or off after each page by
        // setRefreshMoreEnable in onItemEvent.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                listRequest.setPage(1);
                listRequest.setRefresh(false);
                RequestHelper.postRequest(58, listRequest, TraceFragment.this);
            }

            @Override
            public void onLoadMore() {
                if (listData != null && !listData.isLastPage()) {
                    listRequest.setRefresh(false);
                    listRequest.setPage(listData.getNextPage());
                    RequestHelper.postRequest(58, listRequest, TraceFragment.this);
                } else {
                    refreshLayout.setRefreshing(false);
                    if (listData == null || listData.getCount() <= 0) {
                        listRequest.setPage(1);
                        listRequest.setRefresh(false);
                        RequestHelper.postRequest(58, listRequest, TraceFragment.this);
                    }
                }
            }
        });
        // selectTab runs before initGlView, so the list tab hides the container first and the new
        // surface is then added into it already hidden.
        selectTab(1);
        initGlView();
        return layout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (tipDialog != null) {
                tipDialog.dismissPopup();
            }
            if (shakeHelper != null) {
                shakeHelper.setEnabled(getActivity(), false);
            }
        } else {
            if (tipDialog != null && !tipDialog.isPopupShowing()) {
                tipDialog.showAnchoredTo(bgImage);
            }
            if ((lockLayout.getVisibility() == View.VISIBLE || shakeLayout.getVisibility() == View.VISIBLE) && shakeHelper != null) {
                shakeHelper.setEnabled(getActivity(), true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if ((lockLayout.getVisibility() == View.VISIBLE || shakeLayout.getVisibility() == View.VISIBLE) && shakeHelper != null) {
                shakeHelper.setEnabled(getActivity(), true);
            }
            if (glSurfaceView != null) {
                if (spots != null && glRenderer != null) {
                    glRenderer.loadSpots(getActivity(), spots, pinRes, pinScale);
                }
                glSurfaceView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    /**
     * Linear scan by distance in meters; the strict comparison keeps the first of two equally
     * distant spots. It returns null when spots or ll is null or the list is empty. Example: spots
     * at 120 m and 80 m return the 80 m one.
     */
    SpotLocation2 findNearestSpot(LatLng2 ll) {
        double mindis = Double.MAX_VALUE;
        SpotLocation2 nearest = null;
        if (spots != null && ll != null) {
            for (SpotLocation2 spot : spots) {
                double dis = FormatUtil.distanceMeters(spot.getLatitude(), spot.getLongitude(), ll.latitude, ll.longitude);
                if (dis < mindis) {
                    mindis = dis;
                    nearest = spot;
                }
            }
        }
        return nearest;
    }

    public void selectTab(int tab) {
        // Values other than 0 and 1 are ignored; performClick runs the same handler as a user tap.
        switch (tab) {
            case 0:
                earthButton.performClick();
                break;
            case 1:
                listButton.performClick();
                break;
        }
    }

    void initGlView() {
        // Any earlier surface is removed first so the container never holds two.
        glContainer.removeView(glSurfaceView);
        glSurfaceView = new GLSurfaceView(getActivity());
        // The surface requests OpenGL ES 2 with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        // Z-order on top with a translucent format lets the globe draw over the layout with
        // transparent areas.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setZOrderOnTop(true);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        glRenderer = new EarthRenderer(getActivity());
        glSurfaceView.setRenderer(glRenderer);
        // Index 0 puts the surface first among the container's children.
        glContainer.addView(glSurfaceView, 0);

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches near the globe's center reach the gesture handler; others return
                // false, so they are not consumed here.
                boolean cons = gestureHandler != null && isTouchNearCenter(event);
                if (cons) {
                    return gestureHandler.onTouch(event);
                }
                return false;
            }
        });
    }

    /**
     * Pins are reloaded and the render thread is resumed before the surface is made visible.
     */
    void showGlView() {
        if (glContainer != null) {
            glContainer.setVisibility(View.VISIBLE);
        }
        if (glRenderer != null) {
            glRenderer.loadSpots(getActivity(), spots, pinRes, pinScale);
        }
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
            glSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pausing the surface stops its render thread while the list tab is showing.
     */
    void hideGlView() {
        if (glContainer != null) {
            glContainer.setVisibility(View.GONE);
        }
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
            glSurfaceView.setVisibility(View.GONE);
        }
    }

    // Only touches within a third of the view height from the globe's center are handled
    private boolean isTouchNearCenter(MotionEvent event) {
        if (glSurfaceView == null || glSurfaceView.getVisibility() == View.GONE) {
            return false;
        }
        // The center's x is half the screen width and its y is half the view height. Example: on a
        // 1080-wide screen with a view height of 900, the radius is 300 and the center is (540,
        // 450); a touch at (540, 800) lies 350 away and is ignored.
        int radius = glSurfaceView.getHeight() / 3;
        Coordinate center = new Coordinate(DeviceUtils.getScreenWidth(getContext()) / 2, glSurfaceView.getHeight() / 2);
        Coordinate touch = new Coordinate(event.getX(), event.getY());
        if (new Segment(center, touch).length() < radius) {
            return true;
        }
        return false;
    }


    /**
     * Dismissing and showing again re-anchors the popup to the background image, for example after
     * a layout change.
     */
    public void refreshTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismissPopup();
            tipDialog.showAnchoredTo(bgImage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shakeHelper != null) {
            shakeHelper.setEnabled(getActivity(), false);
        }
    }

    @Override
    public void onDestroyView() {
        bgImage.setImageBitmap(null);
        if (glSurfaceView != null) {
            glSurfaceView.surfaceDestroyed(null);
        }
        if (glRenderer != null) {
            glRenderer.release();
        }
        if (glContainer != null) {
            glContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (bgImage != null) {
            bgImage.setImageBitmap(null);
        }
    }

    @Override
    public void onItemEvent(int requestType) {
    }

    @Override
    public void onItemEvent(int requestType, Object data, Object args) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (requestType) {
            case 40:
                // Request 40 supplies the spot coordinates; pins load right away if the renderer
                // exists, otherwise onResume or showGlView loads them later.
                UserStats stats = (UserStats) data;
                spots = stats.getAddresses();
                if (spots != null && glRenderer != null) {
                    glRenderer.loadSpots(getActivity(), spots, pinRes, pinScale);
                }
                break;
            case 58:
                AddressList list = (AddressList) data;
                traceAdapter.setFullLayout(isSelf);
                if (list != null && !list.isEmpty()) {
                    // A first page, or any page when nothing is stored yet, gets an AuthorDetail
                    // header inserted at index 0 and replaces listData; later pages are appended.
                    if (listData == null || list.getPage() <= 1) {
                        list.addAt(0, new AuthorDetail());
                        listData = list;
                    } else {
                        listData.appendFrom(list);
                    }
                    // An own trace with a count of zero or less shows the tip popup; otherwise any
                    // popup is dismissed and dropped.
                    if (isSelf && listData.getCount() <= 0) {
                        if (tipDialog == null) {
                            tipDialog = new TraceAlertPopup(getActivity());
                        }
                        tipDialog.dismissPopup();
                        tipDialog.showAnchoredTo(bgImage);
                    } else {
                        if (tipDialog != null) {
                            tipDialog.dismissPopup();
                        }
                        tipDialog = null;
                    }
                    // On the last page, the final item is marked focused.
                    if (listData.isLastPage()) {
                        AuthorDetail last = listData.getItem(listData.getSize() - 1);
                        if (last != null) {
                            last.setFocused(true);
                        }
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshMoreEnable(!listData.isLastPage());
                    }
                    // For another user, the shake state and privacy flag choose how rows render. A
                    // private, unshaken trace shows the lock and breaks out early, so the adapter
                    // is not updated until a shake. A public, unshaken trace shows the shake hint
                    // instead.
                    if (!isSelf) {
                        if (shaken) {
                            if (listData.isPrivate()) {
                                TraceHolder.privacyHidden = true;
                                traceAdapter.setTwoLandmarks(false);
                            } else {
                                TraceHolder.privacyHidden = false;
                                traceAdapter.setTwoLandmarks(true);
                            }
                        } else {
                            traceAdapter.setTwoLandmarks(false);
                        }
                        if (!shaken && listData.isPrivate()) {
                            // Private trace stays locked until the device is shaken
                            lockLayout.setVisibility(View.VISIBLE);
                            shakeHelper.setEnabled(getActivity(), true);
                            break;
                        } else {
                            lockLayout.setVisibility(View.GONE);
                            if (!shaken) {
                                shakeLayout.setVisibility(View.VISIBLE);
                                shakeHelper.setEnabled(getActivity(), true);
                            } else {
                                shakeLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        shakeLayout.setVisibility(View.GONE);
                    }
                    traceAdapter.setItems(listData.getItems());
                    traceAdapter.notifyDataSetChanged();
                    // Only pages after the first scroll the list by 20 pixels after the update.
                    if(listData.getPage()>1) {
                        recyclerView.scrollBy(0, 20);
                    }
                } else {
                    // An empty or missing page for an own trace with nothing stored shows the tip
                    // popup.
                    if (isSelf && (listData == null || listData.getCount() <= 0)) {
                        if (tipDialog == null) {
                            tipDialog = new TraceAlertPopup(getActivity());
                        }
                        tipDialog.dismissPopup();
                        tipDialog.showAnchoredTo(bgImage);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int requestType, Object data) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        HandlerRegistry.showToast(getActivity(), getString(R.string.neterror));
    }

    @Override
    public void onDestroy() {
        if (tipDialog != null) {
            tipDialog.dismissPopup();
        }
        // Resets the static flag so holders created after this fragment do not inherit hidden
        // mode.
        TraceHolder.privacyHidden=false;
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        // Does nothing before the view exists.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
