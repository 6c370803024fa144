/*
 * Hosts the settings screen, where the user edits nickname, avatar, phone, tags and password,
 * toggles push and privacy, clears the image cache and checks for, downloads and installs app
 * updates. Clicks build request objects and send them through RequestHelper under a numeric id,
 * and the results come back through the three onItemEvent overloads, which switch on that same id
 * to update preferences and views. Download progress arrives on the download job's thread as
 * onStart, onFinish and onStatusChanged calls; these only post message codes to the shared
 * handler, which updates the views on the main thread. The download job is a static on
 * MainTabActivity, so it outlives this screen, and the screen attaches and detaches itself as a
 * listener.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.NotificationHelper;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ConfigRequest;
import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.GetSettingRequest;
import com.lorvara.spotter.datacenter.InviteCodeRequest;
import com.lorvara.spotter.datacenter.InviteInfo;
import com.lorvara.spotter.datacenter.MapUrls;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.PrivacyResult;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SettingRequest;
import com.lorvara.spotter.datacenter.SystemConfig;
import com.lorvara.spotter.datacenter.UpdateRequest;
import com.lorvara.spotter.datacenter.UpdateUserRequest;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.VersionInfo;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.spotter.dialog.InviteQrDialog;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.PhoneWithCodeDialog;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Acts as the result listener for every request it sends and as a listener on the shared apk
 * download job.
 */
public class SettingActivity extends BaseActivity implements ItemEventListener, DownloadJobInfo.DownloadJobListener {
    ImageView avatarImage;
    TextView bindPhoneText;
    private RelativeLayout clearCacheLayout;
    private TextView clearCacheText;
    private View updateLayout;
    View waitingBar;
    /**
     * Same object as MainTabActivity.downloadJob whenever it is set here, so a download started on
     * this screen keeps going after it closes and is picked up again on the next visit.
     */
    DownloadJobInfo downloadJob;
    /**
     * Main-thread handler that turns download callbacks and logout into view changes; it also runs
     * the delayed nickname save.
     */
    Handler handler;
    private RelativeLayout helpLayout;
    DisplayImageOptions displayOptions;
    /**
     * Uploads the cropped avatar picked in SelectPictureActivity; a fresh listener is set on each
     * pick.
     */
    UploadManager imageUploader;
    View inviteQrLayout;
    View logoutView;
    com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener;
    TextView phoneLabel;
    View phoneLayout;
    TextView phoneText;
    RadioGroup radioGroup;
    View tagLayout;
    View versionRedDot;
    EditText nicknameEdit;
    View editPasswordLayout;
    TextView accountText;
    View modifyTagView;
    View editNicknameView;
    View editAvatarView;
    /**
     * Last version-check result; only the request-72 success branch writes it.
     */
    VersionInfo versionInfo;
    TextView updateStatusText;
    ProgressBar updateProgress;
    private RelativeLayout aboutLayout;
    private ImageView notifySwitch;
    private ImageView privacySwitch;
    /**
     * Kept so the phone-update success branch can dismiss it.
     */
    PhoneWithCodeDialog phoneCodeDialog;
    /**
     * Kept so the success branch of request 47 and the cancel button can dismiss it.
     */
    private Dialog passwordDialog;
    /**
     * Read from the intent, defaulting to 0; when it is 2 the phone row shows the number
     * read-only, with no bind or modify button.
     */
    int userType;
    /**
     * Parcelled user passed by the caller; its tag list is sent to the tag picker and its urid
     * names the disk-cache entry removed after an avatar upload.
     */
    User user;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ctrl_setting);
        this.userType = getIntent().getIntExtra("userType", 0);
        this.user = (User) getIntent().getParcelableExtra("user");
        // Reuses a download that is still running, or was left over from an earlier visit, so
        // progress can be shown again instead of starting a second download.
        this.downloadJob = MainTabActivity.downloadJob;
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Sent to this handler when the user logs out; closing the screen here is the
                    // reply.
                    case 4287:
                        SettingActivity.this.finish();
                        return;
                    // Posted from onFinish when the download completes.
                    case 4697:
                        if (SettingActivity.this.downloadJob != null) {
                            SettingActivity.this.updateProgress.setVisibility(View.INVISIBLE);
                            // The file is installed only if it is a readable apk newer than the
                            // running app; anything else is deleted so the next click downloads it
                            // again instead of retrying a broken file.
                            if (DeviceUtils.isNewerApkArchive(SettingActivity.this, SettingActivity.this.downloadJob.getFilePath())) {
                                SettingActivity.this.updateStatusText.setText("安装");
                                SettingActivity.this.installApk(new File(SettingActivity.this.downloadJob.getFilePath()));
                                return;
                            } else {
                                FileUtils.deleteFilePath(SettingActivity.this.downloadJob.getFilePath());
                                SettingActivity.this.updateStatusText.setText("文件出错,请重试");
                                return;
                            }
                        }
                        return;
                    // Posted from onStart; the bar's max and position are set from the job's total
                    // and current byte counts.
                    case 4698:
                        if (SettingActivity.this.downloadJob != null) {
                            // Byte counts are long and are narrowed to int because ProgressBar
                            // only takes ints.
                            SettingActivity.this.updateProgress.setMax((int) SettingActivity.this.downloadJob.getTotalSize());
                            SettingActivity.this.updateProgress.setProgress((int) SettingActivity.this.downloadJob.getCurSize());
                            // A job that is idle but not completed counts as paused; a completed
                            // idle job leaves the status text as it is.
                            if (SettingActivity.this.downloadJob.isIdle() && !SettingActivity.this.downloadJob.isCompleted()) {
                                SettingActivity.this.updateStatusText.setText("已暂停");
                                return;
                            } else if (SettingActivity.this.downloadJob.isDownloading()) {
                                SettingActivity.this.updateStatusText.setText("下载中");
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    // Posted from onStatusChanged.
                    case 4700:
                        SettingActivity.this.updateStatusText.setText("暂停");
                        return;
                    // Posted by installApk when the install intent cannot be started.
                    case 4702:
                        HandlerRegistry.showToast(SettingActivity.this, "安装失败，请从官网下载安装最新版本");
                        return;
                    default:
                        return;
                }
            }
        };
        // Registers the handler under key 19 so HandlerRegistry can reach it; onDestroy
        // unregisters the same key.
        HandlerRegistry.register(this.handler, 19);
        this.imageUploader = new UploadManager();
        // Shows a transparent placeholder while loading and draws the loaded avatar cropped to a
        // circle.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
        this.loadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Falls back to a coloured circle with the nickname's first letter
                char c = 'A';
                if (SettingActivity.this.avatarImage != null) {
                    // Letter size of 14 dp, converted to pixels for the avatar view's screen
                    // density.
                    int dpToPx = CoordTransform.dpToPx(14.0f, SettingActivity.this.avatarImage.getContext());
                    String upperCase = AppPreferences.getNickname(SettingActivity.this).toUpperCase();
                    if (upperCase != null && !upperCase.isEmpty()) {
                        c = upperCase.charAt(0);
                    }
                    // Colour index is (urid + letter code) mod 20, so the same user always gets
                    // the same colour; for example urid 7 and 'A' (65) give 72 % 20 = 12.
                    SettingActivity.this.avatarImage.setImageDrawable(new TextCircleDrawable(c + "", Color.BLACK, dpToPx, UserHolder2.avatarColors[(FormatUtil.parseInt(AppPreferences.getUrid(SettingActivity.this)) + c) % 20]));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
        // Must run before anything below, because every view field used later is assigned here.
        bindActionBarViews();
        // Login type 1 users cannot rename; tapping the edit icon shows the bind-account dialog
        // instead.
        if (AppPreferences.getLoginType(this) == 1) {
            this.nicknameEdit.setEnabled(false);
        }
        // Setting the text here also fires the TextWatcher added later only if it were already
        // attached, so bindListeners runs after this to avoid queuing a save for the stored
        // nickname.
        setNickname(AppPreferences.getNickname(this));
        this.accountText.setText("Spotter ID:" + AppPreferences.getUsername(this));
        refreshPhoneInfo();
        // Shows the locally saved privacy flag first; the request-71 reply replaces it with the
        // server value.
        setPrivacyEnabled(AppPreferences.isTraceHidden(this));
        // Calling setNotifyEnabled starts or stops push to match the stored flag, not just the
        // switch image.
        if (AppPreferences.isNotifyEnabled(this)) {
            setNotifyEnabled(true);
        } else {
            setNotifyEnabled(false);
        }
        bindListeners();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Walks the image loader's disk cache off the main thread and rounds to two
                // decimals, e.g. 12.3456 becomes 1234.56, then 1235, then 12.35.
                final float round = Math.round(FormatUtil.convertSize(folderSize(ImageLoader.getInstance().getDiskCache().getDirectory()), 3) * 100.0d) / 100.0f;
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Label update has to run on the UI thread because the size was computed
                        // on the executor.
                        SettingActivity.this.clearCacheText.setText(SettingActivity.this.getString(R.string.menu_clear) + '(' + round + " MB)");
                    }
                });
            }
        });
        // Fetches server settings; the reply, handled under 71, sets the privacy switch.
        RequestHelper.getRequest(71, new GetSettingRequest(), this);
        // The avatar URL is built from the stored urid; on failure the loading listener draws the
        // letter circle.
        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().getUserAvatarUrl(FormatUtil.parseInt(AppPreferences.getUrid(this))), this.avatarImage, this.displayOptions, this.loadingListener);
        // Restores update state: a running download shows its progress bar, a finished newer apk
        // shows the install label, and with no job a previously downloaded apk for the stored
        // version name is checked.
        if (this.downloadJob != null) {
            this.downloadJob.addListener(this);
            if (this.downloadJob.isDownloading()) {
                this.updateProgress.setVisibility(View.VISIBLE);
            } else if (DeviceUtils.isNewerApkArchive(this, this.downloadJob.getFilePath())) {
                this.updateStatusText.setText("安装");
            }
        } else if (DeviceUtils.isNewerApkArchive(this, FileUtils.getApkFile(this, AppPreferences.getVersionName(this)).toString())) {
            this.updateStatusText.setText("安装");
        }
        // Red dot marks that a newer version than the installed one is recorded in preferences.
        if (AppPreferences.isVersionOutdated(this)) {
            this.versionRedDot.setVisibility(View.VISIBLE);
        } else {
            this.versionRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createActionBarView() {
        // Inflated with no parent, so layout params come from whatever container the base class
        // places it in.
        return getLayoutInflater().inflate(R.layout.action_bar_base, null);
    }

    @Override
    protected void bindActionBarViews() {
        this.backButton = (ImageView) findViewById(R.id.xivback);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setText(getString(R.string.str_setting));
        this.avatarImage = (ImageView) findViewById(R.id.imageview);
        this.editAvatarView = findViewById(R.id.iv_editimg);
        this.nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        this.editNicknameView = findViewById(R.id.iv_edit);
        this.accountText = (TextView) findViewById(R.id.tv_account);
        this.phoneLayout = findViewById(R.id.layout_phone);
        this.phoneLabel = (TextView) findViewById(R.id.tv_setting_phone);
        this.phoneText = (TextView) findViewById(R.id.tv_phone);
        this.bindPhoneText = (TextView) findViewById(R.id.tv_bindphone);
        this.tagLayout = findViewById(R.id.layout_tag);
        this.modifyTagView = findViewById(R.id.tv_modify_tag);
        this.editPasswordLayout = findViewById(R.id.layout_editpassword);
        // Guarded because the password row may be absent from the layout; only login type 0 shows
        // it.
        if (this.editPasswordLayout != null) {
            if (AppPreferences.getLoginType(this) == 0) {
                this.editPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                this.editPasswordLayout.setVisibility(View.GONE);
            }
        }
        this.logoutView = findViewById(R.id.tv_logout);
        this.notifySwitch = (ImageView) findViewById(R.id.switch1);
        this.privacySwitch = (ImageView) findViewById(R.id.switch2);
        this.updateLayout = findViewById(R.id.xrlupdate);
        this.versionRedDot = findViewById(R.id.iv_version_red);
        this.updateProgress = (ProgressBar) findViewById(R.id.progressbar);
        this.waitingBar = findViewById(R.id.waittingbar);
        this.updateStatusText = (TextView) findViewById(R.id.tv_versionupdate_status);
        this.aboutLayout = (RelativeLayout) findViewById(R.id.xrlabout);
        this.clearCacheLayout = (RelativeLayout) findViewById(R.id.xrlclear);
        this.clearCacheText = (TextView) findViewById(R.id.xtvclear);
        this.inviteQrLayout = findViewById(R.id.layout_invite_qr);
        this.helpLayout = (RelativeLayout) findViewById(R.id.xrlhelp);
        this.radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void bindListeners() {
        this.editNicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkBindAccount shows the bind dialog and returns true for login type 1, so the
                // keyboard opens only for other accounts.
                if (!SettingActivity.this.checkBindAccount()) {
                    DeviceUtils.showKeyboard(SettingActivity.this.nicknameEdit);
                }
            }
        });
        // Saves the nickname 2.5 seconds after the last edit
        this.nicknameEdit.addTextChangedListener(new TextWatcher() {
            Runnable saveRunnable = new Runnable() {
                @Override
                public void run() {
                    // Blank input is never sent; the username is used as the nickname instead.
                    if (!StringUtil.isNotEmpty(pendingNickname)) {
                        pendingNickname = AppPreferences.getUsername(SettingActivity.this);
                    }
                    // Skips the request when the text equals the stored nickname, e.g. after
                    // setNickname fills in the saved value.
                    if (!pendingNickname.equals(AppPreferences.getNickname(SettingActivity.this))) {
                        UpdateUserRequest updateUserRequest = new UpdateUserRequest();
                        updateUserRequest.setNickname(pendingNickname);
                        // Request 47 carries only the nickname, which lets the result branch know
                        // to store the nickname.
                        RequestHelper.postRequest(47, updateUserRequest, SettingActivity.this);
                    }
                }
            };
            String pendingNickname;

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Holds the latest text so the delayed runnable sends what was typed last, not
                // what was typed when it was scheduled.
                this.pendingNickname = editable.toString();
                if (SettingActivity.this.handler != null) {
                    // Removing then reposting restarts the 2.5 s timer on each edit, so typing
                    // "abc" with 1 s between keys sends a single save 2.5 s after the "c".
                    SettingActivity.this.handler.removeCallbacks(this.saveRunnable);
                    SettingActivity.this.handler.postDelayed(this.saveRunnable, 2500L);
                }
            }
        });
        this.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A read-only phone row, userType 2, ignores taps; otherwise the tap acts like the
                // bind button.
                if (SettingActivity.this.userType != 2) {
                    SettingActivity.this.bindPhoneText.performClick();
                }
            }
        });
        this.bindPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.showPhoneBindDialog();
            }
        });
        this.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole tag row forwards to the modify link so both open the same picker.
                SettingActivity.this.modifyTagView.performClick();
            }
        });
        this.modifyTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UserTagChooseAcitivty.class);
                intent.putExtra("fromSetting", true);
                // The current tags are passed in so the picker starts from them; the choice
                // returns under request code 32.
                intent.putParcelableArrayListExtra("tags", SettingActivity.this.user.getTags());
                SettingActivity.this.startActivityForResult(intent, 32);
            }
        });
        this.editPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.showChangePasswordDialog();
            }
        });
        this.updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click cycle: pause a running download unless the version is forced, install a
                // finished valid apk, or restart a job whose file is missing or invalid.
                if (SettingActivity.this.downloadJob != null) {
                    if (SettingActivity.this.downloadJob.isDownloading()) {
                        // A forced update cannot be paused from here, so the click does nothing
                        // while it downloads.
                        if (!AppPreferences.isForced(SettingActivity.this, AppPreferences.getVersionName(SettingActivity.this))) {
                            SettingActivity.this.downloadJob.stopDownload();
                        }
                    } else if (DeviceUtils.isNewerApkArchive(SettingActivity.this, SettingActivity.this.downloadJob.getFilePath())) {
                        SettingActivity.this.installApk(new File(SettingActivity.this.downloadJob.getFilePath()));
                    } else {
                        SettingActivity.this.downloadJob.start();
                    }
                } else if (DeviceUtils.isNewerApkArchive(SettingActivity.this, FileUtils.getApkFile(SettingActivity.this, AppPreferences.getVersionName(SettingActivity.this)).toString())) {
                    SettingActivity.this.installApk(FileUtils.getApkFile(SettingActivity.this, AppPreferences.getVersionName(SettingActivity.this)));
                } else {
                    RequestHelper.getRequest(72, new UpdateRequest(), SettingActivity.this);
                }
            }
        });
        this.aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
        this.clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.clearcache_title);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Label shows zero straight away; the directories are cleared afterwards
                        // without recomputing the size.
                        SettingActivity.this.clearCacheText.setText(SettingActivity.this.getString(R.string.menu_clear) + " (0.0 MB)");
                        File externalCacheDir = SettingActivity.this.getExternalCacheDir();
                        // External storage may be unavailable, in which case getExternalCacheDir
                        // returns null and only internal download files are removed.
                        if (externalCacheDir != null) {
                            FileUtils.clearDirectory(externalCacheDir + "/download");
                        }
                        FileUtils.clearDirectory(SettingActivity.this.getCacheDir() + "/download");
                        // Also empties the image loader disk cache, the directory whose size the
                        // label reports.
                        ImageLoader.getInstance().clearDiskCache();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
        this.inviteQrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invite info comes back under 69 and is shown as a QR dialog.
                RequestHelper.getRequest(69, new InviteCodeRequest(), SettingActivity.this);
            }
        });
        this.helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ChatActivity.class);
                // Help opens a chat whose peer is the system account stored in preferences.
                intent.putExtra("user", new User(AppPreferences.getSystemAccount(view.getContext()), "system"));
                SettingActivity.this.startActivity(intent);
            }
        });
        this.notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag rather than the switch image, so the toggle always flips
                // the persisted state.
                if (AppPreferences.isNotifyEnabled(SettingActivity.this.context)) {
                    SettingActivity.this.setNotifyEnabled(false);
                } else {
                    SettingActivity.this.setNotifyEnabled(true);
                }
            }
        });
        this.privacySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch and preference change at once, before the server replies to request 70.
                boolean isTraceHidden = AppPreferences.isTraceHidden(SettingActivity.this.context);
                SettingActivity.this.setPrivacyEnabled(!isTraceHidden);
                SettingRequest settingRequest = new SettingRequest();
                settingRequest.setTraceHidden(!isTraceHidden);
                RequestHelper.getRequest(70, settingRequest, SettingActivity.this);
            }
        });
        this.logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local user data is cleared first; the broadcast with code 4287 lets registered
                // handlers, including this screen's, close.
                AppPreferences.clearUser(SettingActivity.this.context);
                HandlerRegistry.broadcastWithArgs(4287, 1, 0);
                SettingActivity.this.finish();
            }
        });
        this.editAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login type 1 accounts must bind an account before changing the avatar; others
                // pick a picture cut with style 1, returned under request code 23.
                if (AppPreferences.getLoginType(view.getContext()) == 1) {
                    new BindAccountDlg(SettingActivity.this).show();
                    return;
                }
                Intent intent = new Intent(SettingActivity.this, SelectPictureActivity.class);
                intent.putExtra("cutStyle", 1);
                SettingActivity.this.startActivityForResult(intent, 23);
            }
        });
    }

    void setNickname(String nickname) {
        // Cursor goes to the end of the text so further typing appends; a null name leaves the
        // selection alone.
        this.nicknameEdit.setText(nickname);
        if (nickname != null) {
            this.nicknameEdit.setSelection(nickname.length());
        }
    }

    void refreshPhoneInfo() {
        // Bindable accounts see the saved number with a modify button, or a hint with a bind
        // button when no phone is saved.
        if (this.userType != 2) {
            this.phoneLabel.setText(getString(R.string.bind_phone));
            if (StringUtil.isNotEmpty(AppPreferences.getPhone(this))) {
                this.phoneText.setText(AppPreferences.getPhone(this));
                this.bindPhoneText.setText(getString(R.string.modify));
            } else {
                this.phoneText.setText(getString(R.string.bind_phone_tip));
                this.bindPhoneText.setText(getString(R.string.bind));
            }
            this.bindPhoneText.setVisibility(View.VISIBLE);
            return;
        }
        // userType 2 shows the saved number under a different label and hides the button.
        this.phoneLabel.setText(getString(R.string.setting_phone));
        this.phoneText.setText(AppPreferences.getPhone(this));
        this.bindPhoneText.setVisibility(View.GONE);
    }

    boolean checkBindAccount() {
        // Returns true when it showed the dialog, telling callers to stop their own action.
        if (AppPreferences.getLoginType(this) == 1) {
            BindAccountDlg bindAccountDlg = new BindAccountDlg(this);
            bindAccountDlg.setResultListener(this);
            bindAccountDlg.show();
            return true;
        }
        return false;
    }

    /**
     * Starts or stops push along with the switch image, then saves the choice so the next launch
     * restores it.
     */
    private void setNotifyEnabled(boolean enabled) {
        if (enabled) {
            this.notifySwitch.setImageResource(R.drawable.icon_switch_on);
            LocoUtils.startPush(this.context);
        } else {
            this.notifySwitch.setImageResource(R.drawable.icon_switch_off);
            LocoUtils.stopPush(this.context);
        }
        AppPreferences.setNotifyEnabled(this.context, enabled);
    }

    private void setPrivacyEnabled(boolean enabled) {
        if (enabled) {
            this.privacySwitch.setImageResource(R.drawable.icon_switch_on);
        } else {
            this.privacySwitch.setImageResource(R.drawable.icon_switch_off);
        }
        // Only saves locally; the server update is sent by the switch click.
        AppPreferences.setTraceHidden(this.context, enabled);
    }

    private void showPhoneBindDialog() {
        int dialogType = 1;
        this.phoneCodeDialog = new PhoneWithCodeDialog(this);
        this.phoneCodeDialog.setCanceledOnTouchOutside(false);
        // 2 when a phone is already bound, 1 for a first binding
        if (StringUtil.isNotEmpty(AppPreferences.getPhone(this))) {
            dialogType = 2;
        }
        this.phoneCodeDialog.setDialogType(dialogType);
        this.phoneCodeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog puts the entered phone, code and SMS id in a Bundle on the view tag;
                // no Bundle means nothing is sent.
                Bundle bundle = (Bundle) view.getTag();
                if (bundle != null) {
                    UpdateUserRequest updateUserRequest = new UpdateUserRequest();
                    updateUserRequest.setPhone(bundle.getString("phone"));
                    updateUserRequest.setCode(bundle.getString("checkcode"));
                    updateUserRequest.setSmsId(bundle.getString("smsid"));
                    // Shares request id 47 with the nickname and password updates; the set phone
                    // field picks the result branch.
                    RequestHelper.postRequest(47, updateUserRequest, SettingActivity.this);
                }
            }
        });
        this.phoneCodeDialog.show();
    }

    private void showChangePasswordDialog() {
        this.passwordDialog = new Dialog(this, R.style.dialog_register);
        this.passwordDialog.setCanceledOnTouchOutside(false);
        Window window = this.passwordDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_animationStyle);
        // show() comes before setContentView so the window exists and the lookups below find the
        // dialog's views.
        this.passwordDialog.show();
        this.passwordDialog.setContentView(R.layout.dlg_changepwd);
        final LocoEditable oldPasswordEdit = (LocoEditable) this.passwordDialog.findViewById(R.id.xetoldpwd);
        oldPasswordEdit.getEditText().setHint(getString(R.string.hintoldpwd));
        // All three fields accept at most 20 characters and mask the input as a password.
        oldPasswordEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        oldPasswordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final LocoEditable newPasswordEdit = (LocoEditable) this.passwordDialog.findViewById(R.id.xetnewpwd);
        newPasswordEdit.getEditText().setHint(getString(R.string.hintnewpwd));
        newPasswordEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        newPasswordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final LocoEditable repeatPasswordEdit = (LocoEditable) this.passwordDialog.findViewById(R.id.xetrenewpwd);
        repeatPasswordEdit.getEditText().setHint(getString(R.string.hintrenewpwd));
        repeatPasswordEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        repeatPasswordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = (Button) this.passwordDialog.findViewById(R.id.xbtncancel);
        ((Button) this.passwordDialog.findViewById(R.id.xbtnreset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordEdit.getEditText().getEditableText().toString();
                String newPassword = newPasswordEdit.getEditText().getEditableText().toString();
                String repeatedPassword = repeatPasswordEdit.getEditText().getEditableText().toString();
                // Checks run in order: any empty field, then new and repeated passwords differing,
                // then new equal to old; only when all pass is a request sent.
                if (oldPassword.equals("") || newPassword.equals("") || repeatedPassword.equals("")) {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.fullreginfo), Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(repeatedPassword)) {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.pwderror), Toast.LENGTH_SHORT).show();
                } else if (oldPassword.equals(newPassword)) {
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.pwderror1), Toast.LENGTH_SHORT).show();
                } else {
                    UpdateUserRequest updateUserRequest = new UpdateUserRequest();
                    // Both passwords are sent as MD5 hex of their bytes in the platform default
                    // charset, never as plain text.
                    updateUserRequest.setOldPassword(FormatUtil.md5Hex(oldPassword.getBytes()));
                    updateUserRequest.setNewPassword(FormatUtil.md5Hex(newPassword.getBytes()));
                    // Neither nickname nor phone is set, so a success lands in the final branch
                    // that closes this dialog and shows the success toast.
                    RequestHelper.postRequest(47, updateUserRequest, SettingActivity.this);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing typed is kept.
                SettingActivity.this.passwordDialog.dismiss();
            }
        });
    }

    private void installApk(File file) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The file URI comes from NotificationHelper, which also receives the intent, and the
            // type marks the data as an apk.
            intent.setDataAndType(NotificationHelper.getFileUri(this, intent, file), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the installer goes to the handler, which shows a toast pointing
            // to a manual download.
            HandlerRegistry.sendEmpty(this.handler, 4702);
        }
    }

    @Override
    public void onItemEvent(int event) {
        // Start of request 72, the version check: a spinner and a status text are shown until a
        // result or error arrives.
        switch (event) {
            case 72:
                this.waitingBar.setVisibility(View.VISIBLE);
                this.updateStatusText.setText("正在检查更新");
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemEvent(int event, Object data, Object input) {
        switch (event) {
            case 1:
                // Request 1 result: the server config is saved and the production flag from the
                // request picks the server, which is then saved and used to rebuild common request
                // parameters.
                AppPreferences.saveSystemConfig(this, (SystemConfig) data);
                MapUrls.enabled = ((ConfigRequest) input).isProduction();
                AppPreferences.setServer(this, MapUrls.enabled);
                RemoteServer.getInstance().buildCommonParams();
                return;
            case 47:
                // The result branch is chosen by which field the request had set: nickname first,
                // then phone, otherwise treated as a password change; any error shows the server
                // message.
                JsonModel jsonModel = (JsonModel) data;
                if (!jsonModel.hasError()) {
                    UpdateUserRequest updateUserRequest = (UpdateUserRequest) input;
                    if (StringUtil.isNotEmpty(updateUserRequest.getNickname())) {
                        AppPreferences.setNickname(this, updateUserRequest.getNickname());
                        // Reloads the nickname from preferences so the field shows exactly what
                        // was stored.
                        setNickname(AppPreferences.getNickname(this));
                        return;
                    } else if (StringUtil.isNotEmpty(updateUserRequest.getPhone())) {
                        AppPreferences.setPhone(this, updateUserRequest.getPhone());
                        // The phone row is redrawn and the button label switches from bind to
                        // modify.
                        refreshPhoneInfo();
                        if (this.phoneCodeDialog != null) {
                            this.phoneCodeDialog.dismiss();
                            return;
                        }
                        return;
                    } else {
                        if (this.passwordDialog != null) {
                            this.passwordDialog.dismiss();
                        }
                        HandlerRegistry.showToast(this, getString(R.string.modifysuccess));
                        return;
                    }
                }
                HandlerRegistry.showToast(this, jsonModel.getMessage());
                return;
            case 61:
                // Request 61 result, a user record: on success the nickname and ID are refreshed
                // and settings fetched again.
                User user = (User) data;
                if (!user.hasError()) {
                    setNickname(AppPreferences.getNickname(this));
                    this.accountText.setText("Spotter ID:" + AppPreferences.getUsername(this));
                    RequestHelper.getRequest(71, new GetSettingRequest(), this);
                    return;
                }
                return;
            case 69:
                // Only successful invite info opens the QR dialog; errors are dropped silently.
                InviteInfo inviteInfo = (InviteInfo) data;
                if (!inviteInfo.hasError()) {
                    InviteQrDialog inviteQrDialog = new InviteQrDialog(this);
                    inviteQrDialog.setOwnerActivity(this);
                    inviteQrDialog.showQrCode(inviteInfo);
                    inviteQrDialog.show();
                    return;
                }
                return;
            case 71:
                // Server privacy state overrides the local flag and is saved through
                // setPrivacyEnabled.
                PrivacyResult privacyResult = (PrivacyResult) data;
                if (!privacyResult.hasError()) {
                    setPrivacyEnabled(privacyResult.isPrivacyRestricted());
                    return;
                }
                return;
            case 72:
                // Version check result: starts downloading the new apk when one is available
                this.waitingBar.setVisibility(View.GONE);
                this.versionInfo = (VersionInfo) data;
                // Version name and forced flag are stored before the red dot is recomputed from
                // them.
                AppPreferences.setVersionName(this, this.versionInfo.getVersion());
                AppPreferences.setForced(this, this.versionInfo.getVersion(), this.versionInfo.isForce());
                if (AppPreferences.isVersionOutdated(this)) {
                    this.versionRedDot.setVisibility(View.VISIBLE);
                } else {
                    this.versionRedDot.setVisibility(View.GONE);
                }
                if (this.versionInfo.hasNewerVersion()) {
                    // An existing shared job is reused, so a running download is not duplicated.
                    this.downloadJob = MainTabActivity.downloadJob;
                    if (this.downloadJob != null) {
                        this.downloadJob.addListener(this);
                    } else {
                        // The file name is built from the version, e.g. version 2.1.0 becomes
                        // spotter_2.1.0.apk in the download directory; the new job is stored back
                        // on MainTabActivity so it outlives this screen.
                        this.downloadJob = new DownloadJobInfo(FileUtils.getDownloadDir(this).getAbsolutePath(), "spotter_" + this.versionInfo.getVersion() + ".apk", this.versionInfo.getUrl(), this);
                        MainTabActivity.downloadJob = this.downloadJob;
                    }
                    // start() is called even on a reused job; progress then arrives through this
                    // screen's listener callbacks.
                    this.downloadJob.start();
                    this.updateProgress.setVisibility(View.VISIBLE);
                    return;
                }
                this.updateStatusText.setText("已经是最新版本");
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemEvent(int event, Object data) {
        // Failure callback for every request: only the version check resets its spinner and
        // status, and each failure shows the network error toast.
        switch (event) {
            case 72:
                this.waitingBar.setVisibility(View.GONE);
                this.updateStatusText.setText("");
                break;
        }
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    public void onBackPressed() {
        // Pending delayed saves are removed, and a changed nickname is sent at once so it is not
        // lost when the screen closes.
        super.onBackPressed();
        this.handler.removeCallbacksAndMessages(null);
        // Compared with the stored nickname, so an unchanged field sends nothing; unlike the
        // delayed save, an empty field is sent as typed.
        if (!this.nicknameEdit.getText().toString().equals(AppPreferences.getNickname(this))) {
            UpdateUserRequest updateUserRequest = new UpdateUserRequest();
            updateUserRequest.setNickname(this.nicknameEdit.getText().toString());
            RequestHelper.postRequest(47, updateUserRequest, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 23:
                // Only the first returned path is used as the avatar.
                if (resultCode == RESULT_OK && intent != null) {
                    final ArrayList<String> imagePaths = intent.getStringArrayListExtra("imagePaths");
                    if (imagePaths != null && imagePaths.size() > 0) {
                        final String imagePath = imagePaths.get(0);
                        try {
                            // Memory and disk cache entries for the local file URI are cleared so
                            // the new picture is shown instead of a stale cached copy; failures
                            // here are ignored and the upload still goes ahead.
                            ImageLoader.getInstance().getMemoryCache().clear();
                            ImageLoader.getInstance().getDiskCache().remove(Uri.fromFile(new File(imagePath)).toString());
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(), this.avatarImage, this.displayOptions);
                        } catch (Exception e) {
                        }
                        // Old cancelled or empty jobs are cleared before a new portrait job is
                        // queued.
                        this.imageUploader.removeCancelledOrEmpty();
                        UploadJob uploadJob = new UploadJob(imagePath, UploadJob.MediaType.PORTRAIT);
                        this.imageUploader.setListener(new UploadManager.UploadListener() {
                            @Override
                            public void onItemDone(PhotoItem photoItem, int done) {
                            }

                            @Override
                            public void onAllDone() {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Puts the uploaded picture into the disk cache under the avatar url
                                            FileInputStream fileInputStream = new FileInputStream(new File(imagePath));
                                            try {
                                                // Storing the local file under the avatar URL lets
                                                // the next avatar load read it from cache rather
                                                // than from the server.
                                                ImageLoader.getInstance().getDiskCache().save(RemoteServer.getInstance().getUserAvatarUrl(FormatUtil.parseInt(AppPreferences.getUrid(SettingActivity.this))), fileInputStream, null);
                                            } finally {
                                                fileInputStream.close();
                                            }
                                            // Once cached, the local crop file is deleted and
                                            // memory cache cleared so views reload from disk.
                                            FileUtils.deleteFilePath(imagePath);
                                            ImageLoader.getInstance().getMemoryCache().clear();
                                            // Drops a cache entry keyed on this user's urid so
                                            // later lookups see the new avatar; the key text is
                                            // used as it stands.
                                            String notExistKey = "user_notexsit_" + SettingActivity.this.user.getUrid();
                                            if (com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(notExistKey, ImageLoader.getInstance().getDiskCache()) != null) {
                                                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(notExistKey, ImageLoader.getInstance().getDiskCache());
                                            }
                                            // RESULT_OK tells the caller the avatar changed; any
                                            // exception in this block is swallowed and leaves the
                                            // result unset.
                                            SettingActivity.this.setResult(RESULT_OK);
                                        } catch (Exception e2) {
                                        }
                                    }
                                });
                            }
                        });
                        // Submit comes after setListener so onAllDone is wired before the upload
                        // can finish.
                        this.imageUploader.submit(uploadJob);
                        return;
                    }
                    return;
                }
                return;
            case 32:
                if (resultCode == RESULT_OK && intent != null) {
                    Intent result = new Intent();
                    // Tags are updated on the local user and passed back to the caller as this
                    // screen's result.
                    this.user.setTags(intent.getParcelableArrayListExtra("tags"));
                    result.putParcelableArrayListExtra("tags", intent.getParcelableArrayListExtra("tags"));
                    setResult(RESULT_OK, result);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is unregistered and this screen detaches from the shared download job, which
        // lives on in MainTabActivity and would otherwise keep calling a destroyed activity.
        HandlerRegistry.unregister(19);
        if (this.downloadJob != null) {
            this.downloadJob.removeListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans the grant results and stops at the first denied one, showing a message dialog;
        // with request code 4107 the dialog carries a storage-permission message. All granted, or
        // an empty array, shows nothing.
        int index = 0;
        while (true) {
            if (index < grantResults.length) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    switch (requestCode) {
                        case 4107:
                            messageDialog.setMessage("保存图片到相册或浏览相册，需要读写SD卡权限");
                            messageDialog.show();
                            break;
                    }
                    messageDialog.show();
                    return;
                } else {
                    index++;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onStart(DownloadJobInfo job, String oriUrl) {
        // Download callbacks may come from a worker thread, so each posts a message code and the
        // handler does the view work.
        HandlerRegistry.sendEmpty(this.handler, 4698);
    }

    @Override
    public void onFinish(DownloadJobInfo job, String oriUrl) {
        HandlerRegistry.sendEmpty(this.handler, 4697);
    }

    @Override
    public void onStatusChanged(DownloadJobInfo job, String oriUrl) {
        HandlerRegistry.sendEmpty(this.handler, 4700);
    }

    /** Bytes of the files under dir (the image disk cache). */
    static long folderSize(File dir) {
        // Adds file lengths recursively through subdirectories; a directory that cannot be listed,
        // where listFiles returns null, counts as 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) size += f.isDirectory() ? folderSize(f) : f.length();
        return size;
    }
}
