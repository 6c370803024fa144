/*
 * Shows one spot's detail screen: the map header, a tab switch between two note-list fragments,
 * and a bottom bar for favouriting the spot and sharing it with friends. onCreate reads the spot
 * from the intent, binds views, wires listeners, starts the note search and fills in a missing
 * landmark in the background. Every server call passes an integer tag and this activity as
 * listener, and the replies come back into onItemEvent, which switches on that tag (26 notes, 27
 * unfavourite, 28 favourite, 29 share). The loaded NoteList is kept in spotDetailData and handed
 * to the tab fragments and to the application's data center, which onDestroy clears.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.gallery.util.AsyncResult;
import com.lorvara.gallery.util.DataCallback;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.assembly.SpotDetailHolder;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.commonview.LocoNestedScrollView;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.datacenter.AddressBookAddRequest;
import com.lorvara.spotter.datacenter.AddressBookShareRequest;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.DeleteAddressRequest;
import com.lorvara.spotter.datacenter.LandmarkJob;
import com.lorvara.spotter.datacenter.LocationInfo2;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.AddressDao;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.PinyinInitials;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpotDetailActivity2 extends BaseActivity implements ItemEventListener{

    /**
     * Spot shown on this screen, taken from the "spot" intent extra; the activity finishes without
     * setting anything else up when it is absent.
     */
    SpotLocation2 spot;
    /**
     * Id from the "furid" extra; it scopes the note search and decides whether the user tab is
     * shown as the viewer's own.
     */
    String furId;
    String furNickname;
    /**
     * When true, the bottom action bar is never made visible, neither at start nor by a swipe
     * down.
     */
    boolean fromRecommendNews;

    SpotDetailHolder spotMapView;
    View bottomLayout;
    TextView favButton;
    View sendButton;
    View createButton;
    /**
     * Current note search; replaced by a new instance on each pull-to-refresh.
     */
    NoteSearchRequest stickRequest;
    /**
     * Last first-page note result, or null until the first tag-26 reply arrives; both tab
     * fragments are fed from it.
     */
    NoteList spotDetailData;

    /**
     * Fragment behind the all-notes tab, created on first selection and reused afterwards through
     * its fragment tag.
     */
    StickSheetFragment stickSheetFragment;
    UserSpotStickSheetFragment userStickSheetFragment;
    /**
     * Outer scroll container; the scroll helpers below cast it to LocoNestedScrollView, so the
     * layout must provide that type.
     */
    FrameLayout scrollView;

    Handler handler;
    GestureHandler gestureHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_spot2);

        Intent data=getIntent();
        spot=data.getParcelableExtra("spot");
        furId=data.getStringExtra("furid");
        furNickname=data.getStringExtra("fnickname");
        // Without a spot nothing else is set up, so handler, gestureHelper and the views stay
        // null.
        if(spot==null) finish();
        else {
            // Registered in HandlerRegistry under this activity's hashCode so outside code can
            // post to it; message 4287 closes the screen.
            handler=new Handler(){
                @Override public void handleMessage(Message msg) {
                    switch (msg.what){
                        case 4287:
                            finish();
                            break;
                        case 4296:
                            if(BaseActivity.instanceCount-index>3) onTimeout();
                            break;
                    }
                }
            };
            HandlerRegistry.register(handler,hashCode());
            fromRecommendNews=data.getBooleanExtra("fromRecommendNews",false);
            // Only a spot without a landmark triggers the background lookup; its coordinates are
            // wrapped in a SpotItem2 for the job.
            if(!StringUtil.isNotEmpty(spot.getLandmark())){
                LandmarkJob task=new LandmarkJob();
                task.setTarget(new SpotItem2(spot.getLatitude(),spot.getLongitude()));
                app.getThreadPool().submit(task,new DataCallback<SpotItem2>() {
                    @Override public void onResult(AsyncResult<SpotItem2> result) {
                        if(!result.isCancelled()){
                            // A null lookup result is ignored and the landmark stays empty.
                            if(result.get()==null) return;
                            // The callback may arrive off the main thread, so the spot update and
                            // rebind are posted to the UI thread.
                            SpotDetailActivity2.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    spot.setLandmark(result.get().getLandmark());
                                    spotMapView.bind(spot,0);
                                }
                            });
                        }
                    }
                });
            }
            // Must run before setupListeners and the visibility line below, which use the views it
            // looks up.
            bindActionBarViews();
            setupListeners();
            if(!fromRecommendNews) bottomLayout.setVisibility(View.VISIBLE);
            stickRequest=new NoteSearchRequest();
            stickRequest.setType(0);
            stickRequest.setAuthorInfo(spot);
            stickRequest.setUrId(furId);
            // First page of notes for this spot; the reply is handled in onItemEvent case 26.
            RequestHelper.getRequest(26,stickRequest, this);
            // Swipes drive both the bottom bar and the hand-off of scrolling between the outer
            // container and the visible note list.
            gestureHelper = new GestureHandler(new GestureHandler.VerticalSwipeListener() {
                @Override
                public void onSwipeDown() {
                    // A swipe down brings the bar back; scrolling is then handed over only when a
                    // tab fragment is showing.
                    showBottomBar();
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(currentTag);
                    if(fragment!=null){
                        // Outer container at its bottom and the inner list at its top: the outer
                        // container is scrolled back to the top. Otherwise, if the outer container
                        // is not at its bottom, pre-scroll is turned off.
                        if(isScrolledToBottom()){
                            if(userStickTag.equals(currentTag)&&((StickSheetFragment)fragment).isScrolledToTop()){
                                scrollToTop();
                            }
                            else if(stickAllTag.equals(currentTag)&&((StickSheetFragment)fragment).isScrolledToTop()){
                                scrollToTop();
                            }
                        }
                        else setPreScrollEnabled(false);
                    }
                }

                @Override
                public void onSwipeUp() {
                    // A swipe up hides the bar; pre-scroll is enabled only while the outer
                    // container can still scroll further down.
                    hideBottomBar();
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentByTag(currentTag);
                    if(fragment!=null){
                        if(isScrolledToBottom()) setPreScrollEnabled(false);
                        else setPreScrollEnabled(true);
                    }
                }
            });
            // Once the initial data is fetched, the favourite label is refreshed from the local
            // address table.
            DataSync.fetchInitialData(app, new Runnable() {
                @Override public void run() {
                    updateFavState();
                }
            });
        }
    }

    @Override protected View createActionBarView() {
        // Inflated without a parent, so layout params come from whoever attaches it.
        return getLayoutInflater().inflate(R.layout.action_bar_spot, null);
    }

    @Override protected void bindActionBarViews() {
        backButton=(ImageView)findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton=findViewById(R.id.iv_create);
        // Opens the post editor with this spot wrapped in a LocationInfo2 under the "jumpter" key.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationInfo2 locationInfo2 = new LocationInfo2(spot);
                Intent intent = new Intent(SpotDetailActivity2.this, PosteditorActivity.class);
                intent.putExtra("jumpter", locationInfo2);
                startActivity(intent);
            }
        });
        bottomLayout=findViewById(R.id.layout_bottom);
        favButton=(TextView)findViewById(R.id.tv_fav);
        sendButton=findViewById(R.id.tv_send);
        scrollView=(FrameLayout)findViewById(R.id.scrollView);
        // The header holder wraps the spot map layout; setupListeners attaches its tab click
        // listener.
        spotMapView=new SpotDetailHolder(findViewById(R.id.layout_spotmap));
    }

    @Override protected void onResume(){
        super.onResume();
    }



    void setupListeners(){
        // Toggles the favourite: a saved local address for these coordinates with a positive
        // address-book id is deleted on the server, otherwise the spot is added.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login type 1 is asked to bind an account first and no request is sent.
                if(AppPreferences.getLoginType(v.getContext())==1){
                    new BindAccountDlg(v.getContext()).show();
                    return;
                }
                // Disabled until the reply or a network error re-enables it, so repeated taps
                // cannot send overlapping add/delete requests.
                favButton.setEnabled(false);
                AddressDao dao=new AddressDao(app.getDatabase());
                SpotItem2 result=dao.findByLocation(SpotDetailActivity2.this, spot.getLatitude(), spot.getLongitude());
                if(result!=null&&result.getAbId()>0){
                    DeleteAddressRequest request=new DeleteAddressRequest();
                    request.setAddressBookId(result.getAbId());
                    RequestHelper.getRequest(27, request, SpotDetailActivity2.this);
                }else{
                    AddressBookAddRequest request=new AddressBookAddRequest();
                    request.setLocation(spot);
                    RequestHelper.getRequest(28,request,SpotDetailActivity2.this);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog is built only after the supplemental data fetch finishes, so
                // the friend list read below comes from the local friend table at that point.
                DataSync.fetchSupplementalData(app, new Runnable() {
                    @Override public void run() {
                        final Context context = SpotDetailActivity2.this;
                        final LayoutInflater inflater = LayoutInflater.from(context);
                        final View dlgView = inflater.inflate(R.layout.dlg_shareaddress, new LinearLayout(context), false);
                        final TextView siteText = (TextView) dlgView.findViewById(R.id.xlandmark);
                        siteText.setText(spot.getLandmark());
                        final RecyclerView recyclerView = (RecyclerView) dlgView.findViewById(R.id.recyclerview);
                        LinearLayoutManager manager = new LinearLayoutManager(context);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(manager);
                        FriendDao dao = new FriendDao(app.getDatabase());
                        List list = dao.findBySyncStatus(app, 1, 1);
                        // Sorts by the first pinyin initial of the display name only;
                        // Collections.sort is stable, so two friends with the same initial keep
                        // the DAO's order.
                        Collections.sort(list, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                User f1 = (User) lhs;
                                User f2 = (User) rhs;
                                // The char is turned into a one-character String so compareTo
                                // works on it.
                                String l1 = "" + PinyinInitials.pinyinInitial(f1.getDisplayName());
                                String l2 = "" + PinyinInitials.pinyinInitial(f2.getDisplayName());
                                return l1.compareTo(l2);
                            }
                        });
                        final MemberAdapter adapter = new MemberAdapter(context);
                        adapter.setSelectable(true);
                        adapter.setItems(list);
                        recyclerView.setAdapter(adapter);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Joins the checked friends' urids with commas, drops the trailing
                                // comma and wraps them in parentheses, e.g. urids 12 and 40 give
                                // "12,40," then "12,40" then "(12,40)".
                                String uids = "";
                                List l = adapter.getCheckedItems();
                                for (int n = 0; n < l.size(); n++) {
                                    uids += ((User) l.get(n)).getUrid() + ",";
                                }
                                // With nobody checked only a toast is shown; the positive button
                                // still closes the dialog.
                                if (uids.isEmpty()) {
                                    HandlerRegistry.showToast(context, getString(R.string.error_empty_guser));
                                } else {
                                    uids = uids.substring(0, uids.length() - 1);
                                    AddressBookShareRequest request = new AddressBookShareRequest();
                                    request.setLocation(spot);
                                    request.setToUrids("(" + uids + ")");
                                    RequestHelper.postRequest(29, request, SpotDetailActivity2.this);
                                }
                            }
                        };
                        builder.setPositiveButton(getString(R.string.confirm), listener);
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        final AlertDialog dialog = builder.create();
                        // The custom view is set on the created dialog before show so it is in
                        // place when the dialog is first displayed.
                        dialog.setView(dlgView);
                        dialog.show();
                    }
                });
            }
        });
        // Position 1 selects the all-notes tab, any other position the user tab; each branch shows
        // its fragment and hides the other in one transaction.
        spotMapView.setClickListener(new BaseViewHolder.ClickListener(){
            @Override public void onClick(View view, Object data, int position) {
                if(position==1) {
                    try {
                        // currentTag is set before the transaction so the swipe handling and the
                        // case-26 reply see the newly chosen tab.
                        currentTag = stickAllTag;
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment fragment;
                        fragment = fm.findFragmentByTag(stickAllTag);
                        // A new fragment gets the refresh listener and the current request once; a
                        // reused one keeps what it was given when created.
                        if (fragment == null) {
                            fragment = Fragment.instantiate(SpotDetailActivity2.this, StickSheetFragment.class.getName());
                            stickSheetFragment = (StickSheetFragment) fragment;
                            stickSheetFragment.setMessageListener(refreshListener);
                            stickSheetFragment.setPageRequest(stickRequest);
                        } else stickSheetFragment = (StickSheetFragment) fragment;
                        // Passes spotDetailData, which is still null if the first reply has not
                        // arrived.
                        stickSheetFragment.setSheetData(spotDetailData);
                        if (fragment.isAdded()) transaction.show(fragment);
                        else {
                            transaction.add(R.id.layout_contents, fragment, stickAllTag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        }
                        fragment = fm.findFragmentByTag(userStickTag);
                        if (fragment != null) {
                            if (fragment.isAdded()) {
                                transaction.hide(fragment);
                            }
                        }
                        // commitAllowingStateLoss lets the switch go through even after the
                        // activity state has been saved, at the cost of that change not being
                        // restored.
                        transaction.commitAllowingStateLoss();
                    } catch(Exception e){e.printStackTrace();}
                }else{
                    try {
                        currentTag = userStickTag;
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment fragment;
                        fragment = fm.findFragmentByTag(userStickTag);
                        if (fragment == null) {
                            fragment = Fragment.instantiate(SpotDetailActivity2.this, UserSpotStickSheetFragment.class.getName());
                            userStickSheetFragment = (UserSpotStickSheetFragment) fragment;
                            userStickSheetFragment.setMessageListener(refreshListener);
                        } else userStickSheetFragment = (UserSpotStickSheetFragment) fragment;
                        // True when the logged-in user's urid equals furId.
                        userStickSheetFragment.setSelf(AppPreferences.getUrid(SpotDetailActivity2.this).equals(furId));
                        // Before the first reply there are no notes to pass, so the fragment is
                        // left as it is.
                        if(spotDetailData!=null)
                            userStickSheetFragment.updateSpots(spotDetailData.getNotes());
                        if (fragment.isAdded()) transaction.show(fragment);
                        else {
                            transaction.add(R.id.layout_contents, fragment, userStickTag);
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        }
                        fragment = fm.findFragmentByTag(stickAllTag);
                        if (fragment != null) {
                            if (fragment.isAdded()) {
                                transaction.hide(fragment);
                            }
                        }
                        transaction.commitAllowingStateLoss();
                    } catch(Exception e){e.printStackTrace();}
                }
            }
        });
        // Assigned here, after the click listener above; that listener reads it only when a tab is
        // first opened, so it is set by then.
        refreshListener = new PullRefreshLayout.RefreshListener() {
            @Override public void onRefresh() {
                // A fresh search with the same type, spot and furId replaces stickRequest, and the
                // reply goes through case 26.
                stickRequest=new NoteSearchRequest();
                stickRequest.setType(0);
                stickRequest.setAuthorInfo(spot);
                stickRequest.setUrId(furId);
                RequestHelper.getRequest(26,stickRequest, SpotDetailActivity2.this);
            }
        };
    }

    void onTimeout(){

    }

    /**
     * The label comes from the local address table only: a matching row with a positive
     * address-book id means the spot is saved.
     */
    void updateFavState(){
        AddressDao dao=new AddressDao(app.getDatabase());
        SpotItem2 result=dao.findByLocation(this, spot.getLatitude(), spot.getLongitude());
        if(result!=null&&result.getAbId()>0)
            favButton.setText(getString(R.string.unfav_spot));
        else favButton.setText(getString(R.string.fav_spot));
    }

    PullRefreshLayout.RefreshListener refreshListener;
    /**
     * Fragment tags for the two tabs; currentTag holds one of them, or null until a tab is chosen.
     */
    final String stickAllTag="stickall",userStickTag="userstick";
    String currentTag;

    void hideBottomBar(){
        // Skipped when the bar is already gone, so repeated swipes up do not restart the
        // animation.
        if(bottomLayout.getVisibility()!=View.GONE){
            Animation animation= AnimationUtils.loadAnimation(this,R.anim.translate_down_out);
            // fillAfter keeps the bar at its end position until onAnimationEnd sets it GONE and
            // clears the animation.
            animation.setFillAfter(true);
            bottomLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }
                @Override public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayout.clearAnimation();
                }
                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    void showBottomBar(){
        // Never shown for screens opened from recommended news, matching onCreate.
        if(!fromRecommendNews&&bottomLayout.getVisibility()!=View.VISIBLE){
            Animation animation= AnimationUtils.loadAnimation(this,R.anim.translate_up_in);
            animation.setFillAfter(true);
            bottomLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }
                @Override public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * True when the child's height fits within the scrolled offset plus the viewport, e.g. child
     * 2000, viewport 800, scrollY 1200 gives 2000 <= 2000.
     */
    public boolean isScrolledToBottom() {
        return scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight();
    }

    public boolean scrollToTop() {
        return ((LocoNestedScrollView) scrollView).fullScroll(View.FOCUS_UP);
    }

    public void setPreScrollEnabled(boolean enabled){
        ((LocoNestedScrollView) scrollView).setNeedPreScroll(enabled);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture helper first; it does not consume the event, so normal
        // dispatch always follows.
        if(gestureHelper!=null) gestureHelper.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemEvent(int tag) {

    }

    @Override
    public void onItemEvent(int tag, Object o, Object extra) {
        switch (tag){
            case 29:
                // Share reply only produces a success or failure toast.
                JsonModel result=(JsonModel)o;
                if(!result.hasError())
                    HandlerRegistry.showToast(this,getString(R.string.share_addrok));
                else
                    HandlerRegistry.showToast(this, getString(R.string.share_addrfail));
                break;
            // Unfavourite reply: the local row is removed only on success, so a failed delete
            // leaves the label and table as they were.
            case 27:
                favButton.setEnabled(true);
                JsonModel re=(JsonModel)o;
                if(!re.hasError()){
                    AddressDao dao=new AddressDao(app.getDatabase());
                    dao.deleteByLocation(this,spot.getLatitude(),spot.getLongitude());
                    HandlerRegistry.showToast(this,getString(R.string.str_optsuccess));
                    favButton.setText(getString(R.string.fav_spot));
                }else{
                    HandlerRegistry.showToast(this, getString(R.string.str_opterror));
                }
                break;
            // Favourite reply; extra is the AddressBookAddRequest that was sent, whose location is
            // copied into the returned item before it is stored locally.
            case 28:
                favButton.setEnabled(true);
                SpotItem2 r=(SpotItem2)o;
                if (!r.hasError()) {
                    r.copyLocationFrom(((AddressBookAddRequest)extra).getLocation());
                    AddressDao dao=new AddressDao(app.getDatabase());
                    dao.insertAddress(this,r);
                    HandlerRegistry.showToast(this, getString(R.string.sav_addrok));
                    favButton.setText(getString(R.string.unfav_spot));
                } else {
                    // Error type 2 is shown as a successful save and flips the label, but nothing
                    // is inserted locally; type 1 and any other type get different failure toasts.
                    int type = r.getErrorType();
                    if (2==type) {
                        favButton.setText(getString(R.string.unfav_spot));
                        HandlerRegistry.showToast(this, getString(R.string.sav_addrok));
                    }
                    else if (1==type) {
                        HandlerRegistry.showToast(this, getString(R.string.sav_addrfail2));
                    } else
                        HandlerRegistry.showToast(this, getString(R.string.sav_addrfail));
                }
                break;
            // Note search reply from onCreate or a refresh; an error closes the whole screen.
            case 26:
                NoteList noteList=(NoteList)o;
                if(noteList.hasError())
                    finish();
                else{
                    // Only the first page, or the first reply at all, replaces spotDetailData and
                    // rebinds the header; a later page leaves it unchanged.
                    if(spotDetailData==null||noteList.getPage()<=1){
                        spotDetailData=noteList;
                        if(spot!=null)
                            spot.setUserList(spotDetailData.getUsers());
                        // Six notes or fewer switch each to picture type 1, e.g. a count of 4
                        // marks all four; the loop below does the same based on the notes list
                        // size.
                        if(noteList.getCount()<=6){
                            for(SpotDetail s : noteList) {
                                s.setPicType(1);
                            }
                        }
                        ArrayList<SpotDetail> array=noteList.getNotes();
                        if(array!=null&&array.size()<=6) {
                            for (SpotDetail s : noteList.getNotes()) {
                                s.setPicType(1);
                            }
                        }
                        spotMapView.bind(spot, 0);
                        spotMapView.setUserTabLabel(furId);
                        spotMapView.setTabsVisibility(View.VISIBLE);
                        // The tab matching currentTag is reselected; with no tab chosen yet, tab 0
                        // is selected.
                        if(stickAllTag.equals(currentTag))
                            spotMapView.selectTab(1);
                        else spotMapView.selectTab(0);
                    }
                    // Runs for every successful reply, so a later page republishes the kept
                    // first-page data.
                    app.setDataCenter(spotDetailData);
                }
                break;
        }
    }

    /**
     * Network failure for any request: a toast, and the favourite button is re-enabled for the two
     * requests that disabled it.
     */
    @Override
    public void onItemEvent(int tag, Object extra) {
        HandlerRegistry.showToast(this, this.getString(R.string.neterror));
        if(tag==27||tag==28) favButton.setEnabled(true);
    }

    @Override protected void onDestroy(){
        super.onDestroy();
        // Unregisters by the same hashCode key used at registration, and clears the shared note
        // data this screen published.
        HandlerRegistry.unregister(hashCode());
        app.setDataCenter((NoteList)null);
    }
}
