/*
 * Runs the logged-in main screen. It shows a discover fragment in the content area and a user
 * fragment in the side drawer, plus a title bar with avatar, search and message buttons and an
 * animated create menu. A Handler registered with HandlerRegistry under key 2 receives app-wide
 * message codes and turns them into UI actions or requests: login expiry, profile changes, party
 * popups, QR scanning and location start/stop. RequestHelper results come back through
 * onItemEvent, keyed by request type, and a finished APK download comes back through onFinish.
 * onCreate builds and registers the handler before the views, and onDestroy unregisters it and
 * stops the shared download job.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.android.IntentIntegrator;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.CrashHandler;
import com.lorvara.spotter.DataSync;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.HelpResManager;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.UploadJob;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.club.CheckinRequest;
import com.lorvara.spotter.club.CreatePartyActivity;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.ListResponse;
import com.lorvara.spotter.datacenter.MessageAckRequest;
import com.lorvara.spotter.datacenter.ProfileRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.UpdateRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.VersionInfo;
import com.lorvara.spotter.datacenter.dao.ImageCacheDao;
import com.lorvara.spotter.dialog.CommonDialog;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.PartyNotifyDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * spotter app的Main Activity，状态为user logged in.
 *
 */
public class MainTabActivity extends FragmentActivity implements ItemEventListener, DownloadJobInfo.DownloadJobListener {

    /**
     * Log tag passed to Logger.debug in onCreate, handleIntent and onDestroy.
     */
    String tag = "MainTabActivity";

    /**
     * Fragment tags are the fragments' class names, so the same string both instantiates a
     * fragment through Fragment.instantiate and finds it again in the FragmentManager.
     */
    final String homeTag = DiscoverFragment.class.getName();

    /**
     * Same scheme for the drawer fragment; showUserFragment looks it up and creates it by this
     * string.
     */
    final String userTag = UserFragment.class.getName();

    DrawerLayout drawerLayout;

    //title bar控件
    View titleBar;
    /**
     * Binds the current user's avatar and names into the title bar; its imageView opens the drawer
     * when tapped.
     */
    UserHolder2 titleBarHelper;
    View searchButton;
    View messageButton;
    /**
     * Visible when the stored message state equals "1", hidden otherwise; see refreshMessageBadge.
     */
    View newMessageBadge;
    /**
     * Not looked up in initViews; refreshMessageBadge guards it with a null check before setting
     * the unread count.
     */
    TextView messageCountView;

    /**
     * Red dot on the user area, visible while AppPreferences.shouldPrompt reports an upgrade to
     * prompt for.
     */
    View userRedDot;

    /**
     * Starts at homeTag. dispatchTouchEvent forwards touches to the discover fragment only while
     * this equals homeTag, and title-bar taps scroll the fragment with this tag to the top.
     */
    String currentTag = homeTag;

    LocoApplication app;
    /**
     * Set by showUserFragment; the null checks before use cover the case where instantiation threw
     * and the exception was swallowed there.
     */
    UserFragment userFragment;

    /**
     * Fed touches in dispatchTouchEvent; it reports taps so that a tap on the title-bar strip
     * scrolls the current page to the top.
     */
    GestureHandler scrollWatcher;

    /**
     * Scan mode taken from arg1 of the scan message, kept so it can be sent again once the camera
     * permission is granted.
     */
    int scanType;
    /**
     * Last version-check result, from request type 72; installApk builds the APK path from its
     * version.
     */
    protected VersionInfo versionInfo;

    /**
     * Receives app-wide message codes once registered under key 2; set to null in onDestroy.
     */
    private Handler handler;

    /**
     * Static, so one APK download job is shared across activity instances. A new download first
     * detaches and stops the previous one, and onDestroy stops and drops it.
     */
    public static DownloadJobInfo downloadJob;

    /**
     * Toggles the operation menu and rotates with its open and close animations.
     */
    ImageView createButton;

    /**
     * Shown over the screen once the menu is fully open; a tap on it closes the menu.
     */
    View maskView;
    View operationLayout;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime = 0;
    /**
     * Duration in milliseconds of both menu animations.
     */
    final long animDuration = 400;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate, intent=" + getIntent());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_maintab);
        app = (LocoApplication) getApplication();
        // Runs first so that a logged-out user is redirected to the start screen. handleIntent
        // calls finish() in that case, but the rest of this method still runs.
        handleIntent(getIntent());

        app.initSdks();

        app.startLocation();// 启动定位
        // Every case is keyed by msg.what. An exception in any case is caught and printed instead
        // of propagating out of the message loop.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                try{
                    switch (msg.what) {
                        // 安装新版失败提示
                        case 4702: {
                            // Sent by installApk when starting the package installer throws.
                            HandlerRegistry.showToast(MainTabActivity.this, "安装失败，请从官网下载安装最新版本");
                            break;
                        }
                        // 登录失效，回到登录页
                        case 4287: {
                            // An arg1 of 0 asks for the login-error toast, and only while a user
                            // is still stored as logged in; any other arg1 clears the session
                            // without a toast.
                            if(msg.arg1 == 0 && AppPreferences.isLoggedIn(app)) {
                                HandlerRegistry.showToast(app, getString(R.string.loginerr));
                            }
                            AppPreferences.clearUser(app);

                            try{
                                // Clearing the image cache may fail; the failure is ignored so the
                                // redirect to the start screen still happens.
                                new ImageCacheDao(app.getDatabase()).clearImageCache();
                            }catch(Exception e){}
                            //重新登录
                            Intent intent = new Intent(MainTabActivity.this, LocoStartActivity.class);
                            // CLEAR_TOP removes activities above an existing start screen in the
                            // task, and finish() closes this one, so no main screen is left behind
                            // the login flow.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        // Only an arg1 of 40 refreshes the title bar; other values are ignored.
                        case 4235: {
                            if(msg.arg1 == 40){
                                refreshUserInfo();
                            }
                            break;
                        }
                        // 用户资料变更
                        case 4286:{
                            refreshUserInfo();
                            break;
                        }
                        case 4400:
                            if(msg.arg1 == 100){
                            }
                            // fall through
                        case 4401:{
                            // Reached for 4401 and by falling through from 4400. A non-null obj is
                            // shown in a party notification dialog, and a non-zero arg2 is
                            // acknowledged as a message id with request type 93 and no callback.
                            // The badge is refreshed in every case, including the empty broadcasts
                            // sent by fetchPopupMessage and by the type 73 result.
                            if(msg.obj != null) {
                                PartyNotifyDialog dialog = new PartyNotifyDialog(MainTabActivity.this);
                                dialog.setBoundData(msg.obj);
                                dialog.show();
                                if(msg.arg2 != 0){
                                    MessageAckRequest request = new MessageAckRequest();
                                    request.setMessageIds(msg.arg2 + "");
                                    RequestHelper.getRequest(93, request, null);
                                }
                            }
                            refreshMessageBadge();
                            break;
                        }
                        // Checks in with the scanned code only when obj holds text and arg1 is
                        // zero or negative; the reply comes back to onItemEvent as request type
                        // 147.
                        case 4108:{
                            // 扫描二维码，验票入场
                            if(msg.obj != null && msg.arg1 <= 0){
                                CheckinRequest qrcheckinRequest = new CheckinRequest(MainTabActivity.this);
                                qrcheckinRequest.setCode(msg.obj.toString());
                                RequestHelper.postRequest(147, qrcheckinRequest, MainTabActivity.this);
                            }
                            break;
                        }
                        // 启动二维码扫描
                        case 4104:{
                            // Saved before the permission check so that onRequestPermissionsResult
                            // can send this message again with the same scan mode once the camera
                            // is granted.
                            scanType = msg.arg1;
                            if(!DeviceUtils.hasCameraPermission(MainTabActivity.this)){
                                DeviceUtils.requestPermissions(MainTabActivity.this, 4104, Manifest.permission.CAMERA);
                                // Returns without calling super.handleMessage; the scan resumes
                                // from onRequestPermissionsResult.
                                return;
                            }else{
                                Intent intent = new Intent(MainTabActivity.this, LocoScanActivity.class);
                                intent.putExtra("scanType", scanType);
                                intent.putExtra("PROMPT_MESSAGE", MainTabActivity.this.getString(R.string.party_checkin_scan));
                                // The SCAN action and the PROMPT_MESSAGE and SCAN_FORMATS extras
                                // follow the ZXing scan-intent conventions, while the explicit
                                // class routes the intent to the in-app scanner.
                                intent.setAction("com.google.zxing.android.SCAN");
                                Collection<String> codeFormats = IntentIntegrator.QR_CODE_TYPES;
                                if (codeFormats != null) {
                                    // Joins the QR format names with commas, e.g. formats A and B
                                    // become "A,B". No leading comma appears, because a comma is
                                    // added only once the builder is non-empty.
                                    StringBuilder joinedFormats = new StringBuilder();
                                    for (String format : codeFormats) {
                                        if (joinedFormats.length() > 0) {
                                            joinedFormats.append(',');
                                        }
                                        joinedFormats.append(format);
                                    }
                                    intent.putExtra("SCAN_FORMATS", joinedFormats.toString());
                                }

                                MainTabActivity.this.startActivity(intent);
                            }
                            break;
                        }
                        // 申请位置权限
                        case 4109:{
                            DeviceUtils.requestPermissions(MainTabActivity.this, 4109, Manifest.permission.ACCESS_COARSE_LOCATION);
                            break;
                        }
                        // Other screens stop location updates with 4308 and restart them with
                        // 4309.
                        case 4308:{
                            app.stopLocation();
                            break;
                        }
                        case 4309:{
                            app.startLocation();
                            break;
                        }
                        // 重新拉取用户资料
                        case 4436:{
                            // The profile reply arrives in onItemEvent as request type 41, which
                            // stores it in preferences.
                            RequestHelper.getRequest(41, new ProfileRequest(), MainTabActivity.this);
                            break;
                        }
                        // Simulates a tap on the user fragment's party-attend row, guarded against
                        // the fragment or the row not existing yet.
                        case 14097:{
                            if(userFragment != null && userFragment.partyAttendLayout != null){
                                userFragment.partyAttendLayout.performClick();
                            }
                            break;
                        }
                    }
                    super.handleMessage(msg);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Registers under key 2, the same key that onDestroy unregisters.
        HandlerRegistry.register(handler, 2);
        initViews();
        bindListeners();
        // Both fragments are committed with commitAllowingStateLoss. userFragment is assigned
        // synchronously in showUserFragment even though the commit runs later.
        showHomeFragment();
        showUserFragment();
        refreshUserInfo();
        refreshMessageBadge();
        // Starts or stops push on a TaskExecutor thread, depending on app.isEnabled().
        TaskExecutor.execute(locationToggleTask);

        // 网络请求
        RequestHelper.getRequest(72, new UpdateRequest(), this);

        // Package-private hook with an empty body here, called after the version request is sent.
        onInitDone();

        //获取信息热点
        fetchPopupMessage();

        // Fetches the profile when no username is stored yet or when the launching intent marks a
        // new user; case 41 of onItemEvent then saves it.
        if(AppPreferences.isLoggedIn(app) && (!StringUtil.isNotEmpty(AppPreferences.getUsername(this)) || getIntent().getBooleanExtra("isNewUser", false))){
            RequestHelper.getRequest(41, new ProfileRequest(), this);
        }
        if(AppPreferences.isLoggedIn(app)){
            // 拉取未设定的资源
            DataSync.fetchSupplementalData(app, null);
        }
        CrashHandler.getInstance().sendCrashReports(); // 上传Log日志
        if(HelpResManager.getInstance(this).isShown(2)){
        }
        // After 5000 ms, asks for coarse location only when the "MainTabLocation" first-show check
        // passes and the permission is not already held. A denial shows an explanation in
        // onRequestPermissionsResult.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(AppPreferences.isFirstShow(MainTabActivity.this, "MainTabLocation", true) && !DeviceUtils.hasCoarseLocationPermission(MainTabActivity.this)){
                    DeviceUtils.requestPermissions(MainTabActivity.this, 4109, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        }, 5000);
        // 清理已安装版本的安装包
        File apkFile = FileUtils.getApkFile(this, DeviceUtils.getVersionName(this));
        // An APK named after the running version is already installed, so any non-empty leftover
        // is deleted; File.length() returns 0 for a missing file, which skips the delete.
        if(apkFile.length() > 0){
            FileUtils.deleteFile(apkFile);
        }
    }

    /**
     * Routes intents delivered to an existing instance. setIntent is not called, so getIntent()
     * keeps the first intent, and the isNewUser checks in onCreate and case 41 see only that one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * parse intent information for any possible actions to be triggered.
     *
     * @param intent
     */
    private void handleIntent(Intent intent){
        // A logged-out user goes to the start screen, which receives the original intent as the
        // "invokeIntent" extra, and this activity finishes.
        if(!AppPreferences.isLoggedIn(app)){
            Intent nextIntent = new Intent(this, LocoStartActivity.class);
            nextIntent.putExtra("invokeIntent", intent);
            startActivity(nextIntent);
            finish();
        }else{
            Logger.debug(tag, "initializeByIntent, intent=" + intent);
            Bundle extras = intent.getExtras();
            // A push target class in "invokeClass" is opened with all the extras, but only if
            // isPushTarget accepts it; any other value falls through to the share and deep-link
            // handling.
            if(extras != null && extras.getSerializable("invokeClass") instanceof Class
                    && isPushTarget((Class<?>)extras.getSerializable("invokeClass"))){
                Intent nextIntent = new Intent(this, (Class<?>)extras.getSerializable("invokeClass"));
                nextIntent.putExtras(extras);
                startActivity(nextIntent);
            }else{
                String type = intent.getType();
                // A single shared image opens the post editor with a one-element list. A non-image
                // type or a missing stream falls through to the deep-link handling.
                if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
                    if (type.startsWith("image/")) {
                        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            uris.add(imageUri);
                            Intent postIntent = new Intent(this, PosteditorFromShareActivity.class);
                            postIntent.putParcelableArrayListExtra("imageUris", uris);
                            startActivity(postIntent);
                            return;
                        }
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && type != null) {
                    // Several shared images are passed on as the received list; a null list falls
                    // through to the deep-link handling.
                    if (type.startsWith("image/")) {
                        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (imageUris != null) {
                            Intent postIntent = new Intent(this, PosteditorFromShareActivity.class);
                            postIntent.putParcelableArrayListExtra("imageUris", imageUris);
                            startActivity(postIntent);
                            return;
                        }
                    }
                }
                // Anything else is treated as a possible deep link from the intent data. A null
                // result starts nothing, and the main screen stays.
                Intent nextIntent = NotificationHelper.getDeepLinkIntent(this, intent.getData());
                if(nextIntent != null){
                    startActivity(nextIntent);
                }
            }
        }
    }

    // Only the screens that NotificationHelper.showNotification names in "invokeClass".
    private boolean isPushTarget(Class<?> cls){
        // Compares by identity, so only these four exact classes match and their subclasses do
        // not.
        return cls == SpotDetailActivity.class || cls == StickDetailActivity.class
                || cls == ChatActivity.class || cls == MissionActivity.class;
    }

    /**
     * Looks up the title-bar and menu views. It must run before bindListeners, which dereferences
     * them.
     */
    protected void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        titleBar = findViewById(R.id.titlebar);
        messageButton = findViewById(R.id.iv_message);
        newMessageBadge = findViewById(R.id.tv_new);
        searchButton = findViewById(R.id.iv_search);
        userRedDot = findViewById(R.id.iv_user_red);

        titleBarHelper = new UserHolder2(titleBar);
        // The avatar is drawn as a circle with a white border of width 2.0.
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer(Color.WHITE, 2.0F)).build();
        titleBarHelper.setImageOptions(options);
        createButton = (ImageView) findViewById(R.id.iv_create);
        maskView = findViewById(R.id.iv_mask);
        operationLayout = findViewById(R.id.layout_op);
    }

    /**
     * Wires the title bar, the create menu, the drawer and the tap-to-top gesture; it needs
     * initViews to have run.
     */
    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainTabActivity.this, SearchActivity.class);
                // When the discover fragment's current page title equals the invitation channel
                // string, search opens with searchType 5; otherwise no searchType extra is sent.
                Fragment f = getSupportFragmentManager().findFragmentByTag(homeTag);
                if(f != null){
                    String pageTitle = ((DiscoverFragment)f).getCurrentPageTitle();
                    if(getString(R.string.channel_invitation).equals(pageTitle)){
                        intent.putExtra("searchType", 5);
                    }
                }
                startActivity(intent);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message center opens as MessageCenterFragment, hosted in a generic wrapper
                // activity that is given the fragment's class name.
                Intent intent = new Intent(MainTabActivity.this, WrapFragmentActvitity.class);
                intent.putExtra("title", getString(R.string.messagecenter));
                intent.putExtra("fragmentName", MessageCenterFragment.class.getName());
                startActivity(intent);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu layout's visibility is its open or closed state. The layout turns
                // visible on the first frame of opening, so a second tap during the animation
                // closes it.
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    closeOperationMenu();
                } else {
                    openOperationMenu();
                }
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOperationMenu();
            }
        });
        // 点击头像打开侧边栏
        titleBarHelper.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer only when it is not already open.
                if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // State 2 is DrawerLayout.STATE_SETTLING, reached as the drawer settles open or
                // closed, and then the user fragment reloads its data. Every state change also
                // refreshes the fragment's views and the title bar.
                if (newState == 2) {
                    userFragment.loadUserInfo();
                }
                if(userFragment != null){
                    userFragment.refreshViews();
                }
                refreshUserInfo();
            }
        });
        // start scroll to top of tab pages.
        scrollWatcher = new GestureHandler().setTapListener(new GestureHandler.TapListener() {
            @Override
            public void onTap(double x, double y) {
                // Ignores taps while the title bar has moved above the top of the screen (negative
                // Y).
                if (titleBar.getY() < 0) return;
                // A tap counts as on the title bar when its Y minus the status bar height is below
                // 45 dp. At 3x density, with a 72 px status bar and 45 dp = 135 px, taps with y
                // below 207 scroll the current page to the top.
                if (y - DeviceUtils.getStatusBarHeight(MainTabActivity.this) < CoordTransform.dpToPx(45, MainTabActivity.this)) {
                    Fragment f = getSupportFragmentManager().findFragmentByTag(currentTag);
                    if(f != null) ((ScrollableFragment)f).scrollToTop();
                }
            }
        });
        scrollWatcher.setSwipeThreshold(30);

    }

    /**
     * Re-reads the user from preferences each time the screen returns, and starts the shared
     * upload job, which onDestroy stops.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        UploadJob.getInstance(getApplicationContext()).start();
    }

    /**
     * Reuses a fragment the FragmentManager already holds under homeTag, or else instantiates one
     * by class name. An added fragment is just shown, and a new one is added to the content
     * container. commitAllowingStateLoss does not throw after state is saved, but then the change
     * may be lost.
     */
    void showHomeFragment() {
        try{
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = fm.findFragmentByTag(homeTag);
            if(f == null) f = Fragment.instantiate(this, homeTag);
            if(f.isAdded()){
                ft.show(f);
            }else{
                ft.add(R.id.layout_contents, f, homeTag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the drawer, but a new fragment replaces whatever is in the user container.
     * The field is assigned before the commit so that callers can use it at once.
     */
    void showUserFragment() {
        try{
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            userFragment = (UserFragment) fm.findFragmentByTag(userTag);
            if(userFragment == null)
                userFragment = (UserFragment) Fragment.instantiate(this, userTag);
            if(userFragment.isAdded()){
                ft.show(userFragment);
            }else{
                ft.replace(R.id.layout_user, userFragment, userTag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The public (View) signature matches what android:onClick in a layout requires; the same
     * holds for createStory and invokeScan.
     */
    public void createParty(View view) {
        Intent intent = new Intent(this, CreatePartyActivity.class);
        startActivity(intent);
    }

    public void createStory(View view) {
        Intent intent = new Intent(this, PosteditorActivity.class);
        intent.putExtra("needRecommend", true);
        startActivity(intent);
    }

    /**
     * Broadcasts the scan message with no arguments, so case 4104 reads arg1 as 0 for scanType.
     */
    public void invokeScan(View view) {
        HandlerRegistry.broadcastEmpty(4104);
    }

    /**
     * Animates an int from 0 to 90 dp over animDuration. Each frame sets the menu's bottom margin
     * to 30 dp plus the value, scales the menu by value/width and rotates the create button by
     * value/(2 dp) degrees. At 3x density, width is 270 px and 2 dp is 6 px, so the button ends at
     * 270/6 = 45 degrees and the margin at 90 + 270 = 360 px.
     */
    void openOperationMenu() {
        final int offset = CoordTransform.dpToPx(30, this);
        final int width = CoordTransform.dpToPx(90, this);
        final float ratio = 1.0F / CoordTransform.dpToPx(2, this);
        ValueAnimator anim = ValueAnimator.ofInt(0, width);
        anim.setDuration(animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = operationLayout.getLayoutParams();
                // Only LinearLayout and FrameLayout params get the margin change; under other
                // parent types the menu still scales and the button still rotates.
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).bottomMargin = offset + (Integer) animation.getAnimatedValue();
                } else if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).bottomMargin = offset + (Integer) animation.getAnimatedValue();
                }
                float scale = (float) ((Integer) animation.getAnimatedValue()) / width;
                operationLayout.setLayoutParams(params);
                operationLayout.setScaleX(scale);
                operationLayout.setScaleY(scale);
                // Values start at 0, so the menu becomes visible on the first frame.
                if ((Integer) animation.getAnimatedValue() >= 0) {
                    operationLayout.setVisibility(View.VISIBLE);
                }
                createButton.setRotation((Integer) animation.getAnimatedValue() * ratio);
                // The mask appears only on the frame where the value reaches width, so taps
                // outside the menu close it only once it is fully open.
                if ((Integer) animation.getAnimatedValue() >= width) {
                    maskView.setVisibility(View.VISIBLE);
                }
            }
        });
        // A failure to start the animation is ignored, and the menu stays as it was.
        try{
            anim.start();
        }catch(Exception e){}
    }

    /**
     * Mirror of openOperationMenu, running from width down to 0; it is public so it can be called
     * from outside this class as well.
     */
    public void closeOperationMenu() {
        final int offset = CoordTransform.dpToPx(30, this);
        final int width = CoordTransform.dpToPx(90, this);
        final float ratio = 1.0F / CoordTransform.dpToPx(2, this);
        // Hidden before the animation starts, so the mask stops catching taps at once instead of
        // at the end.
        maskView.setVisibility(View.GONE);
        ValueAnimator anim = ValueAnimator.ofInt(width, 0);
        anim.setDuration(animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = operationLayout.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).bottomMargin = offset + (Integer) animation.getAnimatedValue();
                } else if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).bottomMargin = offset + (Integer) animation.getAnimatedValue();
                }
                float scale = (float) ((Integer) animation.getAnimatedValue()) / width;
                operationLayout.setLayoutParams(params);
                operationLayout.setScaleX(scale);
                operationLayout.setScaleY(scale);
                // On the last frame, value 0, the menu is set GONE, and the rotation below returns
                // the button to 0 degrees.
                if ((Integer) animation.getAnimatedValue() <= 0) {
                    operationLayout.setVisibility(View.GONE);
                }
                createButton.setRotation((Integer) animation.getAnimatedValue() * ratio);
            }
        });
        try{
            anim.start();
        }catch(Exception e){}
    }

    /**
     * Rebuilds the title bar from the user id, username and nickname stored in preferences rather
     * than from any network result, so it shows whatever was last saved there.
     */
    void refreshUserInfo() {
        titleBarHelper.bind(new User(AppPreferences.getUrid(this), AppPreferences.getUsername(this), AppPreferences.getNickname(this)), 0);
        // 检查版本升级，添加红点
        if(AppPreferences.shouldPrompt(this)){
            // Same red-dot rule as the type 72 result in onItemEvent; both read
            // AppPreferences.shouldPrompt.
            userRedDot.setVisibility(View.VISIBLE);
        }else{
            userRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only preferences; callers store the new state first, as case 73 does, and then trigger
     * this through the 4401 message.
     */
    void refreshMessageBadge(){

        // Compared as the string "1", so any other stored state, including null, hides the badge.
        if("1".equals(AppPreferences.getMessageState(this))){
            newMessageBadge.setVisibility(View.VISIBLE);
        }else{
            newMessageBadge.setVisibility(View.GONE);
        }
        if(messageCountView != null){
            // A stored count of 3 shows "3", while 0 or a negative count hides the view.
            int n = AppPreferences.getMessageStateNum(this);
            if(n > 0){
                messageCountView.setText(n + "");
                messageCountView.setVisibility(View.VISIBLE);
            }else{
                messageCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on a TaskExecutor thread from onCreate and touches no views; push starts when
     * app.isEnabled() is true and stops otherwise.
     */
    private Runnable locationToggleTask = new Runnable(){

        @Override
        public void run(){
            if(app.isEnabled()){
                LocoUtils.startPush(app);
            }else{
                LocoUtils.stopPush(app);
            }
        }
    };

    @Override
    public void onStart(DownloadJobInfo job, String event) {

    }

    @Override
    public void onFinish(DownloadJobInfo job, String event) {
        // A downloaded archive newer than the installed app opens the installer; otherwise the
        // downloaded file is deleted.
        if(DeviceUtils.isNewerApkArchive(this, job.getFilePath())){
            installApk();
        }else{
            FileUtils.deleteFilePath(job.getFilePath());
        }
    }

    @Override
    public void onStatusChanged(DownloadJobInfo job, String event) {

    }

    /**
     * Opens the system installer for the APK file named after versionInfo's version.
     * NotificationHelper.getFileUri receives the intent as well as the file. Any failure is
     * reported to the handler as 4702, which shows the install-failure toast.
     */
    private void installApk() {
        try{
            File apkFile = FileUtils.getApkFile(this, versionInfo.getVersion());
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The APK archive MIME type makes ACTION_VIEW resolve to the package installer.
            intent.setDataAndType(NotificationHelper.getFileUri(this, intent, apkFile), "application/vnd.android.package-archive");

            startActivity(intent);
        }catch(Exception e){
            HandlerRegistry.sendEmpty(handler, 4702);
        }
    }

    /**
     * Only when logged in, fetches the message-state JSON on a worker thread, stores its "state"
     * and decides which popup, if any, to broadcast as code 4401.
     */
    void fetchPopupMessage(){
        if(AppPreferences.isLoggedIn(app)){
            TaskExecutor.execute(new Runnable(){

                @Override
                public void run(){
                    // A blocking network call, hence the worker thread. A null or malformed reply
                    // throws in the JSONObject constructor and ends in the empty catch, so nothing
                    // is broadcast.
                    String json = RemoteServer.getInstance().getMessageStateUrl((Context) app);
                    try{
                        JSONObject root = new JSONObject(json);
                        AppPreferences.setMessageState(MainTabActivity.this, root.optString("state"));
                        JSONObject dataObj = root.optJSONObject("data");
                        // Type 3 content is parsed as ActivityInfo and Type 53 content as
                        // PartyDetail. Either one is shown only if its label or title is
                        // non-empty.
                        if(dataObj != null && 3 == dataObj.optInt("Type")){
                            // show ActivityInfo dialog
                            ActivityInfo activityInfo = new ActivityInfo();
                            activityInfo.parseJson(new JSONObject(dataObj.optString("Content")));
                            if(StringUtil.isNotEmpty(activityInfo.getLabel2())){
                                // The MSID goes in arg2, e.g. MSID 57 becomes arg2 57, which the
                                // handler acknowledges with request type 93 after showing the
                                // dialog. The return skips the empty broadcast below.
                                HandlerRegistry.broadcastWithArgsAndObject(4401, 0, dataObj.optInt("MSID"), activityInfo);
                                return;
                            }
                        }else if(dataObj != null && 53 == dataObj.optInt("Type")){
                            // show party dialog
                            PartyDetail partyDetail = new PartyDetail();
                            partyDetail.parseJson(new JSONObject(dataObj.optString("Content")));
                            if(StringUtil.isNotEmpty(partyDetail.getTitle())){
                                HandlerRegistry.broadcastWithArgsAndObject(4401, 0, dataObj.optInt("MSID"), partyDetail);
                                return;
                            }
                        }
                        // Reached when "data" is missing, has another Type, or parsed to an empty
                        // label or title; the handler then shows no dialog and only refreshes the
                        // badge.
                        HandlerRegistry.broadcastEmpty(4401);
                    }catch(Exception e){
                    }
                }
            });
        }
    }

    @Override
    public void onItemEvent(int requestOrDownloadType) {

    }

    @Override
    public void onItemEvent(int requestType, Object result) {

    }

    /**
     * Handles RequestHelper results by request type: 72 version check, 73 message list, 41 profile
     * and 147 check-in; other types are ignored.
     */
    @Override
    public void onItemEvent(int requestType, Object result, Object extras) {
        switch (requestType) {
            case 72: {    //version update
                // Kept in the field for installApk, which rebuilds the APK path from the same
                // version.
                versionInfo = (VersionInfo) result;
                if (!versionInfo.isFailed()) {
                    AppPreferences.setVersionName(this, versionInfo.getVersion());
                    // The version and force flag are stored first, so that shouldPrompt below sees
                    // them.
                    AppPreferences.setForced(this, versionInfo.getVersion(), versionInfo.isForce());
                    // 检查版本升级，添加红点
                    if(AppPreferences.shouldPrompt(this)){
                        userRedDot.setVisibility(View.VISIBLE);
                    }else{
                        userRedDot.setVisibility(View.GONE);
                    }
                    if (versionInfo.hasNewerVersion()) {
                        final CommonDialog commonDialog = new CommonDialog(this);
                        // A forced update makes the dialog non-cancelable and hides its cancel
                        // button.
                        commonDialog.setCancelable(!versionInfo.isForce());
                        commonDialog.setCancelVisible(versionInfo.isForce() ? false : true);
                        File apkFile = FileUtils.getApkFile(this, versionInfo.getVersion());
                        // An existing file counts only if it is over 10 bytes and newer than the
                        // installed app. A 0- or 5-byte leftover skips the archive check, so the
                        // dialog offers a download instead of an install.
                        boolean hasExist = apkFile.length() > 10 ? DeviceUtils.isNewerApkArchive(this, apkFile.getAbsolutePath()) : false;
                        if (hasExist) {
                            commonDialog.setContent(getString(R.string.HasNewVersion) + ":" + versionInfo.getVersion()
                                    + "\n" + versionInfo.getDescription());
                            commonDialog.setConfirm("安装", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    installApk();
                                }
                            }).show();
                        } else {
                            commonDialog.setContent(getString(R.string.HasNewVersion) + ":" + versionInfo.getVersion()
                                    + "\n" + versionInfo.getDescription());
                            commonDialog.setConfirm("更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 下载最新版本
                                    if (downloadJob != null) {
                                        // The earlier job is detached and stopped before the
                                        // shared static job is replaced, so it no longer calls
                                        // this activity back.
                                        downloadJob.clearListeners();
                                        downloadJob.stopDownload();
                                    }
                                    // Saved as spotter_<version>.apk in the download directory;
                                    // this activity is the listener, so onFinish runs when the
                                    // download completes.
                                    downloadJob = new DownloadJobInfo(FileUtils.getDownloadDir(MainTabActivity.this).getAbsolutePath(), "spotter_" + versionInfo.getVersion() + ".apk", versionInfo.getUrl(), (MainTabActivity.this));
                                    downloadJob.start();
                                }
                            }).show();
                        }
                    }
                }
                break;
            }
            case 73: {
                // Stores the state and unread count. The stored message id only moves forward: it
                // changes only when there are messages and the new id is larger, e.g. stored 120
                // and new 118 leaves 120.
                ListResponse response = (ListResponse)result;
                if(!response.isFailed()){
                    AppPreferences.setMessageState(this, response.getState()+"");
                    AppPreferences.setMessageStateNum(this, response.getNum());
                    ChatMessage msg = response.getData();
                    if(response.getNum() > 0 && msg != null && msg.getMessageId() > AppPreferences.getMessageId(this)){
                        AppPreferences.setMessageId(this, msg.getMessageId());
                    }
                }
                // Sent whether or not the request failed, so the badge is redrawn from the stored
                // values either way.
                HandlerRegistry.broadcastEmpty(4401);
                break;
            }
            case 41: {
                // Copies the profile fields into preferences. The verification reply is stored
                // under a per-user key "verify_reply@" plus the user id, and is set to an empty
                // string when absent.
                User user = (User) result;
                if(!user.isFailed()){
                    AppPreferences.setNickname(this, user.getNickname());
                    AppPreferences.setUsername(this, user.getUsername());
                    AppPreferences.setPhone(this, user.getPhone());
                    AppPreferences.setUserType(this, user.getUserType() + "");
                    if(user.getVerifyResult() != null){
                        AppPreferences.setValue(this, "verify_reply@" + AppPreferences.getUrid(this), user.getVerifyResult().toJson().toString());
                    }else{
                        AppPreferences.setValue(this, "verify_reply@" + AppPreferences.getUrid(this), "");
                    }
                    // A new user without a phone is sent to phone binding, guarded by a first-show
                    // check keyed "31@" plus the user id.
                    if(!StringUtil.isNotEmpty(user.getPhone()) && getIntent().getBooleanExtra("isNewUser", false)){
                        if(AppPreferences.isFirstShow(this, "31@" + AppPreferences.getUrid(this), true)){
                            startActivity(new Intent(this, BindPhoneActivity.class));
                        }
                    }
                    if(userFragment != null){
                        userFragment.refreshViews();
                    }
                }
                break;
            }
            // Error codes 0 and 1 mean the check-in succeeded, 2 means it failed, and 10 opens the
            // party screen with details from the result.
            case 147:{
                JsonModel resultobj = (JsonModel)result;
                if(resultobj.getErrorCode() == 0 || resultobj.getErrorCode() == 1){
                    HandlerRegistry.showToast(this, getString(R.string.party_msg_checkin_success));
                }else if(resultobj.getErrorCode() == 2){
                    HandlerRegistry.showToast(this, getString(R.string.party_msg_checkin_fail));
                }else if(resultobj.getErrorCode() == 10){
                    Intent intent = new Intent(this, PartyActivity.class);
                    PartyDetail partyDetail = (PartyDetail)result;
                    intent.putExtra("partyId", partyDetail.getPartyId() + "");
                    intent.putExtra("organizerId", partyDetail.getOrganizer().getId());
                    intent.putExtra("quickCheckin", partyDetail.isQuickCheckin());
                    if(partyDetail.getTicket() != null){
                        intent.putExtra("userCode", partyDetail.getTicket().getCode());
                    }
                    startActivity(intent);
                } else{
                    CheckinRequest request = (CheckinRequest)extras;
                    String url = request.getDecodedCode();
                    if(StringUtil.isUrl(url)){
                        Intent intent = new Intent(this, TBSWebViewActivity.class);
                        intent.putExtra("uri", url);
                        startActivity(intent);
                    }else if(url.startsWith("weixin://")){
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // weixin link; it is printed and ignored.
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        HandlerRegistry.showToast(this, getString(R.string.party_msg_qrcode_fail));
                    }
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    void onInitDone(){
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scrollWatcher != null) {
            scrollWatcher.onTouch(event);
        }
        // While the discover page is current, its touch interceptor may consume the event, and
        // then the normal dispatch to child views is skipped. Before this check, each touch is fed
        // to the tap watcher when it exists.
        if (homeTag.equals(currentTag)) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(homeTag);
            boolean isTouched = false;
            if(f != null){
                DiscoverFragment homeFragment = (DiscoverFragment)f;
                GestureHandler.TouchListener listener = homeFragment.getTouchInterceptor();
                if(listener != null){
                    isTouched = listener.onTouch(event);
                }
            }
            if(isTouched) return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //告诉图片缓存类响应低内存
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onBackPressed() {
        // First closes an open drawer. Otherwise, a press more than 2000 ms after the recorded
        // time shows the exit toast and records the time, and a press within 2000 ms finishes the
        // activity and calls app.onTerminate().
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            //手机连续点击俩次间隔小于2s直接退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // E.g. presses at 10000 ms and 11500 ms exit, while presses at 10000 ms and 12500
                // ms only show the toast again.
                Toast.makeText(app, getString(R.string.exit_words), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
                app.onTerminate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy");
        // Unregisters key 2 so that broadcasts stop reaching this handler. It then stops and
        // detaches the static download job, stops the upload job started in onResume, and nulls
        // the handler.
        HandlerRegistry.unregister(2);
        if(downloadJob != null){
            downloadJob.stopDownload();
            downloadJob.clearListeners();
            downloadJob = null;
        }
        UploadJob.getInstance(getApplicationContext()).stop();
        handler = null;
        HelpResManager.getInstance(this).release();
        super.onDestroy();
    }

    /**
     * Shows a hint when a requested permission was denied, otherwise continues the pending action.
     *
     * @param requestCode the request code.
     * @param permissions the requested permissions.
     * @param grantResults the grant result of each permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {// 接收返回结果
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the permission request was interrupted, so nothing is shown or
        // resumed.
        if(grantResults.length == 0)
            return;
        for(int i = 0;i < grantResults.length;i++){
            // The first denied permission decides the outcome: a message dialog is prepared for
            // the request code, and the method returns without resuming the action.
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                MessageDialog msgDialog = new MessageDialog(this);
                switch (requestCode){
                    case 4104:{
                        msgDialog.setContent("扫描活动签到码需要获取相机权限");
                        try{
                            msgDialog.show();
                        }catch(Exception e){
                        }
                        break;
                    }
                    case 4105:{
                        msgDialog.setContent("录视频需要获取相机权限");
                        break;
                    }
                    case 4109:{
                        msgDialog.setContent("开启位置信息权限，以便更好的使用推荐、搜索、超级声波等功能");
                        try{
                            msgDialog.show();
                        }catch(Exception e){
                        }
                        break;
                    }
                    default:{
                        break;
                    }
                }
                return;
            }
        }
        switch (requestCode){
            case 4104:{
                // Camera granted: sends the scan message to this handler again with the saved
                // scanType as arg1, so case 4104 now passes its permission check and opens the
                // scanner.
                HandlerRegistry.sendWithArgs(handler, requestCode, scanType, 0);
                break;
            }
            case 4105:{
                // A granted 4105 calls invokeScan, which broadcasts a scan with scanType 0.
                invokeScan(null);
                break;
            }
            default:{
                break;
            }
        }
    }
}
