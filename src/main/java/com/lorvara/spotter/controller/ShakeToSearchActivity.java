/*
 * Runs a "shake to search" screen that looks for nearby users and lists them in an expandable
 * list. On creation it posts a request with action 1 under code 62. A successful reply starts the
 * spinning logo and the first search under code 51. pollTask then repeats the search with a
 * growing delay until it gives up and collapses the logo, and each code 51 reply replaces the
 * list's data. Destroying the screen cancels the code 62 request and sends one last request with
 * action 2 that no listener waits on.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ExpandableCommentHolder;
import com.lorvara.spotter.assembly.TraceHolder;
import com.lorvara.spotter.commonview.SectorWaveView;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.CommonsResponse;
import com.lorvara.spotter.datacenter.FriendsResponse;
import com.lorvara.spotter.datacenter.RecommendRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.AnimationUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Request replies arrive through the three onItemEvent overloads, keyed by the request code passed
 * to RequestHelper: 51 for searches and 62 for the start request.
 */
public class ShakeToSearchActivity extends BaseActivity implements ItemEventListener {
    SectorWaveView waveView;
    ExpandableListView listView;
    View logoView;
    View rootView;
    GroupAdapter adapter;
    /**
     * Backs GroupAdapter and is replaced wholesale by each code 51 reply; null until the first
     * reply, which getGroupCount reports as zero groups.
     */
    List<CommonsResponse> groups;
    RecommendRequest request;
    UserListRequest searchRequest;
    String locId;
    /**
     * Set only when a reply finishes the screen with RESULT_OK; onBackPressed repeats that result.
     */
    boolean hasResult;
    /**
     * Handed to every TraceHolder in getChildView and cleared in onDestroy.
     */
    HashMap<String, String> extras;
    /**
     * Counts polls in the current search cycle; it raises each poll's delay by 500 ms and is reset
     * to 0 when the cycle ends.
     */
    int retryCount;
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_shake_search);
        // When this extra is non-empty, a code 51 reply flagged as activated closes the screen
        // with RESULT_OK.
        locId = getIntent().getStringExtra("locId");
        bindActionBarViews();
        extras = new HashMap<>();
        adapter = new GroupAdapter();
        request = new RecommendRequest(this.context);
        request.setAction(1);
        // The reply to this request, under code 62, is what shows the logo and begins searching;
        // an error reply leaves the screen idle.
        RequestHelper.postRequest(62, request, this);

        // delayMillis is a field initialised at construction, so it already holds 3000 here; the
        // coarse-location check runs 3 s after creation.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DeviceUtils.hasCoarseLocationPermission(ShakeToSearchActivity.this)) {
                    // 4109 is the code that onRequestPermissionsResult checks before explaining a
                    // denial.
                    DeviceUtils.requestPermissions(ShakeToSearchActivity.this, 4109, Manifest.permission.ACCESS_COARSE_LOCATION);
                }

            }
        }, delayMillis);

    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_shakesearch, null);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
        rootView = findViewById(R.id.layout_root);
        waveView = (SectorWaveView) findViewById(R.id.waveview);
        listView = (ExpandableListView) findViewById(R.id.listview);
        // No arrows or child dividers are drawn, since groups are opened by the click handler
        // below rather than expanded.
        listView.setGroupIndicator(null);
        listView.setChildDivider(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CommonsResponse group = (CommonsResponse) adapter.getGroup(groupPosition);
                // Users with no common items are ignored; others open TraceActivity with the user
                // and the common list as the "sheet" extra.
                if (group.getCommonCount() > 0) {
                    Intent intent = new Intent(v.getContext(), TraceActivity.class);
                    intent.putExtra("user", new User(group.getUserId(), group.getNickname()));
                    intent.putParcelableArrayListExtra("sheet", group.getCommons());
                    startActivity(intent);
                }
                // Returning true consumes the click, so the list never expands a group itself.
                return true;
            }
        });

        logoView = findViewById(R.id.iv_logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the logo sits in a FrameLayout; any other parent throws
                // ClassCastException here. Translate animations do not change layout params, so
                // this gravity reflects the layout file.
                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                // Only start a new search when the logo is not already centered and not spinning
                if (((FrameLayout.LayoutParams) params).gravity != Gravity.CENTER
                        && (logoAnimator == null || !logoAnimator.isRunning())) {
                    expandLogo();
                    scheduleSearch();
                }

            }
        });
    }

    /**
     * Reverses expandLogo: hides the waves, stops the spin and slides the logo from its raised
     * offset back to its laid-out place in 300 ms.
     */
    void collapseLogo() {
        waveView.setVisibility(View.GONE);
        if (logoAnimator != null)
            logoAnimator.cancel();
        // Clearing the previous fill-after animation first keeps the new one starting from a
        // defined state.
        logoView.clearAnimation();
        // Integer halving happens before the subtraction. For example, a 1200 px root and a 100 px
        // logo give 600 - 100 = 500, so the logo moves from 500 px up back down to 0.
        float offsetDistance = rootView.getHeight() / 2 - logoView.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, -offsetDistance, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        logoView.startAnimation(animation);

    }

    /**
     * Null until the first expandLogo; the logo click handler treats a null or stopped animator as
     * "not searching".
     */
    ObjectAnimator logoAnimator;

    /**
     * Starts a search cycle visually: shows the waves, starts an endless spin and lifts the logo
     * by the same offset collapseLogo uses, keeping it there with fill-after.
     */
    void expandLogo() {
        startTime = System.currentTimeMillis();
        waveView.setVisibility(View.VISIBLE);
        logoAnimator = AnimationUtil.createSpinAnimator(logoView);
        logoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        logoAnimator.start();

        logoView.clearAnimation();
        float offsetDistance = rootView.getHeight() / 2 - logoView.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offsetDistance);
        animation.setDuration(300);
        animation.setFillAfter(true);
        logoView.startAnimation(animation);
    }

    /**
     * Sends one location-based search under code 51 and (re)arms pollTask. The location is read
     * afresh on every call, so each poll uses the latest best fix.
     */
    void scheduleSearch() {
        searchRequest = new UserListRequest();
        searchRequest.setLocation(LocoLocation.getInstance(this.context).getBestLocation());
        searchRequest.setMode(6);
        searchRequest.setLcid(locId);
        RequestHelper.getRequest(51, searchRequest, this);
        // Removing first keeps at most one pollTask pending on the wave view.
        waveView.removeCallbacks(pollTask);
        // The wait grows by 500 ms per poll: 3000 ms after the first search, 3500 after the next,
        // up to 7000 ms when retryCount is 8.
        waveView.postDelayed(pollTask, delayMillis + retryCount * 500);

    }

    /**
     * Each run counts one poll and either searches again or ends the cycle.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            // Starting from 0, polls 1 to 8 each search again and poll 9 ends the cycle. That
            // makes 9 searches in all over 3000 + 3500 + ... + 7000 = 45000 ms of waits.
            if (retryCount > 8) {
                // The "no data" toast appears only if no reply in the cycle produced any group.
                if (adapter.getGroupCount() <= 0)
                    HandlerRegistry.showToast(ShakeToSearchActivity.this, getString(R.string.shake_nodata_tip));
                collapseLogo();
                // Resetting lets the next logo tap start again from the 3000 ms delay.
                retryCount = 0;
            } else {
                scheduleSearch();
            }

        }
    };

    /**
     * Base delay in milliseconds, used both for the permission check in onCreate and for the first
     * poll.
     */
    final long delayMillis=3 * 1000;
    @Override
    public void onItemEvent(int itemType) {

    }

    @Override
    public void onItemEvent(int itemType, Object obj, Object extra) {
        switch (itemType) {
            case 51:
                FriendsResponse friendsResponse = (FriendsResponse) obj;
                groups = friendsResponse.getFriends();
                // The adapter is reattached on every reply so the list redraws from the new
                // groups.
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                // Polling is not stopped here; if the screen finishes, onDestroy removes the
                // pending pollTask.
                if (StringUtil.isNotEmpty(locId) && friendsResponse.isActivated()) {
                    hasResult = true;
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 62:
                JsonModel model = (JsonModel) obj;
                if (!model.hasError()) {
                    logoView.setVisibility(View.VISIBLE);
                    expandLogo();
                    scheduleSearch();
                }
                break;
        }
    }

    /**
     * Any failed request only shows a network error toast; a search cycle that is already running
     * keeps polling.
     */
    @Override
    public void onItemEvent(int itemType, Object extra) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    public void onBackPressed() {
        // Re-sets the result in case a reply marked success without finishing the screen.
        if (hasResult)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        extras.clear();
        // Stops the polling loop and spin so neither runs against a destroyed screen.
        waveView.removeCallbacks(pollTask);
        if (logoAnimator != null)
            logoAnimator.cancel();
        // Detaches the adapter so the list no longer reads groups.
        listView.setAdapter((ExpandableListAdapter) null);
        // The pending start request is cancelled, then a new request with action 2 is sent under
        // code 62 with no listener. Its reply is therefore never handled.
        RequestHelper.cancelEntity(request);
        request = new RecommendRequest();
        request.setAction(2);
        RequestHelper.getRequest(62, request, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first denied permission matters. The loop skips granted entries and returns
        // after handling one denial.
        for (int i = 0; i < grantResults.length; i++) {
            MessageDialog dialog;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                continue;
            dialog = new MessageDialog(ShakeToSearchActivity.this);
            // Only code 4109 shows the explanatory dialog; other codes return without one.
            switch (requestCode) {

                case 4109:
                    dialog.setMessage("开启位置信息权限，以便更好的使用超级声波探索周边好友");
                    // Any exception from showing the dialog is swallowed, so a failed show ends
                    // the method quietly.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                    break;
            }
            return;
        }
    }


    /**
     * Presents each CommonsResponse as a group with no children, so only group rows are built by
     * the list.
     */
    class GroupAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Zero children means the list never asks for child views, and group clicks go to the
            // handler in bindActionBarViews instead.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Callers must stay within getGroupCount, which is 0 while groups is null.
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            CommonsResponse group = (CommonsResponse) getGroup(groupPosition);
            return group.getCommon(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they are stable only as long as groups is not reordered
            // between layouts.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ExpandableCommentHolder holder;
            // A new row is inflated and tagged with its holder only when no recycled view is
            // offered; recycled views reuse the tagged holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShakeToSearchActivity.this).inflate(R.layout.item_shake_user, null);
                holder = new ExpandableCommentHolder(convertView);
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (ExpandableCommentHolder) convertView.getTag();
            }
            // Bind failures, including OutOfMemoryError, are caught so one bad row cannot end list
            // rendering.
            if (holder != null)
                try {
                    holder.setExpanded(isExpanded);
                    holder.bind(getGroup(groupPosition), groupPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TraceHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShakeToSearchActivity.this).inflate(R.layout.item_trace_landmarkonly_narrow, null);
                holder = new TraceHolder(convertView);
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (TraceHolder) convertView.getTag();
            }
            AuthorDetail ad = (AuthorDetail) getChild(groupPosition, childPosition);
            ad.setFocused(isLastChild);
            // This flag is static, so setting it changes every TraceHolder, not only this row.
            TraceHolder.forceCircleCyan = true;
            holder.setExtras(extras);
            holder.highlightLine();
            holder.bind(ad, childPosition);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
