/*
 * Shows one trace handed over in the intent: a User and a list of AuthorDetail entries, with no
 * network request. The list is shown in a vertical, dark-mode RecyclerView, and each entry is
 * plotted on a zoomable footprint map. The first entry is marked blocked and the last focused. A
 * follow holder in the action bar is bound to the user. The static TraceHolder.compactMode is
 * turned off for the life of the screen.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TraceAdapter;
import com.lorvara.spotter.assembly.TraceHolder;
import com.lorvara.spotter.assembly.UserBaseHolderWithFollow;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AuthorDetail;
import com.lorvara.spotter.datacenter.User;

import java.util.ArrayList;

public class TraceActivity extends BaseActivity {
    User user;
    ArrayList<AuthorDetail> sheets;

    TraceAdapter adapter;
    UserBaseHolderWithFollow followHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_trace);

        // Both values come only from the intent extras "user" and "sheet".
        user = getIntent().getParcelableExtra("user");
        sheets = getIntent().getParcelableArrayListExtra("sheet");

        adapter = new TraceAdapter(this);
        if(user!=null) adapter.setUser(user);
        // Runs after the adapter exists, because the RecyclerView is given it here. It also
        // creates followHolder, which is used at the end of onCreate.
        bindActionBarViews();

        // TraceHolder.compactMode stays false while this screen exists and is set back to true in
        // onDestroy.
        TraceHolder.compactMode =false;
        adapter.setDarkMode(true);
        // With three entries, index 0 is blocked and index 2 is focused; a single entry gets both
        // flags.
        if(sheets.size()>0) {
            sheets.get(0).setBlocked(true);
            sheets.get(sheets.size()-1).setFocused(true);
        }
        adapter.setItems(sheets);
        adapter.notifyDataSetChanged();
        addFootprints(sheets);
        // The action bar's follow holder is bound to the same user at position 0.
        followHolder.bind(user, 0);
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_trace, null);
    }
    private FootprintViewGroup footprintView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;


    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();


        footprintView = (FootprintViewGroup) findViewById(R.id.xivfootprint);
        footprintView.setZoomAble(true);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.xswrefresh);
        // Both pull actions are turned off because the list is fixed when the screen starts.
        refreshLayout.setRefreshMoreEnable(false);
        refreshLayout.setRefreshEnable(false);
        recyclerView = (RecyclerView) findViewById(R.id.rc_tracelist);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        followHolder = new UserBaseHolderWithFollow(actionBarView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshMap runs on resume and resetMap runs on stop, so the map is rebuilt each time the
        // screen returns.
        if(footprintView!=null) footprintView.refreshMap();
    }
    @Override
    public void onStop() {
        super.onStop();
        if(footprintView!=null) footprintView.resetMap();
    }

    /**
     * Colors a footprint at each entry's latitude and longitude with main_color2, then centers the
     * map once after all points are set. A null list does nothing.
     */
    void addFootprints(ArrayList<AuthorDetail> sheets) {
        if (sheets!=null) {
            for (AuthorDetail author : sheets) {
                footprintView.setFootprintColorAt(author.getLatitude(), author.getLongitude(), R.color.main_color2);
            }
            footprintView.animateToCurrentCenter();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets compactMode back to true for other screens that use TraceHolder.
        TraceHolder.compactMode = true;
        footprintView.reset();
        super.onDestroy();
    }
}
