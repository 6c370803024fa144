/*
 * Opens a mission's detail screen from an id or a parcelable mission passed in the starting
 * Intent, and finishes at once if no id results. It requests the details under code 34 and adds a
 * MissionStickSheetFragment that gets the same id, location id and request object. When a reply is
 * accepted, it is handed to that fragment after a delay. The create button opens the post editor;
 * a successful return reloads the details.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.ActivityDetailRequest;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.ActivityListResponse;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.FadeAlertDialog;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

public class MissionActivity extends BaseActivity implements ItemEventListener {


    ActivityInfo mission;
    String locId;
    String missionId;
    ActivityDetailRequest missionRequest;

    WaitingDialog loadingDialog;
    TextView landmarkView;
    View logoView;
    View arrowView;
    View locationView;
    View createButton;
    String fragmentTag;
    ActivityListResponse missionDetail;
    /**
     * The fragment's class name is also its tag, so findFragmentByTag with this value finds the
     * added sheet.
     */
    final String fragmentClassName = MissionStickSheetFragment.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_frame);

        Intent starter = getIntent();

        missionId = starter.getStringExtra("missionId");
        locId = starter.getStringExtra("locId");
        mission = starter.getParcelableExtra("mission");

        if (mission != null) {
            // A parcelable mission overrides any separate id and location extras.
            missionId = mission.getActivityId();
            locId = mission.getLocationId();
        }

        // Without an id nothing can be loaded, so the activity closes before any views or requests
        // are set up.
        if (!StringUtil.isNotEmpty(missionId)) {
            finish();
            return;
        }

        loadingDialog= new WaitingDialog(this);

        if (starter.getBooleanExtra("showFadeAlert", false)) {
            FadeAlertDialog dlg = new FadeAlertDialog(this);
            // The alert shows the fade time limit in hours, read from AppPreferences.
            dlg.setHours(AppPreferences.getFadeTimeLimit(this));
            dlg.show();
        }

        bindActionBarViews();
        prepareLayout();

        if (mission != null) {
            mission.setEnabled(true);
        }

        missionRequest = new ActivityDetailRequest();
        missionRequest.setActivityId(missionId);
        missionRequest.setLocationId(locId);
        missionRequest.setFromLocation(LocoLocation.getInstance(context).getBestLocation());
        // The reply arrives in the three-argument onItemEvent under request code 34.
        RequestHelper.getRequest(34, missionRequest, this);

        try {

            fragmentTag = fragmentClassName;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(this, fragmentClassName);
            ((MissionStickSheetFragment) fragment).setFilter(missionId);
            ((MissionStickSheetFragment) fragment).setSortOrder(locId);
            ((MissionStickSheetFragment) fragment).setSheetLoader(missionRequest);

            transaction.add(R.id.layout_contents, fragment, fragmentClassName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Allows the commit even after state is saved; any exception while building the
            // fragment only prints a stack trace.
            transaction.commitAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }



    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_mission, null);
    }

    @Override
    protected void bindActionBarViews() {
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton = findViewById(R.id.iv_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent spotInput = new Intent(MissionActivity.this, PosteditorActivity.class);
                if (mission != null) {
                    // With a loaded mission the editor gets a tag of type "34" carrying the
                    // mission id and name.
                    TagItem tag = new TagItem(missionId, mission.getName());
                    tag.setTagType("34");
                    spotInput.putExtra("tag", tag);
                }
                // Request code 10 is matched in onActivityResult.
                startActivityForResult(spotInput, 10);
            }
        });

        logoView = findViewById(R.id.iv_logo);
        arrowView = findViewById(R.id.iv_arrow);
        locationView = findViewById(R.id.layout_loc);
        landmarkView = (TextView) findViewById(R.id.tv_landmark);
        // The landmark text is drawn with a font file loaded from the app's assets.
        landmarkView.setTypeface(Typeface.createFromAsset(landmarkView.getContext().getAssets(), "fontawesome-webfont.ttf"));

    }

    void prepareLayout() {

    }

    @Override
    public void onItemEvent(int requestCode) {
        // The one-argument callback shows the waiting dialog; both result callbacks dismiss it.
        if (loadingDialog != null)
            loadingDialog.show();
    }

    @Override
    public void onItemEvent(int requestCode, final Object result, Object obj) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        switch (requestCode) {
            case 34:

                Logger.debug("MissionDetail", "onDataLoadSucess");
                final ActivityListResponse response = (ActivityListResponse) result;
                if (!response.hasError()) {
                    // A reply is used only the first time, or when stateId parses to 0, as it does
                    // after the editor returns RESULT_OK. Later replies with another stateId are
                    // ignored.
                    if (missionDetail == null || FormatUtil.parseInt(missionRequest.getStateId()) == 0) {

                        missionDetail = response;
                        missionDetail.getActivityInfo().setChecked(missionDetail.isSpotsEnabled());

                        // The commit in onCreate is asynchronous, so the lookup runs 500ms later.
                        // If the fragment is still absent, the update is skipped.
                        createButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClassName);
                                if (fragment != null) {
                                    ((MissionStickSheetFragment) fragment).setMission(response);
                                    ((MissionStickSheetFragment) fragment).setSheetLoader(missionRequest);
                                }
                            }
                        }, 500);

                        logoView.setVisibility(View.VISIBLE);
                        locationView.setVisibility(View.GONE);
                    }

                }
                break;
        }
    }

    @Override
    public void onItemEvent(int requestCode, Object result) {

        if (loadingDialog != null)
            loadingDialog.dismiss();
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // A stateId of "0" makes the next reply pass the check in onItemEvent and
                    // replace the stored details.
                    missionRequest.setStateId("0");
                    RequestHelper.getRequest(34, missionRequest, this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request so no reply is handled after the activity is gone.
        RequestHelper.cancelEntity(missionRequest);
    }

    @Override
    public void onTopEdgeTouched() {

        try {

            // If no fragment has this tag, the exception is caught and the touch does nothing.
            SheetFragment fragment = (SheetFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            fragment.scrollToTop();
        }catch (Exception e) {

        }
    }
}
