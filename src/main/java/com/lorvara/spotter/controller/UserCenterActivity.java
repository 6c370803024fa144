/*
 * Shows a user's profile page: a header, a tag list, and stats tabs whose fragments are created on
 * demand, with a title-bar button that opens settings on the own page and chat on other users'
 * pages. onCreate returns at once for an id that parses to 0, and hands verified users to
 * PublicUserVIPActivity. Otherwise it registers a message handler, prunes stale disk-cache entries
 * and builds views and listeners. It then sends request 40 for the user and, on the own page only,
 * request 41 for the profile. Both responses come back through the three-argument onItemEvent, and
 * vipStatus and profileLoaded carry the check-in state between them whichever response arrives
 * first. Every touch also passes through a GestureHandler whose vertical swipes animate the
 * header's top margin.
 */
package com.lorvara.spotter.controller;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TabItemHolder;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.assembly.UserHolder;
import com.lorvara.spotter.assembly.UserTabs;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ProfileRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserInfoRequest;
import com.lorvara.spotter.datacenter.UserStats;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements ItemEventListener {

    /**
     * Each tag is a fragment's class name, so onTabSelected can look a fragment up by tag and also
     * create it with Fragment.instantiate from the same string.
     */
    public final static String traceFragmentTag = TraceFragment.class.getName();
    public final static String userPostFragmentTag = UserPostFragment.class.getName();
    public final static String followersSheetFragmentTag = FollowersSheetFragment.class.getName();
    public final static String userSheetFragmentTag = UserSheetFragment.class.getName();
    public final static String spotsFragmentTag = PhotoSpotTabsFragment.class.getName();
    public final static String followFansFragmentTag = FollowTabsFragment.class.getName();

    ImageView rightButton;
    TextView userNameView;

    View topLayout;
    UserHolder userHeaderHolder;
    TagListHolder itemHolder;
    UserTabs tabsController;

    /**
     * Starts as a wrapper of the intent's User and is replaced by the object in each 40 response
     * whose request mode is not 1, including one that reports an error.
     */
    UserStats user;
    /**
     * vipStatus and profileLoaded keep the check-in value from a 41 response, so that a later 40
     * response, which replaces user, can reapply it.
     */
    boolean isSelf, vipStatus;
    boolean profileLoaded;

    /**
     * Registered with HandlerRegistry under this activity's hashCode in onCreate and unregistered
     * by the same key in onDestroy; it stays null when onCreate ends early.
     */
    Handler messageHandler;
    /**
     * Null when onCreate ends early, which is why dispatchTouchEvent checks it before use.
     */
    GestureHandler scrollGestureHelper;

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_base2, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_usercenter);

        User userData = getIntent().getParcelableExtra("user");
        user = new UserStats(userData);
        // An id that parses to 0 ends the activity; the branches are exclusive, so none of the
        // setup below runs and the views, handler and gesture helper stay null.
        if (FormatUtil.parseInt(user.getUrid()) == 0) {
            finish();
        }
        else if(user.getVerify() > 0) {
            Intent intent = new Intent(UserCenterActivity.this, PublicUserVIPActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
            finish();
        }
        else {

            messageHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Message code 4416 rebinds the header from the current user object only
                        // when the payload is a String equal to this user's id; other ids are
                        // ignored.
                        case 4416:

                            if (user != null && msg.obj != null
                                    && msg.obj instanceof String
                                    && user.getUrid().equals(msg.obj)) {

                                if (userHeaderHolder != null) {
                                    userHeaderHolder.bind(user, 0);
                                }
                            }
                            break;
                        // For code 4296, adapters are released only when instanceCount minus
                        // index, both from BaseActivity, exceeds 2: for example 5 and 2 give 3 and
                        // release them, while 4 and 2 give 2 and keep them.
                        case 4296:
                            // free the memory of previous fragments,
                            if (instanceCount - index > 2) {
                                releaseFragments();
                            }
                            break;
                        // Code 4287 closes this screen.
                        case 4287:
                            finish();
                            break;
                    }
                }
            };
            HandlerRegistry.register(messageHandler, hashCode());


            // True when the id stored in preferences equals the shown user's id; this flag chooses
            // between settings and chat for the right button and decides whether request 41 is
            // sent.
            isSelf = AppPreferences.getUrid(this).equals(user.getUrid());

            // Emptying the whole in-memory image cache makes the avatar load from disk or network,
            // so that removing a stale disk entry below takes effect on this screen.
            ImageLoader.getInstance().getMemoryCache().clear();
            // drop the cached avatar once it is older than ten minutes
            String cacheKey = RemoteServer.getInstance().getUserAvatarUrl(FormatUtil.parseInt(user.getUrid()));
            // findInCache returns the cached file for the URL key, or null; the file's
            // lastModified time gives its age, so a file written 11 minutes ago is 660000 ms old
            // and is removed.
            File filepath = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(cacheKey,
                    ImageLoader.getInstance().getDiskCache());
            if (filepath != null && System.currentTimeMillis() - filepath.lastModified() > 600000L) {
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(cacheKey,
                        ImageLoader.getInstance().getDiskCache());
            }
            // drop the cached "user does not exist" marker after twenty seconds
            cacheKey = "user_notexsit_" + user.getUrid();
            filepath = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(cacheKey,
                    ImageLoader.getInstance().getDiskCache());
            if (filepath != null && System.currentTimeMillis() - filepath.lastModified() > 20000L) {
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(cacheKey,
                        ImageLoader.getInstance().getDiskCache());
            }

            // Views must exist before initListeners runs, because it attaches listeners to
            // rightButton, userHeaderHolder and tabsController.
            initViews();
            initListeners();

            UserInfoRequest userReq = new UserInfoRequest();
            userReq.setFriendUrid(user.getUrid());
            // The activity is passed as listener, and the response arrives in onItemEvent with
            // event 40.
            RequestHelper.getRequest(40, userReq, this);

            // Profile request 41 is sent only for the own page, and its handler checks isSelf
            // again.
            if (isSelf) {
                ProfileRequest profileRequest = new ProfileRequest();
                RequestHelper.getRequest(41, profileRequest, this);

            }
        }
    }

    /**
     * Binds the header with the intent's data at once, so something shows before request 40
     * returns.
     */
    void initViews() {
        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.this.onBackPressed();
            }
        });
        userNameView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageView) findViewById(R.id.iv_create);

        userNameView.setText(user.getDisplayName());
        if (isSelf) {
            rightButton.setImageResource(R.drawable.ic_setting);
        }
        else {
            // On another user's page the right button loses its image and is disabled, though its
            // listener is still reached through performClick from the header.
            rightButton.setImageBitmap(null);
            rightButton.setEnabled(false);
        }

        tabsController = new UserTabs(findViewById(R.id.layout_tabs));

        topLayout = findViewById(R.id.layout_top);

        userHeaderHolder = new UserHolder(topLayout);
        userHeaderHolder.setShowId(true);
        userHeaderHolder.bind(user, 0);

        // The tag list is built on the same R.id.layout_top view as the header, and its height is
        // capped at the pixel value that CoordTransform.dpToPx gives for 120.
        itemHolder = new TagListHolder(findViewById(R.id.layout_top));
        itemHolder.setItemLayout(R.layout.tiled_textitem_bgyellowr4);
        itemHolder.setMaxHeight(CoordTransform.dpToPx(120.0F, itemHolder.itemView.getContext()));
    }

    /**
     * Read from the intent in initListeners; when true, the right button on another user's page
     * finishes this screen instead of opening a new chat.
     */
    boolean fromChat;

    void initListeners() {
        fromChat = getIntent().getBooleanExtra("fromChat", false);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    Intent intent = new Intent(v.getContext(), SettingActivity.class);
                    String uTypeStr = AppPreferences.getUserType(UserCenterActivity.this);

                    intent.putExtra("userType", FormatUtil.parseInt(uTypeStr));
                    intent.putExtra("user", user);
                    // Request code 19 is the only one onActivityResult handles; the chat's code 20
                    // gets no handling there.
                    startActivityForResult(intent, 19);
                }
                else if(!fromChat) {
                    Intent intent = new Intent(v.getContext(), ChatActivity.class);
                    intent.putExtra("user", user);
                    startActivityForResult(intent, 20);
                }
                else {
                    finish();
                }
            }
        });

        userHeaderHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String avatarUrl = RemoteServer.getInstance().getUserAvatarUrl(FormatUtil.parseInt(user.getUrid()));
                File filepath = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(avatarUrl,
                        ImageLoader.getInstance().getDiskCache());
                // The avatar opens full size only when its disk-cached file exists and is at least
                // 50 bytes long; otherwise the click does nothing.
                if (filepath!= null && filepath.length() >= 50L) {
                    Intent intent = new Intent(v.getContext(), ShowImageActivity.class);
                    // The viewer gets getUserImageUrl, a different URL from the avatar key that
                    // was checked in the cache.
                    intent.putExtra("imageUrl", RemoteServer.getInstance().getUserImageUrl(FormatUtil.parseInt(user.getUrid())));

                    startActivity(intent);
                }
            }
        });

        userHeaderHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View itemView, Object data, int pos) {
                // Item clicks in the header reuse the right button's listener: settings on the own
                // page, chat on another user's page, or finishing when the screen was opened from
                // a chat.
                rightButton.performClick();
            }
        });

        tabsController.setListener(new UserTabs.TabListener() {
            @Override
            public void onTabSelected(TabItemHolder tabItemHolder, String tag) {
                // Fragments are kept and toggled with show and hide rather than replaced, so each
                // tab keeps its state between selections.
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    // Arguments are set only on a newly created fragment, so counts passed here
                    // stay as they were when the tab was first opened, even after later 40
                    // responses.
                    if (fragment == null) {
                        fragment = Fragment.instantiate(UserCenterActivity.this, tag);

                        Bundle bundle = new Bundle();
                        bundle.putString("fromUrid", user.getUrid());
                        bundle.putString("fromNickname", user.getDisplayName());

                        // Only the spots and follow tabs get counts, and only the two sheet tabs
                        // get a sheetType (2 or 5); the other tabs receive just the id and display
                        // name.
                        if (spotsFragmentTag.equals(tag)) {
                            if (user != null) {
                                bundle.putString("photosNum", user.getCollectNumText());
                                bundle.putString("spotsNum", user.getAddressBookNumText());
                            }
                        } else if (followFansFragmentTag.equals(tag)) {
                            if (user != null) {
                                bundle.putString("followsNum", user.getAttentionNumText());
                                bundle.putString("fansNum", user.getFansNumText());
                            }
                        } else if (followersSheetFragmentTag.equals(tag)) {
                            bundle.putInt("sheetType", 2);
                        } else if (userSheetFragmentTag.equals(tag)) {
                            bundle.putInt("sheetType", 5);
                        }

                        fragment.setArguments(bundle);
                    }
                    // A fragment already in the manager is shown; a new one is added under its
                    // tag, which lets findFragmentByTag find it next time.
                    if (fragment.isAdded()) {
                        fragmentTransaction.show(fragment);
                    } else {
                        fragmentTransaction.add(R.id.xfl_content, fragment, tag);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }

                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state is saved, and any exception is printed rather than thrown.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabDeselected(TabItemHolder tabItemHolder, String tag) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null && fragment.isAdded()) {
                        fragmentTransaction.hide(fragment);
                        // Leaving the trace tab also resets that fragment to its inner tab 1.
                        if (traceFragmentTag.equals(tag)) {
                            ((TraceFragment) fragment).selectTab(1);
                        }
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // A swipe down calls hideHeader and a swipe up calls showHeader; the methods' effects are
        // described at their definitions.
        scrollGestureHelper = new GestureHandler(
                new GestureHandler.VerticalSwipeListener() {
                    @Override
                    public void onSwipeDown() {
                        hideHeader();
                    }

                    @Override
                    public void onSwipeUp() {
                        showHeader();
                    }

                }).setTapListener(new GestureHandler.TapListener() {
            @Override
            public void onTap(double x, double y) {
                // a tap on the title bar collapses the header and scrolls the current tab to the top
                double defaultBarHeight = CoordTransform.dpToPx(45.0F, UserCenterActivity.this);
                double statusBarHeight = DeviceUtils.getStatusBarHeight(UserCenterActivity.this);
                // y is offset by the status bar height and compared with 45 dp in pixels: with a
                // 75 px status bar and a 135 px bar, a tap at y 150 gives 75, which is below 135
                // and counts.
                if (y - statusBarHeight < defaultBarHeight) {
                    hideHeader();

                    if (tabsController != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // The cast requires the selected tab's fragment to implement
                        // ScrollableFragment; otherwise a ClassCastException is thrown.
                        Fragment fragment = fragmentManager.findFragmentByTag(tabsController.getSelectedKey());
                        if (fragment != null) {
                            ((ScrollableFragment) fragment).scrollToTop();
                        }
                    }
                }
            }
        });
    }
    /**
     * Runs only while the header's y is negative, and animates its top margin from minus its
     * height to 0 over 200 ms; for a 300 px header the margin goes from -300 to 0.
     */
    void hideHeader() {

        if (!(topLayout.getY() >= 0.0f)) {
            ValueAnimator vAnimator = ValueAnimator.ofInt(topLayout.getHeight(), 0);
            vAnimator.setDuration(200);
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                    // The animated value is negated, so growing values push the header further up
                    // and shrinking values bring it back down.
                    params.topMargin = -(Integer) animation.getAnimatedValue();
                    topLayout.setLayoutParams(params);
                }
            });
            vAnimator.start();

            // When the trace tab is selected, its tip dialog is refreshed after the header starts
            // moving.
            if (tabsController != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (traceFragmentTag.equals(tabsController.getSelectedKey())) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tabsController.getSelectedKey());
                    if (fragment != null) {
                        ((TraceFragment) fragment).refreshTipDialog();
                    }
                }
            }

        }
    }
    /**
     * Runs only while the header's y is at least -1, and animates its top margin from 0 to minus
     * its height; a 300 px header ends at -300.
     */
    void showHeader() {
        if (!(topLayout.getY() < -1.0f)) {
            ValueAnimator vAnimator = ValueAnimator.ofInt(0, topLayout.getHeight());
            vAnimator.setDuration(200);
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                    params.topMargin = -(Integer) animation.getAnimatedValue();
                    topLayout.setLayoutParams(params);
                }
            });
            vAnimator.start();

            if (tabsController != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (traceFragmentTag.equals(tabsController.getSelectedKey())) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tabsController.getSelectedKey());
                    if (fragment != null) {
                        ((TraceFragment) fragment).refreshTipDialog();
                    }
                }
            }
        }
    }

    /**
     * Clears the list adapters of UserPostFragment and UserSheetFragment instances to free memory;
     * the fragments themselves stay attached.
     */
    void releaseFragments() {
        Logger.debug("UserCenterActivity", "release, "
                + "TotalActivityCount=" + instanceCount
                + ", curPosInTotal=" + index);
        // getFragments is checked for null before the loop.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof UserPostFragment) {
                    ((UserPostFragment) fragment).clearAdapter();
                } else if (fragment instanceof UserSheetFragment) {
                    ((UserSheetFragment) fragment).clearAdapter();
                }
            }
        }

    }

    /**
     * Every touch reaches the gesture helper before normal dispatch, and the super result is
     * returned unchanged, so the helper watches touches without consuming them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (scrollGestureHelper != null) {
            scrollGestureHelper.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemEvent(int event) {

    }

    /**
     * Dispatches request responses by the event code that was given to RequestHelper.getRequest.
     */
    @Override
    public void onItemEvent(int event, Object data, Object request) {

        switch (event) {
            case 41: {
                User profile = (User) data;
                // A 41 response is used only on the own page and only when it reports no error.
                if (isSelf && !profile.hasError()) {
                    vipStatus = profile.isCheckedIn();
                    profileLoaded = true;
                    if (user != null) {
                        // This covers a 40 response that has already arrived; one that arrives
                        // later gets the same value through profileLoaded.
                        user.setCheckedIn(vipStatus);
                    }

                    // The own id from preferences is written into the profile before its fields
                    // are stored and it is bound to the header.
                    profile.setUrid(AppPreferences.getUrid(this));
                    AppPreferences.setUsername(this, profile.getUsername());
                    AppPreferences.setNickname(this, profile.getDisplayName());
                    AppPreferences.setPhone(this, profile.getPhone());
                    AppPreferences.setUserType(this, "" + profile.getUserType());

                    userHeaderHolder.bindData(profile, 0, false);
                }
            }
            break;
            case 40: {
                // Responses whose request mode is 1 are ignored entirely.
                if (((UserInfoRequest) request).getMode() != 1) {
                    // Replacing user drops any check-in value set by an earlier 41 response, which
                    // is why profileLoaded is checked below.
                    user = (UserStats) data;
                    if (!user.hasError()) {
                        // On the own page, once a 41 response has been handled, its checked-in
                        // status replaces the one in this response. Otherwise the server's value
                        // is kept.
                        if (isSelf && profileLoaded) {
                            user.setCheckedIn(vipStatus);
                        }
                        tabsController.bindStats(user, isSelf);
                        userHeaderHolder.bindData(user, 0, false);
                        userNameView.setText(user.getDisplayName());

                        if (!isSelf) {
                            // Only other users are saved as friends, with 1 or 0 taken from
                            // isFriend.
                            FriendDao friendDao = new FriendDao(app.getDbHelper().getDatabase());
                            friendDao.saveFriend(app, user, user.isFriend() ? 1 : 0,
                                    1);
                        }

                        itemHolder.bind(user.getTags(), 0);
                    }
                }
            } break;
        }

    }

    /**
     * Shows the network error string whatever the event code.
     */
    @Override
    public void onItemEvent(int event, Object data) {
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 19:
                if (resultCode == RESULT_OK && user != null) {
                    // After settings return OK, the memory cache is cleared so that a changed
                    // avatar reloads, and the nickname is reread from preferences before the
                    // header and tags are rebound.
                    ImageLoader.getInstance().getMemoryCache().clear();

                    String nickname = AppPreferences.getNickname(UserCenterActivity.this);

                    user.setNickname(nickname);
                    userNameView.setText(user.getDisplayName());

                    userHeaderHolder.bind(user, 0);
                    itemHolder.bind(user.getTags(), 0);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters by the same hashCode key used in onCreate, before the base class teardown.
        HandlerRegistry.unregister(hashCode());

        super.onDestroy();
    }
}
