/*
 * Shows a single stick, which is a SpotDetail with its PostDetail note, and lets the user comment,
 * like, fade, collect, share, report, edit or delete it. onCreate gets the stick from an intent id
 * (fetched with request 10), from a parcelable extra, or from the note stored on the application
 * object. It then calls showStick to fill the views, and loadComments and loadDetail to fetch
 * related lists. Server replies return through the onItemEvent overloads, keyed by request code;
 * they update the shared stick and commentList fields and re-run the matching refresh method.
 * Broadcasts from other screens reach the Handler registered with HandlerRegistry. The stick's
 * weather and fade data drive a GLSurfaceView particle renderer, two MediaPlayers and a one-second
 * countdown Timer, all torn down in onPause and onDestroy.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.photoselector.loader.MediaLoader;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.AppTaskRunner;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.UploadJob;
import com.lorvara.spotter.assembly.CommentViewHolder;
import com.lorvara.spotter.assembly.GalleryNoteImageHolder;
import com.lorvara.spotter.assembly.MapHolder;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.assembly.PostUsersHolder;
import com.lorvara.spotter.assembly.TakepartSheetHolder;
import com.lorvara.spotter.assembly.UserHolder;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AccountRequest;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.AlbumWeatherRequest;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentList;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.DeleteCommentRequest;
import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.FadeInfo;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.GetCommentRequest;
import com.lorvara.spotter.datacenter.NoteCollectRequest;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ReportRequest2;
import com.lorvara.spotter.datacenter.SaveCommentRequest;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotItem;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.spotter.datacenter.StickDetailRequest;
import com.lorvara.spotter.datacenter.StickEnlargeRequest;
import com.lorvara.spotter.datacenter.StickFadeRequest;
import com.lorvara.spotter.datacenter.StickSendRequest;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.TakePartList;
import com.lorvara.spotter.datacenter.TakePartsRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.datacenter.UserProfile;
import com.lorvara.spotter.datacenter.WeatherInfo;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.BindAccountDlg;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.spotter.dialog.WeatherChooserPopup;
import com.lorvara.spotter.dialog.WeatherRewardPopup;
import com.lorvara.spotter.glrender.GlRenderer;
import com.lorvara.spotter.glrender.ParticleFactory;
import com.lorvara.spotter.share.SpotterShareDialog;
import com.lorvara.util.BitmapUtil;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FileUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.Logger;
import com.lorvara.util.MathUtil;
import com.lorvara.util.PinyinInitials;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implementing ItemEventListener routes RequestHelper callbacks here. The one-argument onItemEvent
 * shows the waiting dialog for request 22. The three-argument form receives the parsed reply and
 * the request object and dispatches on request code. The two-argument form dismisses the dialog
 * and shows a network-error toast.
 */
public class StickDetailActivity extends BaseActivity implements
        ItemEventListener {
    /**
     * Log tag passed to every Logger.debug call in this class.
     */
    String tag = "StickDetailActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_stickdetail);
        Logger.debug(tag, "onCreate");
        this.loadingDialog = new WaitingDialog(this);
        // This handler receives messages broadcast through HandlerRegistry and dispatches on
        // msg.what, using arg1 and obj to pick the sub-case. Each branch changes only local state
        // (stick counters, commentList, holders) and then calls the matching refresh method, so
        // the screen stays consistent with edits made on other screens.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4235:
                        if (msg.arg1 == 21) {
                            try {
                                // The cast sits inside the try so that a message whose obj is not
                                // a CommentList is dropped silently, leaving the current list in
                                // place.
                                CommentList comments = (CommentList) msg.obj;
                                if (comments != null && !comments.hasError()) {
                                    commentList = comments;
                                    refreshCommentList();
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 4238:
                        if (msg.arg1 == 23) {
                            if (msg.obj instanceof TakePart) {
                                TakePart takePart = (TakePart) msg.obj;
                                // The broadcast carries a different TakePart instance, so the
                                // local copy is found by tpId before it is removed. When nothing
                                // matches, the count is not decremented, which keeps a repeated
                                // broadcast from lowering tpNum twice.
                                TakePart localTakePart = findTakePartById(takePart.getTpId());
                                if (localTakePart != null) {
                                    stick.setTpNum(stick.getTpNum() - 1);
                                    stick.getTakeParts().remove(localTakePart);
                                    refreshTakeParts();
                                }
                            }
                            // This break ends the arg1 == 23 path, so a take-part message never
                            // reaches the comment branch below, even when obj is not a TakePart.
                            break;
                        }
                        if (msg.arg1 == 21 && msg.obj instanceof Comment) {
                            Comment comment = (Comment) msg.obj;
                            // Comments are matched on getCommentId(), the same key findCommentById
                            // compares as a string.
                            Comment localComment = findCommentById(comment.getCommentId());
                            if (localComment != null) {
                                commentList.removeComment(localComment);
                                stick.setCommentNum(stick.getCommentNum() - 1);
                                // After the local removal, the updated stick is rebroadcast with
                                // code 4237 so other registered screens holding this stick can
                                // refresh their comment counts.
                                HandlerRegistry.broadcastWithArgsAndObject(4237, 26, 0, stick);
                                refreshCommentList();
                            }
                        }
                        break;
                    case 4287:
                        finish();
                        break;
                    case 4296:
                        // The view holders are released only when the gap between
                        // BaseActivity.instanceCount and this activity's index is greater than 3.
                        // For example, with index 2 and instanceCount 6 the gap is 4, so the
                        // holders are recycled; with instanceCount 5 the gap is 3 and nothing
                        // happens.
                        if (BaseActivity.instanceCount - StickDetailActivity.this.index > 3) {
                            clearViewHolders();
                        }
                        break;
                    case 4298:
                        finish();
                        break;
                    case 4416:
                        // The stick's numeric user id is turned into a string and compared with
                        // the broadcast String. The user holder is rebound only when they are
                        // equal, so broadcasts about other users leave this header untouched.
                        if (stick != null && msg.obj != null
                                && msg.obj instanceof String && ("" + stick.getUserId()).equals(msg.obj)
                                && userHolder != null) {
                            userHolder.bind(stick.getUserInfoWithTime(), 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler is keyed by this activity's hashCode. onDestroy unregisters with the same
        // key, which stops broadcasts from reaching a finished activity.
        HandlerRegistry.register(this.handler, this.hashCode());

        // bindViews must run before setupListeners, because every listener is attached to a field
        // that bindViews assigns; reversing the order would hit null views.
        this.bindViews();
        this.setupListeners();

        Intent intent = this.getIntent();
        // imageindex picks the first gallery page; showStick passes it to
        // galleryHolder.setInitialPosition before binding the photos.
        this.imageIndex = intent.getIntExtra("imageindex", 0);
        String stickId = intent.getStringExtra("Id");
        SpotDetail extraStickdetail = intent.getParcelableExtra("stick");
        // fromType defaults to 1 when absent and is forwarded as the request type of
        // StickDetailRequest.
        int from = intent.getIntExtra("fromType", 1);

        // The sources are tried in this order: a non-empty "Id" extra, then a "stick" parcel, then
        // the note held by the application object. Only the last two call showStick right away;
        // the id path waits for the reply handled in onItemEvent case 10.
        if (StringUtil.isNotEmpty(stickId)) {
            // fetch stickinfo by Id
            StickDetailRequest request = new StickDetailRequest();
            request.setType(from);
            request.setItemId(stickId);
            request.setSource(intent.getStringExtra("source"));
            RequestHelper.getRequest(10, request, this);
        } else if (extraStickdetail != null) {
            this.stickInfo = extraStickdetail.getNote();
            if (this.stickInfo == null || this.stickInfo.getSpot() == null) {
                // backoff if no stick/spot assigned
                this.finish();
                return;
            }
            // The note is copied to the application object so that later screens, such as
            // EditPostActivity started from tvEdit, read the same PostDetail through
            // app.getNote().
            this.app.setNote(this.stickInfo);
            this.stick = this.stickInfo.getStick();
            this.showStick();
            loadComments();
            loadDetail();
        } else {
            // fetch stickinfo from repo
            this.stickInfo = this.app.getNote();
            if (this.stickInfo == null || this.stickInfo.getSpot() == null) {
                // backoff if no stick/spot assigned
                this.finish();
                return;
            }
            this.stick = stickInfo.getStick();
            // Only this branch checks isLocked. A stick already marked deleted in the stored note
            // shows a toast and closes the screen instead of rendering stale data.
            if (this.stick != null && this.stick.isLocked()) {
                HandlerRegistry.showToast(this, getString(R.string.hadbeenDeleted));
                this.finish();
                return;
            }
            this.showStick();
            loadComments();
            loadDetail();
        }
        // When no user JSON is saved yet, the account is fetched with request 59. Case 59 stores
        // it, and updateSharePanel later parses that JSON into the weather data shown in the
        // popup.
        if (!StringUtil.isNotEmpty(AppPreferences.getUserJson(this))) {
            //get weather info
            AccountRequest accountRequest = new AccountRequest();
            RequestHelper.getRequest(59, accountRequest, this);
        }
    }

    @Override
    protected View createActionBarView() {
        // The custom action bar layout is inflated with a null parent, so its root layout
        // parameters are not applied here.
        return this.getLayoutInflater().inflate(R.layout.action_bar_stick, null);
    }

    /**
     * Looks up every view field and wraps sub-layouts in holder objects (user, gallery, map,
     * comments, take parts, post users). Later methods assume these fields are non-null, except
     * maskView, mapHolder and ivHoleMarker, which are null-checked where used.
     */
    void bindViews() {
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        this.backButton = (ImageView) this.findViewById(R.id.xivback);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.layoutTopRight = this.findViewById(R.id.layout_topright);
        this.ivNew = this.findViewById(R.id.iv_new);
        this.ivShare = this.findViewById(R.id.iv_share);
        this.glContainer = (ViewGroup) this.findViewById(R.id.glsurfaceview);
        this.maskView = this.findViewById(R.id.maskview);
        // The mask is sized to the full screen width and half the screen height; on a 1080 by 1920
        // screen it becomes 1080 by 960 pixels. rebuildRenderer later gives it the particle
        // background.
        if (this.maskView != null) {
            ViewGroup.LayoutParams params = this.maskView.getLayoutParams();
            params.width = DeviceUtils.getScreenWidth(this);
            params.height = DeviceUtils.getScreenHeight(this) / 2;
            this.maskView.setLayoutParams(params);
        }
        // init map view
        this.initMapView();
        this.tvBurst = this.findViewById(R.id.tv_burst);
        this.tvLandmark = (TextView) this.findViewById(R.id.tv_landmark);
        this.ivHoleMarker = (ImageView) this.findViewById(R.id.iv_holemarker);
        this.userHolder = new UserHolder(this.findViewById(R.id.layout_user));
        this.galleryHolder = new GalleryNoteImageHolder(this.findViewById(R.id.layout_gallery));
        this.tvTip = (TextView) this.findViewById(R.id.tv_tip);
        this.favNumView = (ImageTextView) this.findViewById(R.id.itv_favnum);
        this.layoutWeatherSwitch = this.findViewById(R.id.layout_weatherswitch);
        this.ivWeatherSwitch = this.findViewById(R.id.iv_weatherswitch);
        this.tvDescription = (TextView) this.findViewById(R.id.tv_description);
        this.tvTag = (TextView) this.findViewById(R.id.tv_tag);
        this.layoutStickOptions = this.findViewById(R.id.layout_stickoptions);
        this.layoutRange = this.findViewById(R.id.layout_range);
        this.tvLike = (TextView) this.findViewById(R.id.tv_like);
        this.tvUnlike = (TextView) this.findViewById(R.id.tv_unlike);
        this.ivLike = (ImageView) this.findViewById(R.id.iv_like);
        this.ivUnlike = (ImageView) this.findViewById(R.id.iv_unlike);
        this.layoutFade = this.findViewById(R.id.layout_fade);
        this.tvFadeTime = (TextView) this.findViewById(R.id.tv_fadetime);
        this.tvFadeNum = (TextView) this.findViewById(R.id.tv_fadenum);
        this.ivFade = (ImageView) this.findViewById(R.id.iv_fade);
        this.ivSlider = this.findViewById(R.id.iv_slider);
        this.layoutOption = this.findViewById(R.id.layout_option);
        this.tvEdit = this.findViewById(R.id.tv_edit);
        this.tvDelete = (TextView) this.findViewById(R.id.tv_delete);
        View vwComments = this.findViewById(R.id.layout_comments);
        this.commentHolder = new CommentViewHolder(vwComments);
        View vwTakeParts = this.findViewById(R.id.layout_takeparts);
        this.takePartHolder = new TakepartSheetHolder(vwTakeParts);
        View vwPostUsers = this.findViewById(R.id.layout_postusers);
        this.postUsersHolder = new PostUsersHolder(vwPostUsers);
        this.commentInput = (EditText) this.findViewById(R.id.et_comment);
        this.tvJoinNum = (TextView) this.findViewById(R.id.tv_joinnum);
        this.ivSend = this.findViewById(R.id.iv_send);
        this.layoutAlbum = this.findViewById(R.id.layout_album);
        this.ivLogo = this.findViewById(R.id.iv_logo);
    }

    /**
     * Creates the map holder and its click handlers inside a try. Any exception or
     * OutOfMemoryError is swallowed and leaves mapHolder null, and showMap returns early in that
     * case instead of failing.
     */
    void initMapView() {
        try {
            this.mapHolder = new MapHolder(this.findViewById(R.id.layout_map));
            this.mapHolder.setClickListener(new BaseViewHolder.ClickListener() {
                @Override
                public void onClick(View view, Object obj, int pos) {
                    // Tapping the map opens MapActivity, passing the whole stick parcel read at
                    // click time, so it reflects any later reply that replaced stick.
                    Intent intent = new Intent(StickDetailActivity.this, MapActivity.class);
                    intent.putExtra("stick", stick);
                    startActivity(intent);
                }
            });
            if (this.ivHoleMarker != null) {
                this.ivHoleMarker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(StickDetailActivity.this, MapActivity.class);
                        intent.putExtra("stick", stick);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        }
    }

    /**
     * Attaches click and text listeners to the views from bindViews. Most handlers read the stick
     * field when clicked rather than when attached, so they keep working after onItemEvent case 10
     * or onActivityResult replaces the stick.
     */
    void setupListeners() {
        this.commentHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object obj, int position) {
                // The comment holder reports what was tapped through obj: the string "more", the
                // string "delete" together with a position, or a Comment. "more" opens the full
                // list with request 25, and onActivityResult answers it by calling
                // refreshCommentList.
                if ("more".equals(obj)) {
                    Intent intent = new Intent(view.getContext(), CommentsActivity.class);
                    intent.putExtra("commentType", 1);
                    intent.putExtra("id", "" + stick.getStid());
                    intent.putExtra("aurid", "" + stick.getUserId());
                    startActivityForResult(intent, 25);
                } else if ("delete".equals(obj)) {
                    if (commentList != null) {
                        // The holder's position indexes into commentList. The DeleteCommentRequest
                        // keeps the Comment object, and case 13 hands it back through extra to
                        // remove that exact item.
                        Comment comment = commentList.getComment(position);
                        if (comment != null) {
                            DeleteCommentRequest request = new DeleteCommentRequest();
                            request.setComment(comment);
                            RequestHelper.getRequest(13, request, StickDetailActivity.this);
                        }
                    }
                } else if (obj instanceof Comment) {
                    // The author comes from getAuthor() here. The "@name " prefix written into
                    // the box is exactly what the send handler looks for to set the mention.
                    User author = ((Comment) obj).getAuthor();
                    commentInput.setText("@" + author.getDisplayName() + " ");
                    // The cursor is moved to the end of the inserted mention so the user types
                    // after "@name ".
                    commentInput.setSelection(commentInput.getText().toString().length());
                    commentInput.requestFocus();
                    DeviceUtils.showKeyboard(commentInput);
                }
            }
        });

        this.galleryHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object obj, int position) {
                if (obj != null && stick != null) {
                    ShareContent shareInfo = StickDetailActivity.this.stick.getShareInfo();
                    SpotPhoto photo = (SpotPhoto) obj;
                    // Pages at position 0 and pages that are not hidden open the media. A hidden
                    // page at a positive position, which showStick enables through
                    // setShowExtraPage when a share URL exists, opens the share URL in a
                    // full-screen web view with request 29 instead.
                    if (position <= 0 || !photo.isHidden()) {
                        if (stickInfo == null || stick == null) return;
                        // An item counts as a video only when getLabel2 is non-empty and the item
                        // is a SpotVideo or has media type 4; otherwise it opens in the image
                        // viewer.
                        if (StringUtil.isNotEmpty(photo.getLabel2()) && (photo instanceof SpotVideo || photo.getMediaType() == 4)) {
                            Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                            intent.putExtra("playurl", photo.getLabel2());
                            startActivity(intent);
                        } else {
                            ((LocoApplication) view.getContext().getApplicationContext()).setSelectedList(stickInfo.getPhotos());
                            Intent intent = new Intent(view.getContext(), ShowImageActivity.class);
                            intent.putExtra("showtype", 2);
                            intent.putExtra("index", position);
                            intent.putExtra("author", stick.getUserInfoWithTime());
                            view.getContext().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(view.getContext(), TBSWebViewActivity.class);
                        intent.putExtra("uri", shareInfo.getShareUrl());
                        intent.putExtra("keepScreenOn", true);
                        intent.putExtra("fullscreen", true);
                        intent.putExtra("useragent", true);
                        startActivityForResult(intent, 29);
                    }
                }
            }
        });
        this.tvLandmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SpotDetailActivity.class);
                // Latitude and longitude are stored as strings on the stick and parsed here. The
                // landmark name travels with them to SpotDetailActivity.
                SpotLocation2 spotLocation = new SpotLocation2(FormatUtil.parseDouble(stick.getStLat()),
                        FormatUtil.parseDouble(stick.getStLng()), stick.getStLandmark());
                intent.putExtra("spot", spotLocation);
                startActivity(intent);
            }
        });
        this.layoutWeatherSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // soundOn toggles the indicator color and changes the renderer choice:
                // rebuildRenderer builds from data when soundOn is false, and from the weather
                // state code only when soundOn is true and the weather carries no effects.
                soundOn = !soundOn;
                if (!soundOn) {
                    ivWeatherSwitch.setBackgroundResource(R.drawable.point_grey);
                } else {
                    ivWeatherSwitch.setBackgroundResource(R.drawable.point_cyanblue);
                }
                rebuildRenderer();
            }
        });
        this.ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login type 1 cannot comment; those users get the account binding dialog and no
                // request is sent.
                if (AppPreferences.getLoginType(view.getContext()) == 1) {
                    new BindAccountDlg(view.getContext()).show();
                } else {
                    // The button is disabled while the text is read and the request is queued, and
                    // re-enabled on both exits, the empty-text return and after postRequest.
                    ivSend.setEnabled(false);
                    String commentContent = commentInput.getText().toString();
                    String atUrid = "";
                    String atName = "";
                    if (commentList != null && commentList.getComments() != null) {
                        // A mention is detected by checking the text against "@name" for each
                        // loaded comment's author, in list order, and the first match wins. For
                        // example, "@Ann hello" sets atUrid to Ann's urid and leaves "hello".
                        // String.replace removes every occurrence of "@Ann", not only the prefix.
                        for (Comment comment : commentList.getComments()) {
                            User user = comment.getAuthor();
                            atName = "@" + user.getDisplayName();
                            if (commentContent.startsWith(atName)) {
                                atUrid = user.getUrid();
                                commentContent = commentContent.replace(atName, "").trim();
                                break;
                            }
                        }
                    }

                    // When the text held only a mention, nothing is left after stripping, so no
                    // request is sent.
                    if (!StringUtil.isNotEmpty(commentContent)) {
                        ivSend.setEnabled(true);
                        return;
                    }
                    SaveCommentRequest request = new SaveCommentRequest();
                    request.setType(1);
                    request.setAurOrHostId("" + stick.getUserId());
                    request.setTargetId("" + stick.getStid());
                    request.setAtUrid(atUrid);
                    request.setContent(commentContent);
                    // Request 22 is posted. Case 22 increments the comment count, clears the
                    // input, hides the keyboard and reloads comments from the server.
                    RequestHelper.postRequest(22, request, StickDetailActivity.this);
                    ivSend.setEnabled(true);
                }
            }
        });
        this.ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the weather chooser first forces soundOn off and rebuilds the renderer
                // from data, so the popup shows against the stick's own effects.
                if (soundOn) {
                    soundOn = false;
                    ivWeatherSwitch.setBackgroundResource(R.drawable.point_grey);
                    rebuildRenderer();
                }
                // The popup is created once and reused. Its listener sends AlbumWeatherRequest
                // with op set to the chosen position as request 35; case 35 stores the new weather
                // and rebuilds audio and particles.
                if (sharePopup == null) {
                    sharePopup = new WeatherChooserPopup(StickDetailActivity.this);
                    sharePopup.setClickListener(new BaseViewHolder.ClickListener() {
                        @Override
                        public void onClick(View view, Object obj, int pos) {
                            AlbumWeatherRequest request = new AlbumWeatherRequest();
                            request.setStationId(stick.getStid());
                            request.setAuroraId(stick.getUserId());
                            request.setNoId(stick.getNoteCode());
                            request.setOp(pos);
                            RequestHelper.getRequest(35, request, StickDetailActivity.this);
                        }
                    });
                }
                updateSharePanel();
                // The popup opens above the logo: x is -left + 34dp and y is -(margin + logo
                // height). The margin is 185dp, or 220dp when the weather panel is expanded. At
                // density 2 with a 40 px logo, y is -(370 + 40) = -410 px.
                int yMargin = CoordTransform.dpToPx(185.0F, ivLogo.getContext());
                WeatherInfo2 weatherInfo = stick.getWeatherInfo();
                if (weatherInfo != null && weatherInfo.isExpanded()) yMargin = CoordTransform.dpToPx(220.0F, ivLogo.getContext());
                sharePopup.showAsDropDown(ivLogo, -ivLogo.getLeft() + CoordTransform.dpToPx(34.0F, ivLogo.getContext()), -yMargin - ivLogo.getHeight());
            }
        });
        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing hides the album shortcut and shows the send button. Clearing the text
                // hides send and lets refreshJoinButton decide, on a background thread, whether
                // the album shortcut comes back.
                if (StringUtil.isNotEmpty(commentInput.getText().toString())) {
                    layoutAlbum.setVisibility(View.GONE);
                    ivSend.setVisibility(View.VISIBLE);
                } else {
                    // update joins
                    refreshJoinButton();
                    ivSend.setVisibility(View.GONE);
                }
            }
        });

        this.favNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick == null || stick.getEnlInfo() == null) return;
                // This is a toggle: an enlarge op other than 1 sends 1, and op 1 sends 0. For
                // example, op 0 becomes a request with 1, and case 17 then stores the request's
                // operation as the new op.
                final boolean enlarge = stick.getEnlInfo().getEnlargeOp() != 1;
                StickEnlargeRequest request = new StickEnlargeRequest();
                if (enlarge) {
                    request.fillFromStick(stick.getEnlInfo(), 1);
                } else {
                    request.fillFromStick(stick.getEnlInfo(), 0);
                }
                RequestHelper.getRequest(17, request, StickDetailActivity.this);
            }
        });
        this.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick == null || stick.getEnlInfo() == null) return;
                StickEnlargeRequest request = new StickEnlargeRequest();
                // The like button always requests operation 1 and the unlike button operation 2.
                // Both replies go through case 17, which stores the operation and the returned
                // counts.
                request.fillFromStick(stick.getEnlInfo(), 1);
                RequestHelper.getRequest(17, request, StickDetailActivity.this);
            }
        });

        this.ivUnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick == null || stick.getEnlInfo() == null) return;
                StickEnlargeRequest request = new StickEnlargeRequest();
                request.fillFromStick(stick.getEnlInfo(), 2);
                RequestHelper.getRequest(17, request, StickDetailActivity.this);

            }
        });

        this.ivFade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade button returns unless enlInfo is set, then sends operation 1 for this
                // stick as request 20. Case 20 copies the returned fade count and may end the fade
                // phase.
                if (stick == null || stick.getEnlInfo() == null) return;
                StickFadeRequest request = new StickFadeRequest();
                request.setAuRid(stick.getUserId());
                request.setStickId(stick.getStid());
                request.setOperation(1);
                RequestHelper.getRequest(20, request, StickDetailActivity.this);
            }
        });

        this.tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An activity id greater than zero takes priority and opens MissionActivity.
                // Otherwise a party with an id greater than zero opens PartyActivity with the
                // host's user id. When neither applies, the tap does nothing.
                ActivityInfo acInfo = stick.getAcInfo();
                Intent intent;
                if (acInfo != null && FormatUtil.parseInt(acInfo.getActivityId()) > 0) {
                    intent = new Intent(view.getContext(), MissionActivity.class);
                    intent.putExtra("missionId", acInfo.getActivityId());
                    startActivity(intent);
                } else {
                    PartyDetail partyDetail = stick.getPartyInfo();
                    if (partyDetail != null && partyDetail.getPartyId() > 0) {
                        intent = new Intent(view.getContext(), PartyActivity.class);
                        intent.putExtra("partyId", "" + partyDetail.getPartyId());
                        intent.putExtra("organizerId", partyDetail.getHostInfo().getUserId());
                        startActivity(intent);
                    }
                }
            }
        });

        this.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current note is stored on the application object for EditPostActivity. When
                // it returns RESULT_OK for request 11, onActivityResult reloads that note into
                // stickInfo and calls showStick again.
                app.setNote(stickInfo);
                Intent intent = new Intent(view.getContext(), EditPostActivity.class);
                startActivityForResult(intent, 11);
            }
        });

        this.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion reuses NoteCollectRequest, marked deleted with the note's stid. Case 11
                // recognises it by an op of -1, locks the stick, broadcasts and finishes.
                if (stickInfo != null) {
                    NoteCollectRequest request = new NoteCollectRequest();
                    request.setStid(stick.getStid());
                    request.setAurId(stick.getUserId());
                    request.markDeleted(stickInfo.getStid());
                    RequestHelper.getRequest(11, request, StickDetailActivity.this);
                }
            }
        });
        this.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick != null) {
                    // Opening sharing hides the "new" badge and clears first-show flag 4, so the
                    // badge stays hidden on later visits.
                    ivNew.setVisibility(View.GONE);
                    AppPreferences.setFirstShow(StickDetailActivity.this, 4, false);
                    shareDialog = new SpotterShareDialog(StickDetailActivity.this);
                    shareDialog.setOwnerActivity(StickDetailActivity.this);
                    shareDialog.setContentId("" + stick.getStid());
                    shareDialog.setScene(SpotterShareDialog.ShareScene.Stick);
                    shareDialog.setImagePath(getShareImagePath());
                    shareDialog.setImageUrl(RemoteServer.getInstance().resolveThumbUrl(stick.getImgUrl()));
                    final ShareContent shareInfo = stick.getShareInfo();
                    // This shortcut shows the dialog only when a share URL exists; otherwise the
                    // click builds the dialog but never shows it.
                    if (shareInfo != null && StringUtil.isNotEmpty(shareInfo.getShareUrl())) {
                        shareDialog.setTitle(shareInfo.getTitle());
                        shareDialog.setSummary(shareInfo.getContent());
                        shareDialog.setTargetUrl(shareInfo.getShareUrl());
                        shareDialog.show();
                    }
                }
            }
        });
        // The top-right button builds the full option menu. Without a share URL the title panel is
        // hidden, but the favorite, send and owner or complain options are still offered.
        this.layoutTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick != null) {
                    ivNew.setVisibility(View.GONE);
                    AppPreferences.setFirstShow(StickDetailActivity.this, 4, false);
                    shareDialog = new SpotterShareDialog(StickDetailActivity.this);
                    shareDialog.setOwnerActivity(StickDetailActivity.this);
                    shareDialog.setContentId("" + stick.getStid());
                    shareDialog.setScene(SpotterShareDialog.ShareScene.Stick);
                    shareDialog.setImagePath(getShareImagePath());
                    shareDialog.setImageUrl(RemoteServer.getInstance().resolveThumbUrl(stick.getImgUrl()));
                    final ShareContent shareInfo = stick.getShareInfo();
                    if (shareInfo != null && StringUtil.isNotEmpty(shareInfo.getShareUrl())) {
                        shareDialog.setTitle(shareInfo.getTitle());
                        shareDialog.setSummary(shareInfo.getContent());
                        shareDialog.setTargetUrl(shareInfo.getShareUrl());
                    } else {
                        shareDialog.hideTitleAndPanel();
                    }

                    // Options are numbered in order of insertion: play story (only with a share
                    // URL), then favorite, send, and either edit and delete or complain.
                    // onItemEvent case 11 rebuilds the same index to update the favorite slot, so
                    // with a share URL favorite is slot 2, otherwise slot 1.
                    int optionIndex = 1;
                    if (shareInfo != null && StringUtil.isNotEmpty(shareInfo.getShareUrl())) {
                        // The play option shows a first-use badge from preference key "5"; tapping
                        // it clears flag 5 and hides the dot on that option.
                        shareDialog.setOptionListener(optionIndex++, R.drawable.shareplay, R.string.playstory, false, AppPreferences.isFirstShow(StickDetailActivity.this, "5", false), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageTextView playView = shareDialog.findOption(R.string.playstory);
                                AppPreferences.setFirstShow(StickDetailActivity.this, 5, false);
                                if (playView != null) {
                                    playView.setPointViewVisibility(View.GONE);
                                }
                                Intent intent = new Intent(view.getContext(), TBSWebViewActivity.class);
                                intent.putExtra("uri", shareInfo.getShareUrl());
                                intent.putExtra("fullscreen", true);
                                intent.putExtra("useragent", true);
                                startActivityForResult(intent, 29);
                            }
                        });
                    }
                    // The icon and label come from the collected state when the menu opens, but
                    // both listeners read isCollected again at click time and send the opposite as
                    // the op flag.
                    if (!stick.isCollected()) {
                        shareDialog.setOptionListener(optionIndex++, R.drawable.collect, R.string.favorite, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isFaved = stick.isCollected();
                                NoteCollectRequest request = new NoteCollectRequest();
                                request.setStid(stick.getStid());
                                request.setAurId(stick.getUserId());
                                request.setOpFlag(!isFaved);
                                RequestHelper.getRequest(11, request, StickDetailActivity.this);
                            }
                        });
                    } else {
                        shareDialog.setOptionListener(optionIndex++, R.drawable.collect_sel, R.string.favorited, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isFaved = stick.isCollected();
                                NoteCollectRequest request = new NoteCollectRequest();
                                request.setStid(stick.getStid());
                                request.setAurId(stick.getUserId());
                                request.setOpFlag(!isFaved);
                                RequestHelper.getRequest(11, request, StickDetailActivity.this);
                            }
                        });
                    }
                    shareDialog.setOptionListener(optionIndex++, R.drawable.share, R.string.send, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showShareDialog();
                        }
                    });

                    // Ownership is decided by comparing the stick's user id with the stored urid
                    // parsed to an int; only the owner gets edit and delete.
                    if (stick.getUserId() == FormatUtil.parseInt(AppPreferences.getUrid(StickDetailActivity.this))) {
                        shareDialog.setOptionListener(optionIndex++, R.drawable.edit, R.string.edit, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The menu entries reuse the click handlers on tvEdit and tvDelete
                                // through performClick, so each behaviour is defined once.
                                tvEdit.performClick();
                            }
                        });
                        shareDialog.setOptionListener(optionIndex++, R.drawable.delete, R.string.delete_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tvDelete.performClick();
                            }
                        });
                    } else {
                        shareDialog.setOptionListener(optionIndex++, R.drawable.complain, R.string.complain, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showComplainDialog();
                            }
                        });
                    }
                    shareDialog.showOptionLayout();
                    shareDialog.show();
                }
            }
        });

    }

    /**
     * Resumes the GL surface and, when autoPlay is set, restarts both players. MediaPlayer.start
     * can throw when a player is not prepared yet, for example while prepareAsync is still
     * running, so those errors are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (galleryHolder != null) galleryHolder.reattachAdapters();
        if (this.glView != null) this.glView.onResume();
        if (this.autoPlay) {
            if (this.bgmPlayer != null) {
                try {
                    this.bgmPlayer.start();
                } catch (Exception e) {
                }
            }
            if (this.effectPlayer != null) {
                try {
                    this.effectPlayer.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Mirrors onResume: pauses the GL view and the renderer, then pauses both players, ignoring
     * state errors from players that were never prepared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.glView != null) this.glView.onPause();
        if (this.renderer != null) this.renderer.pause();
        if (this.bgmPlayer != null) {
            try {
                this.bgmPlayer.pause();
            } catch (Exception e) {
            }
        }
        if (this.effectPlayer != null) {
            try {
                this.effectPlayer.pause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTopEdgeTouched() {
        // Scrolls the whole page back to the top when the base class reports a touch on the top
        // edge.
        if (this.scrollView != null) this.scrollView.scrollTo(0, 0);
    }

    /**
     * Fills every section from the current stick and stickInfo and restarts media and particles.
     * It dereferences stick without checking, so callers must set stick first; onCreate, case 10
     * and onActivityResult all do.
     */
    void showStick() {
        Logger.debug(tag, "showNote");
        this.refreshUserHolder();
        // stTime is in seconds and is multiplied by 1000 for Date; for example 1,000 becomes
        // 1,000,000 ms. When the language tag starts with "en" the English relative format is
        // used, otherwise the compact one.
        String tipText = AppPreferences.tag.startsWith("en") ? DateUtils.formatTimeAgoEnglish(new Date(stick.getStTime() * 1000L)) : DateUtils.formatTimeAgoCompact(new Date(stick.getStTime() * 1000L));

        this.tvLandmark.setText(getString(R.string.go) + ": " + stick.getStLandmark());
        this.tvTip.setText(tipText + "   " + stick.getTipText(this.tvTip.getContext()));
        if (StringUtil.isNotEmpty(stick.getNoteText())) {
            this.tvDescription.setVisibility(View.VISIBLE);
            this.tvDescription.setText(stick.getNoteText());
        } else {
            this.tvDescription.setVisibility(View.GONE);
        }
        ShareContent shareInfo = stick.getShareInfo();

        // A share URL both shows the share icon and turns on the gallery's extra page, which is
        // the hidden page whose tap opens the share URL.
        if (shareInfo != null && StringUtil.isNotEmpty(shareInfo.getShareUrl())) {
            this.ivShare.setVisibility(View.VISIBLE);
            this.galleryHolder.setShowExtraPage(true);
        } else {
            this.ivShare.setVisibility(View.GONE);
            this.galleryHolder.setShowExtraPage(false);
        }
        if (this.stickInfo != null) {
            // The initial position must be set before bind, so the gallery opens on the page
            // picked by the imageindex extra.
            this.galleryHolder.setInitialPosition(this.imageIndex);
            this.galleryHolder.bind(this.stickInfo.getPhotos(), 0);
        }
        this.showMap(
                FormatUtil.parseDouble(stick.getStLat()),
                FormatUtil.parseDouble(stick.getStLng()));
        // right panel
        if (stick.getType() == 0) {
            this.layoutRange.setVisibility(View.GONE);
            this.layoutFade.setVisibility(View.GONE);
            this.layoutOption.setVisibility(View.VISIBLE);
            this.layoutStickOptions.setVisibility(View.GONE);
        } else if (stick.isFadeStatusOne()) {
            this.layoutRange.setVisibility(View.GONE);
            this.layoutOption.setVisibility(View.GONE);
            this.layoutFade.setVisibility(View.VISIBLE);
            this.startCountdown();
        } else {
            this.layoutFade.setVisibility(View.GONE);
            if (stick.isFadeStatusThree() && AppPreferences.getUrid(this).equals("" + stick.getUserId())) {
                // The type is changed only in memory, so the header switches to its owner form;
                // refreshUserHolder is called again because setPrivacy reads the type.
                stick.setType(0);
                this.refreshUserHolder();
                this.layoutStickOptions.setVisibility(View.GONE);
                this.layoutOption.setVisibility(View.VISIBLE);
                this.layoutRange.setVisibility(View.GONE);
            } else {
                this.layoutOption.setVisibility(View.GONE);
                this.layoutRange.setVisibility(View.VISIBLE);
                this.updateLikeButtons(stick.getEnlInfo());
            }
        }
        // label/tag section
        ActivityInfo acInfo = stick.getAcInfo();
        PartyDetail partyDetail = stick.getPartyInfo();
        if (acInfo != null && FormatUtil.parseInt(acInfo.getActivityId()) > 0) {
            if (acInfo.getState() == 1) {
                this.tvTag.setBackgroundResource(R.color.red);
                this.tvTag.setEnabled(true);
            } else {
                this.tvTag.setBackgroundResource(R.color.gray);
                this.tvTag.setEnabled(false);
            }
            this.tvTag.setText(acInfo.getLabel());
            this.tvTag.setVisibility(View.VISIBLE);
        } else if (partyDetail != null && partyDetail.getPartyId() > 0) {
            this.tvTag.setText(partyDetail.getTitle());
            this.tvTag.setVisibility(View.VISIBLE);
        } else {
            this.tvTag.setVisibility(View.GONE);
        }

        // bottom panel
        this.refreshFavState();
        this.refreshTakeParts();
        this.playSoundtrack(stick.getWeatherInfo());
        this.updateSharePanel();
        this.rebuildRenderer();
        this.playAudioById(stick.getSequence());
    }

    /**
     * Does nothing when the stick has no enlarge info. Op 1 shows the selected icon, and the
     * number comes from getEnumType, the same value shown beside the like button.
     */
    void refreshFavState() {
        if (stick.getEnlInfo() != null) {
            SpotItem spotItem = stick.getEnlInfo();
            boolean isFaved = spotItem.getEnlargeOp() == 1;
            if (isFaved) {
                this.favNumView.setImageResource(R.drawable.fav_sel);
            } else {
                this.favNumView.setImageResource(R.drawable.fav_nor);
            }
            this.favNumView.setText("" + spotItem.getEnumType());
        }
    }

    /**
     * A new click listener is attached on every call. It opens the user center with the holder's
     * current user as request 21, and onActivityResult runs this method again to rebind the
     * header.
     */
    void refreshUserHolder() {
        if (this.stick != null) {
            User user = stick.getUserInfoWithTime();
            this.userHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), UserCenterActivity.class);
                    intent.putExtra("user", userHolder.user);
                    startActivityForResult(intent, 21);
                }
            });
            this.userHolder.setPrivacy(stick.getType());
            this.userHolder.bind(user, 0);
        }
    }

    /**
     * A location of exactly 0,0 is treated as unknown and shows the marker image without touching
     * the map. Otherwise the map is cleared, zoomed to the stick's bounds, and one red point is
     * added per located photo.
     */
    void showMap(double lat, double lng) {
        LatLng2 latLng2 = new LatLng2(lat, lng);
        if (this.ivHoleMarker != null && latLng2.latitude == 0 && latLng2.longitude == 0) {
            this.ivHoleMarker.setVisibility(View.VISIBLE);
            this.ivHoleMarker.setImageResource(R.drawable.unknown_top);
        } else {
            if (this.stick == null || this.mapHolder == null) return;
            this.mapHolder.clearMap();
            if (this.ivHoleMarker != null) {
                this.ivHoleMarker.clearAnimation();
                this.ivHoleMarker.setVisibility(View.GONE);
            }
            LatLngBounds bounds = stick.getBounds();

            // The zoom comes from twice the corner-to-corner distance of the stick's bounds and is
            // capped at 14. A diagonal over 500,000 m also forces 14, so a very spread-out stick
            // never zooms further out than that.
            double diagonalDistance = FormatUtil.distanceMeters(bounds.corner1.latitude, bounds.corner1.longitude, bounds.corner2.latitude, bounds.corner2.longitude);
            float zoom = (float) MathUtil.getZoomLevel(diagonalDistance * 2);
            if (zoom > 14 || diagonalDistance > 500 * 1000) zoom = 14;
            this.mapHolder.animateToZoom(latLng2, zoom);

            // Photos at exactly 0,0 are skipped, since that value marks a missing location. Each
            // marker uses the same drawable converted to a bitmap.
            for (SpotPhoto photo : stick.getNote().getPhotos()) {
                if (photo.getLatitude() == 0 && photo.getLongitude() == 0) continue;
                this.mapHolder.addMarkerBitmap(new LatLng2(photo.getLatitude(), photo.getLongitude()),
                        BitmapUtil.drawableToBitmap(this.getResources().getDrawable(R.drawable.point_red_strokewhite)));
            }
        }
    }

    /**
     * Starts only while the fade status is one and fade data exists. Any previous timer is
     * cancelled first so two timers never tick together. The task runs immediately, then every
     * 1000 ms, and posts updateCountdown to the UI thread because TimerTask runs on the timer's
     * own thread.
     */
    void startCountdown() {
        if (stick == null || !stick.isFadeStatusOne() || stick.getFade() == null) return;
        if (this.countdownTimer != null) this.countdownTimer.cancel();
        this.countdownTimer = new Timer();
        this.countdownTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        StickDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCountdown();
                            }
                        });
                    }
                }, 0, 1000);
    }

    /**
     * Runs once per second. While the fade phase lasts it updates the fade button, the time left,
     * the progress slider and the count; once the status changes, as in case 20, it switches to
     * the same panel layout showStick would choose.
     */
    void updateCountdown() {
        if (stick == null || stick.getFade() == null) return;
        if (stick.isFadeStatusOne()) {
            FadeInfo fadeInfo = stick.getFade();
            if (fadeInfo.getFadeOp() == 1) {
                this.ivFade.setEnabled(false);
                this.ivFade.setAlpha(0.5f);
            } else {
                this.ivFade.setEnabled(true);
                this.ivFade.setAlpha(1.0f);
            }
            // fadeEnd is in seconds, and secondsUntil gives the time left; a negative value means
            // the fade window has closed.
            int remainingSeconds = (int) DateUtils.secondsUntil(new Date(fadeInfo.getFadeEnd() * 1000L));
            if (remainingSeconds >= 0) {
                this.tvFadeTime.setText(DateUtils.formatDuration(remainingSeconds));
                // The slider width is a share of 140dp, fadeNum over fadeAll, multiplied before
                // the integer division. At density 2, 140dp is 280 px, so 3 out of 10 gives 840 /
                // 10 = 84 px.
                int width = CoordTransform.dpToPx(140.0F, this) * fadeInfo.getFadeNum() / fadeInfo.getFadeAll();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.ivSlider.getLayoutParams();
                layoutParams.width = width;
                this.ivSlider.setLayoutParams(layoutParams);
            } else {
                // When time runs out the fade button is disabled and grayed. If the viewer is the
                // author, the stick becomes type 0 locally and the owner options replace the fade
                // panel.
                this.ivFade.setEnabled(false);
                this.ivFade.setImageResource(R.drawable.like_gray);

                if (AppPreferences.getUrid(this).equals("" + stick.getUserId())) {
                    stick.setType(0);
                    this.refreshUserHolder();
                    this.updateLikeButtons(stick.getEnlInfo());
                    this.layoutStickOptions.setVisibility(View.GONE);
                    this.layoutOption.setVisibility(View.VISIBLE);
                    this.layoutFade.setVisibility(View.GONE);
                }
            }
            this.tvFadeNum.setText("" + fadeInfo.getFadeNum());
        } else {
            this.layoutFade.setVisibility(View.GONE);
            if (stick.isFadeStatusThree() && AppPreferences.getUrid(this).equals("" + stick.getUserId())) {
                stick.setType(0);
                this.refreshUserHolder();
                this.layoutStickOptions.setVisibility(View.GONE);
                this.layoutOption.setVisibility(View.VISIBLE);
                this.layoutRange.setVisibility(View.GONE);
            } else {
                this.layoutOption.setVisibility(View.GONE);
                this.layoutRange.setVisibility(View.VISIBLE);
                this.updateLikeButtons(stick.getEnlInfo());
            }
        }
    }

    /**
     * Sizes and enables the like and unlike buttons from enlInfo. A type 0 or 1 stick has
     * enlargeAble forced to 0 in memory, so it always gets the gray, disabled pair and the option
     * layout is hidden.
     */
    void updateLikeButtons(SpotItem enlInfo) {
        if (enlInfo != null) {
            LinearLayout.LayoutParams likeLayoutParams = (LinearLayout.LayoutParams) this.ivLike.getLayoutParams();
            LinearLayout.LayoutParams unlikeLayoutParams = (LinearLayout.LayoutParams) this.ivUnlike.getLayoutParams();
            if (stick.getType() == 0
                    || stick.getType() == 1) {
                enlInfo.setEnlargeAble(0);
                this.layoutStickOptions.setVisibility(View.GONE);
            }
            // When enlarging is allowed, the size shows the vote: op 0 gives both buttons 40dp, op
            // 1 gives like 50dp and unlike 30dp, and any other op the reverse. After any vote both
            // buttons are disabled and drawn at half alpha.
            if (enlInfo.getEnlargeAble() == 1) {
                if (enlInfo.getEnlargeOp() == 0) {
                    likeLayoutParams.width = likeLayoutParams.height = CoordTransform.dpToPx(40.0F, this);
                    unlikeLayoutParams.width = unlikeLayoutParams.height = CoordTransform.dpToPx(40.0F, this);
                } else if (enlInfo.getEnlargeOp() == 1) {
                    likeLayoutParams.width = likeLayoutParams.height = CoordTransform.dpToPx(50.0F, this);
                    unlikeLayoutParams.width = unlikeLayoutParams.height = CoordTransform.dpToPx(30.0F, this);
                } else {
                    likeLayoutParams.width = likeLayoutParams.height = CoordTransform.dpToPx(30.0F, this);
                    unlikeLayoutParams.width = unlikeLayoutParams.height = CoordTransform.dpToPx(50.0F, this);
                }
                this.ivLike.setLayoutParams(likeLayoutParams);
                this.ivLike.setImageResource(R.drawable.like);
                this.ivUnlike.setLayoutParams(unlikeLayoutParams);
                this.ivUnlike.setImageResource(R.drawable.unlike);
                if (enlInfo.getEnlargeOp() != 0) {
                    this.ivLike.setEnabled(false);
                    this.ivUnlike.setEnabled(false);
                    this.ivUnlike.setAlpha(0.5f);
                    this.ivLike.setAlpha(0.5f);
                } else {
                    this.ivLike.setEnabled(true);
                    this.ivUnlike.setEnabled(true);
                }
            } else {
                likeLayoutParams.width = likeLayoutParams.height = CoordTransform.dpToPx(40.0F, this);
                unlikeLayoutParams.width = unlikeLayoutParams.height = CoordTransform.dpToPx(40.0F, this);
                this.ivLike.setLayoutParams(likeLayoutParams);
                this.ivLike.setImageResource(R.drawable.like_gray);
                this.ivUnlike.setLayoutParams(unlikeLayoutParams);
                this.ivUnlike.setImageResource(R.drawable.unlike_gray);
                this.ivLike.setEnabled(false);
                this.ivUnlike.setEnabled(false);
            }

            // getEnumType is the like count and getDnumber the unlike count. Case 17 overwrites
            // both from the server reply.
            this.tvLike.setText("" + enlInfo.getEnumType());
            this.tvUnlike.setText("" + enlInfo.getDnumber());
        }
    }

    // photos near the spot that are not yet part of the stick
    private List<PhotoItem> getJoinablePhotos() {
        // Called from refreshJoinButton's background task, so it must not touch views. It returns
        // null without a note, and otherwise the device photos that MediaLoader finds near the
        // note's spot, minus those already submitted.
        if (this.stickInfo == null) return null;
        MediaLoader loader = new MediaLoader(app, app.getGalleryLoader());
        List<PhotoItem> photos = loader.queryNearby(this.stickInfo.getSpot().getLatitude(), this.stickInfo.getSpot().getLongitude());
        if (photos != null && photos.size() > 0) {
            // exclude photos already added as take-parts
            List<TakePart> takeParts = stick.getTakeParts();
            if (takeParts != null && takeParts.size() > 0) {
                // For each take part, at most one photo is removed, the first match. The inner
                // loop breaks right after remove(j) because removal shifts the later indices.
                for (int i = 0; i < takeParts.size(); i++) {
                    for (int j = 0; j < photos.size(); j++) {
                        if (matchesTakePart(photos.get(j), takeParts.get(i))) {
                            photos.remove(j);
                            break;
                        }
                    }
                }
            }
            // exclude photos already in the own note
            List<ContentItem> contents = this.stickInfo.getContents();
            // Photos already in the note are excluded only when the viewer is the stick's author;
            // other viewers still see their nearby photos even if they match the author's.
            if (contents != null && stick.getUserId() == FormatUtil.parseInt(AppPreferences.getUrid(this))) {
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i).getMediaType() == 2) {
                        for (int j = 0; j < photos.size(); j++) {
                            if (matchesStickPhoto(photos.get(j), contents.get(i))) {
                                photos.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return photos;
    }

    /**
     * Returns false for a null side; otherwise compares the photo with the take part's content
     * data using matchesPhoto.
     */
    private boolean matchesTakePart(PhotoItem photoItem, TakePart takePart) {
        if (photoItem == null || takePart == null) {
            return false;
        }
        return this.matchesPhoto(photoItem, takePart.getContentData());
    }

    private boolean matchesStickPhoto(PhotoItem photoItem, ContentItem photo) {
        if (photoItem == null || photo == null || photo.getMediaType() != 2) {
            return false;
        }
        // Only media type 2 contents are compared. The ContentItem is wrapped in a SpotPhoto so
        // one comparison covers both take parts and note photos.
        return this.matchesPhoto(photoItem, new SpotPhoto(photo));
    }

    private boolean matchesPhoto(PhotoItem photoItem, SpotPhoto photo) {
        if (photoItem == null || photo == null) {
            return false;
        }
        // The device photo's dateTaken is in milliseconds and the stored taken time in seconds;
        // integer division drops the remainder, so 1,500,999 ms matches 1,500 s. Coordinates must
        // then be equal according to LatLng2.equals.
        if (photo.getTakenTime() != photoItem.dateTaken / 1000L) {
            return false;
        }
        LatLng2 latLng1 = new LatLng2(photo.getLatitude(), photo.getLongitude());
        LatLng2 latLng2 = new LatLng2(photoItem.latitude, photoItem.longitude);
        return latLng1.equals(latLng2);
    }

    /**
     * Builds a single-choice list from the complains string array. Confirm sends request 12 with
     * the URL-encoded text of the checked entry; with no entry checked the position is -1 and
     * nothing is sent.
     */
    void showComplainDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dlg_complain, new LinearLayout(this), false);
        final ListView complainList = (ListView) layout.findViewById(R.id.xlists);
        String[] complains = getResources().getStringArray(R.array.complains);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, complains);
        complainList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        complainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                complainList.setItemChecked(i, true);
            }
        });
        complainList.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                int pos = complainList.getCheckedItemPosition();
                if (-1 != pos && stick != null) {
                    ReportRequest2 request = new ReportRequest2();
                    request.setStick(stick);
                    String[] complains = getResources().getStringArray(R.array.complains);
                    request.setReason(FormatUtil.urlEncode(complains[pos]));
                    RequestHelper.getRequest(12, request, StickDetailActivity.this);
                }
            }
        };
        builder.setPositiveButton(getString(R.string.confirm), listener);
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.select_reason);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Runs through AppTaskRunner.runWithApp. It loads friends from the local FriendDao with
     * sync-status arguments 1 and 1, sorts them by the pinyin initial of their display name, and
     * shows them in a selectable list inside a dialog.
     */
    void showShareDialog() {
        if (this.stick == null) return;
        AppTaskRunner.runWithApp(app, new Runnable() {
            @Override
            public void run() {
                final Context context = StickDetailActivity.this;
                View layout = LayoutInflater.from(context).inflate(R.layout.dlg_sharestick, new LinearLayout(context), false);
                final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                FriendDao dao = new FriendDao(app.getDatabase());
                List<User> users = dao.findBySyncStatus(context, 1, 1);
                Collections.sort(users, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareUsers((User) lhs, (User) rhs);
                    }

                    public int compareUsers(User u1, User u2) {
                        // The initial is turned into a String through concatenation before
                        // comparing. Collections.sort is stable, so friends with the same initial
                        // keep the order the DAO returned.
                        String name1 = "" + PinyinInitials.pinyinInitial(u1.getDisplayName());
                        String name2 = "" + PinyinInitials.pinyinInitial(u2.getDisplayName());
                        return name1.compareTo(name2);
                    }

                });

                final MemberAdapter adapter = new MemberAdapter(context);
                adapter.setSelectable(true);
                adapter.setItems(users);
                recyclerView.setAdapter(adapter);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Checked friends are joined as comma-separated urids, the trailing comma
                        // is removed, and the list is wrapped in parentheses; urids 7 and 9 become
                        // "(7,9)". Case 16 only reports success or failure.
                        String ids = "";
                        List<User> users = adapter.getCheckedItems();
                        for (int pos = 0; pos < users.size(); pos++) {
                            User item = users.get(pos);
                            ids += item.getUrid() + ",";
                        }
                        if (ids.isEmpty()) {
                            HandlerRegistry.showToast(context, getString(R.string.error_empty_guser));
                        } else {
                            ids = ids.substring(0, ids.length() - 1);
                            StickSendRequest request = new StickSendRequest();
                            request.setStickId(stick.getStid());
                            request.setAcceptorUrid(stick.getUserId());
                            request.setToUrids("(" + ids + ")");
                            RequestHelper.postRequest(16, request, StickDetailActivity.this);
                            // The adapter is detached after sending, and again on dismiss, so the
                            // recycler view drops its items when the dialog closes.
                            recyclerView.setAdapter(null);
                        }
                    }
                };
                builder.setPositiveButton(getString(R.string.confirm), listener);
                builder.setNegativeButton(getString(R.string.cancel), null);

                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        recyclerView.setAdapter(null);
                    }
                });
                dialog.setView(layout);
                dialog.show();
            }
        });
    }

    /**
     * The request is kept in a field so onDestroy can cancel it. Case 21 replaces commentList with
     * the reply and rebinds the holder; this is also how case 22 refreshes after a new comment.
     */
    void loadComments() {
        this.commentsRequest = new GetCommentRequest();
        this.commentsRequest.setMode(1);
        this.commentsRequest.setThreadId("" + this.stick.getStid());
        this.commentsRequest.setTargetId("" + this.stick.getUserId());
        RequestHelper.getRequest(21, this.commentsRequest, this);
    }

    /**
     * Mode 4 queries users at the stick's location for this stick and author. The request is kept
     * for cancellation, and case 50 binds the resulting FriendList into the post-users holder.
     */
    void loadDetail() {
        this.detailRequest = new UserListRequest();
        this.detailRequest.setMode(4);
        this.detailRequest.setLocation(FormatUtil.parseDouble(this.stick.getStLat()),
                FormatUtil.parseDouble(this.stick.getStLng()));
        this.detailRequest.setStationId("" + this.stick.getStid());
        this.detailRequest.setAuroraId("" + this.stick.getUserId());
        RequestHelper.getRequest(50, this.detailRequest, this);
    }

    /**
     * The list count is raised to the stick's comment total when that is larger, so the holder can
     * show the full total while only one page is loaded; for example, a total of 12 with 5 loaded
     * sets count to 12. The holder is bound even when commentList is null.
     */
    void refreshCommentList() {
        if (this.commentList != null && this.stick != null) {
            int totalCount = this.stick.getCommentNum();
            if (totalCount > commentList.getCount()) {
                this.commentList.setCount(totalCount);
            } else {
                this.commentList.setCount(this.commentList.getCount());
            }
        }
        this.commentHolder.bind(commentList, 0);
    }

    /**
     * Binds the take-part list and the stick's total tpNum, then re-checks which local photos can
     * still be joined.
     */
    void refreshTakeParts() {
        this.takePartHolder.bind(this.stick.getTakeParts(), 0);
        this.takePartHolder.showCount(this.stick.getTpNum());
        this.refreshJoinButton();
    }

    /**
     * Linear search over the stick's take parts. It returns the first entry with the same tpId, or
     * null when the list is null or nothing matches.
     */
    TakePart findTakePartById(int tpId) {
        if (this.stick.getTakeParts() != null) {
            Iterator<TakePart> it = this.stick.getTakeParts().iterator();
            Object obj = null;
            while (it.hasNext()) {
                obj = it.next();
                if ((obj instanceof TakePart) && tpId == ((TakePart) obj).getTpId()) {
                    return (TakePart) obj;
                }
            }
        }
        return null;
    }

    /**
     * Linear search returning the first comment whose id equals the argument, or null when
     * commentList or the argument is null.
     */
    Comment findCommentById(String pageSize) {
        if (this.commentList != null && pageSize != null) {
            Iterator<Comment> it = this.commentList.getComments().iterator();
            Object obj = null;
            while (it.hasNext()) {
                obj = it.next();
                if ((obj instanceof Comment) && pageSize.equals(((Comment) obj).getCommentId())) {
                    return (Comment) obj;
                }
            }
        }
        return null;
    }

    /**
     * Reuses a single background-music player, stopping any previous track. A muid that parses
     * above zero is played from the cache file "m" plus the muid under the cache's download
     * folder. When that file is empty or missing, a download is started and the track streams from
     * its URL meanwhile. The completion listener restarts playback, so the track loops while
     * autoPlay is set.
     */
    void playSoundtrack(WeatherInfo2 weatherInfo) {
        if (this.bgmPlayer == null) {
            this.bgmPlayer = new MediaPlayer();
        } else {
            this.bgmPlayer.stop();
        }
        if (weatherInfo != null) {
            String pathName = weatherInfo.getMuid();
            if (FormatUtil.parseInt(pathName) > 0) {
                try {
                    this.bgmPlayer.reset();
                    String url = RemoteServer.getInstance().getMusicDownloadUrl(pathName);
                    String fileName = "m" + pathName;
                    // External cache is preferred; getExternalCacheDir returns null when shared
                    // storage is unavailable, so the internal cache is used instead.
                    File cacheDir = StickDetailActivity.this.getExternalCacheDir();
                    if (cacheDir == null) cacheDir = getCacheDir();
                    File downloadDir = new File(cacheDir + "/download");
                    File localFile = new File(downloadDir, fileName);
                    if (FileUtils.fileLength(localFile.getPath()) <= 0) {
                        DownloadJobInfo jobInfo = new DownloadJobInfo(downloadDir.getPath(), fileName, url, null);
                        jobInfo.start();
                        this.bgmPlayer.setDataSource(this, Uri.parse(url));
                    } else {
                        this.bgmPlayer.setDataSource(this, Uri.fromFile(new File(downloadDir, fileName)));
                    }
                    // prepareAsync returns at once, and playback starts in onPrepared only when
                    // autoPlay is set; onResume covers a player that is already prepared.
                    this.bgmPlayer.prepareAsync();
                    this.bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            if (autoPlay) bgmPlayer.start();
                        }
                    });
                    this.bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (autoPlay) bgmPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same caching, streaming and looping scheme as playSoundtrack, for the stick's sequence id on
     * its own player. An id of zero or below leaves any existing player untouched.
     */
    void playAudioById(int id) {
        if (id > 0) {
            if (this.effectPlayer == null) {
                this.effectPlayer = new MediaPlayer();
            } else {
                this.effectPlayer.stop();
            }
            try {
                this.effectPlayer.reset();
                String url = RemoteServer.getInstance().getMusicDownloadUrl("" + id);
                String fileName = "m" + id;
                File cacheDir = StickDetailActivity.this.getExternalCacheDir();
                if (cacheDir == null) cacheDir = getCacheDir();
                File downloadDir = new File(cacheDir + "/download");
                File localFile = new File(downloadDir, fileName);
                if (FileUtils.fileLength(localFile.getPath()) <= 0) {
                    DownloadJobInfo jobInfo = new DownloadJobInfo(downloadDir.getPath(), fileName, url, null);
                    jobInfo.start();
                    this.effectPlayer.setDataSource(this, Uri.parse(url));
                } else {
                    this.effectPlayer.setDataSource(this, Uri.fromFile(new File(downloadDir, fileName)));
                }
                this.effectPlayer.prepareAsync();
                this.effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (autoPlay) effectPlayer.start();
                    }
                });
                this.effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (autoPlay) effectPlayer.start();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs only after the logo created the popup. It selects the stick's current weather and fills
     * the popup from the saved user JSON; a missing or malformed JSON leaves a default
     * WeatherInfo.
     */
    void updateSharePanel() {
        if (this.sharePopup != null) {
            this.sharePopup.selectItem(stick.getWeatherInfo(), 0);
            WeatherInfo weatherInfo = new WeatherInfo();
            try {
                String userJson = AppPreferences.getUserJson(this);
                JSONObject object = new JSONObject(userJson);
                weatherInfo.parseJson(object);
            } catch (Exception e) {
            }
            this.sharePopup.setWeatherData(weatherInfo);
        }
    }

    /**
     * Saves the account data as user JSON when it carries a login id, then shows a reward popup
     * 120dp above the logo if the profile has weather info. Cases 17 and 22 call this 200 ms after
     * a reply.
     */
    void showSharePopup(UserProfile userProfile) {
        if (userProfile == null) return;
        WeatherInfo weather = userProfile.getAccountInfo();
        if (weather != null && StringUtil.isNotEmpty(weather.getLoginId())) {
            AppPreferences.setUserJson(this, weather.toJson().toString());
        }
        // show popup animation
        if (userProfile.getWeatherInfo() != null) {
            notePopup = new WeatherRewardPopup(this);
            notePopup.bindReward(userProfile, 0);
            int popupHeight = CoordTransform.dpToPx(120.0F, this.ivLogo.getContext());
            notePopup.showAsDropDown(this.ivLogo, -this.ivLogo.getLeft() + CoordTransform.dpToPx(34.0F, this.ivLogo.getContext()), -popupHeight - this.ivLogo.getHeight());
        }
    }

    /**
     * Tears down the old GL view, renderer and mask background, and returns with an empty
     * container when the stick has no weather. The renderer is built from the weather data unless
     * soundOn is true and the data lists no effects, in which case it is built from the state
     * code.
     */
    void rebuildRenderer() {
        WeatherInfo2 weatherInfo = this.stick.getWeatherInfo();
        if (this.glView != null) {
            this.glView.surfaceDestroyed(null);
        }
        if (this.renderer != null) {
            this.renderer.release();
        }
        if (this.maskView != null) {
            this.maskView.setBackgroundDrawable(null);
        }
        this.glContainer.removeAllViews();
        if (weatherInfo == null) return;
        if (this.soundOn == false || weatherInfo.getEffects() != null && weatherInfo.getEffects().size() > 0) {
            this.renderer = ParticleFactory.createFromData(getApplicationContext(), weatherInfo);
        } else {
            this.renderer = ParticleFactory.createFromCode(getApplicationContext(), weatherInfo.getOriWeatherStateValue());
        }
        if (this.renderer == null) return;
        // The new view asks for OpenGL ES 2 with 8-bit RGBA, a 16-bit depth buffer and no stencil,
        // a translucent surface and z-order on top, so particles draw over the page.
        this.glView = new GLSurfaceView(getApplicationContext());
        this.glView.setEGLContextClientVersion(2);
        this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glView.setZOrderOnTop(true);
        this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.glView.setRenderer(this.renderer);
        this.glContainer.addView(this.glView);
        // The mask below the particles gets its background only when the renderer reports a
        // particle background; otherwise it stays cleared from the teardown above.
        if (this.renderer.hasParticleBackground()) {
            if (this.maskView != null) {
                this.maskView.setBackgroundResource(R.drawable.particle_bg);
            }
        }
    }

    /**
     * Checks storage permission and queries photos on TaskExecutor, then changes views only inside
     * runOnUiThread. Without permission the album shortcut is hidden.
     */
    void refreshJoinButton() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceUtils.hasReadStoragePermission(StickDetailActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutAlbum.setVisibility(View.GONE);
                        }
                    });
                } else {
                    final List<PhotoItem> joinable = getJoinablePhotos();
                    Logger.debug(tag, "updateCouldJoins, couldJoins=" + joinable);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(tag, "updateCouldJoins, ui runnable run");
                            if (joinable != null && joinable.size() > 0) {
                                layoutAlbum.setVisibility(View.VISIBLE);
                                // The badge is capped at 99; 150 joinable photos show 99.
                                int displayCount = (joinable.size() <= 99) ? joinable.size() : 99;
                                tvJoinNum.setText("" + displayCount);
                                layoutAlbum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The tap hands the whole joinable list to
                                        // PosttakepartActivity through the application object as a
                                        // new TakePart. RESULT_OK for request 12 makes
                                        // onActivityResult refetch take parts with request 23.
                                        Intent intent = new Intent(view.getContext(), PosttakepartActivity.class);
                                        TakePart takePart = new TakePart();
                                        takePart.setUrid(stick.getUserId());
                                        takePart.setStid(stick.getStid());
                                        takePart.setPictures(1, joinable);
                                        app.setTakePart(takePart);
                                        startActivityForResult(intent, 12);
                                    }
                                });
                            } else {
                                layoutAlbum.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    // copies the cached thumbnail to a temp file for sharing
    public String getShareImagePath() {
        if (this.stick == null)
            return null;
        try {
            File tempImageFile = FileUtils.getTempImageFile(this);
            FileUtils.copyFile(tempImageFile, ImageLoader.getInstance().getDiskCache().get(RemoteServer.getInstance().resolveThumbUrl(stick.getImgUrl())));
            return "file://" + FileUtils.getTempImageFile(this);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Recycles each holder that exists. It is called from onDestroy and from the broadcast handler
     * when this screen is far down the stack, so each holder must tolerate being recycled more
     * than once.
     */
    void clearViewHolders() {
        if (this.galleryHolder != null) this.galleryHolder.recycle();
        if (this.mapHolder != null) this.mapHolder.recycle();
        if (this.userHolder != null) this.userHolder.recycle();
        if (this.postUsersHolder != null) this.postUsersHolder.recycle();
        if (this.takePartHolder != null) this.takePartHolder.recycle();
        if (this.commentHolder != null) this.commentHolder.recycle();
    }

    @Override
    public void onItemEvent(int requestCode) {
        switch (requestCode) {
            case 22:
                this.loadingDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemEvent(int requestCode, Object object, Object extra) {
        // Every reply dismisses the dialog first, so a dialog opened for request 22 closes even
        // when another reply arrives before it.
        this.loadingDialog.dismiss();
        switch (requestCode) {
            // A good reply sets stick and stickInfo and runs the same sequence as the other
            // onCreate paths. On error: isSuccess broadcasts 4287, which this handler answers with
            // finish(); error code 2 means deleted; anything else shows a network error. The last
            // two finish this screen.
            case 10:
                SpotDetail spotDetail = (SpotDetail) object;
                if (!spotDetail.hasError()) {
                    this.stickInfo = spotDetail.getNote();
                    app.setNote(this.stickInfo);
                    this.stick = spotDetail;
                    this.showStick();
                    loadComments();
                    loadDetail();
                } else {
                    if (spotDetail.isSuccess()) {
                        HandlerRegistry.broadcastEmpty(4287);
                    } else if (spotDetail.getErrorCode() == 2) {
                        HandlerRegistry.showToast(this, this.getString(R.string.hadbeenDeleted));
                        this.finish();
                    } else {
                        HandlerRegistry.showToast(this, this.getString(R.string.neterror));
                        this.finish();
                    }
                }
                break;
            case 11:
                if (!((JsonModel) object).hasError()) {
                    // The op tells which action succeeded: 1 collected and 2 uncollected, each
                    // updating the favorite slot; -1 is deletion. The slot index is rebuilt the
                    // same way the top-right menu numbered its options.
                    int collectResult = ((NoteCollectRequest) extra).getOp();
                    int optionIndex = 1;
                    final ShareContent shareInfo = this.stick.getShareInfo();
                    if (shareInfo != null && StringUtil.isNotEmpty(shareInfo.getShareUrl())) {
                        optionIndex++;
                    }
                    if (collectResult == 1) {
                        stick.setCollected(collectResult);
                        if (shareDialog != null)
                            shareDialog.setOptionState(optionIndex, R.drawable.collect_sel, R.string.favorited, true);
                    } else if (collectResult == 2) {
                        stick.setCollected(collectResult);
                        if (shareDialog != null)
                            shareDialog.setOptionState(optionIndex, R.drawable.collect, R.string.favorite, false);
                    } else if (collectResult == -1) {
                        stick.setLocked(true);
                        HandlerRegistry.showToast(this, getString(R.string.delete_success));
                        // The deleted stick is broadcast with code 4238 and arg1 26. This class's
                        // own handler only reacts to arg1 23 or 21 for that code, so the broadcast
                        // is for other screens.
                        HandlerRegistry.broadcastWithArgsAndObject(4238, 26, 0, this.stick);
                        this.finish();
                        break;
                    }
                    HandlerRegistry.showToast(this, this.getString(R.string.str_optsuccess));
                } else {
                    HandlerRegistry.showToast(this, this.getString(R.string.str_opterror));
                }
                break;
            case 12:
            case 16:
                if (!((JsonModel) object).hasError()) {
                    HandlerRegistry.showToast(this, this.getString(R.string.str_optsuccess));
                } else {
                    HandlerRegistry.showToast(this, this.getString(R.string.str_opterror));
                }
                break;
            // On success the comment kept in the request is removed, the count is decremented and
            // the stick rebroadcast, matching the path taken for a deletion broadcast from another
            // screen.
            case 13:
                if (!((JsonModel) object).hasError()) {
                    if (this.commentList != null) {
                        DeleteCommentRequest request = (DeleteCommentRequest) extra;
                        this.commentList.removeComment(request.getComment());
                        this.stick.setCommentNum(this.stick.getCommentNum() - 1);
                        HandlerRegistry.broadcastWithArgsAndObject(4237, 26, 0, this.stick);
                        this.refreshCommentList();
                    }
                    HandlerRegistry.showToast(this, this.getString(R.string.str_optsuccess));
                } else {
                    HandlerRegistry.showToast(this, this.getString(R.string.str_opterror));
                }
                break;
            case 17:
                // On success the op comes from the request's operation and both counts from the
                // reply. The fav view is refreshed even on error, and the reward popup is queued
                // 200 ms later with the reply's user info, which showSharePopup ignores when null.
                final SpotItem spotItem = (SpotItem) object;
                if (!spotItem.hasError()) {
                    StickEnlargeRequest enlargeRequest = (StickEnlargeRequest) extra;
                    this.stick.getEnlInfo().setEnlargeOp(enlargeRequest.getOperation());
                    this.stick.getEnlInfo().setDnumber(spotItem.getDnumber());
                    this.stick.getEnlInfo().setEnumType(spotItem.getEnumType());
                    this.updateLikeButtons(this.stick.getEnlInfo());
                    HandlerRegistry.broadcastWithArgsAndObject(4237, 26, 0, this.stick);
                } else {
                    HandlerRegistry.showToast(this, this.getString(R.string.str_opterror));
                }
                this.refreshFavState();
                final UserProfile userInfo = spotItem.getUserInfo();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSharePopup(userInfo);
                    }
                }, 200);
                break;
            case 20:
                // The returned fade count is stored and the viewer is marked as having faded. Once
                // fadeNum reaches fadeAll, for example 10 of 10, the flag and status become 2, so
                // updateCountdown leaves the fade panel for the like/unlike range.
                final FadeInfo fadeInfo;
                if (!(fadeInfo = (FadeInfo) object).hasError()) {
                    FadeInfo fi = this.stick.getFade();
                    fi.setFadeOp(1);
                    fi.setFadeNum(fadeInfo.getFadeNum());
                    if (fi.getFadeNum() >= fi.getFadeAll()) {
                        fi.setFadeFlag(2);
                        this.stick.setFadeStatus(2);
                    }
                    updateCountdown();
                }
                break;
            // The reply replaces the whole list without an error check; refreshCommentList then
            // raises its count to the stick's total if needed.
            case 21:
                this.commentList = (CommentList) object;
                this.refreshCommentList();
                break;
            // The comment count is raised locally and broadcast before reloading, so other screens
            // update without waiting for the refetch. The reward popup runs on both success and
            // failure paths.
            case 22:
                final UserProfile profile = (UserProfile) object;
                if (!profile.hasError()) {
                    this.stick.setCommentNum(this.stick.getCommentNum() + 1);
                    HandlerRegistry.broadcastWithArgsAndObject(4237, 26, 0, this.stick);

                    this.commentInput.setText("");
                    this.commentInput.clearFocus();
                    DeviceUtils.hideKeyboard(this.commentInput);
                    loadComments();
                    HandlerRegistry.showToast(this, this.getString(R.string.comment_success));
                } else {
                    HandlerRegistry.showToast(this, this.getString(R.string.comment_fail));
                }
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSharePopup(profile);
                    }
                }, 200);
                break;
            // After updating the take parts, the page scrolls to the bottom 300 ms later, giving
            // the rebound list time to lay out so the new entries are visible.
            case 23:
                TakePartList takePartList = (TakePartList) object;
                if (!takePartList.hasError()) {
                    this.stick.setTpNum(takePartList.getTpNum());
                    this.stick.setTakeParts(takePartList.getTakeParts());
                    this.refreshTakeParts();
                }
                if (this.scrollView != null) {
                    this.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 300);
                }
                break;
            // A successful weather change may carry account JSON, which replaces the saved one. It
            // then replaces the stick's weather and rebuilds the soundtrack, popup and particles
            // in that order.
            case 35:
                final WeatherInfo2 weatherInfo = (WeatherInfo2) object;
                if (!weatherInfo.hasError()) {
                    if (StringUtil.isNotEmpty(weatherInfo.getAccountInfo())) {
                        AppPreferences.setUserJson(this, weatherInfo.getAccountInfo());
                    }
                    this.stick.setWeatherInfo(weatherInfo);
                    this.playSoundtrack(weatherInfo);
                    this.updateSharePanel();
                    this.rebuildRenderer();
                }
                break;
            // The FriendList is bound as-is; the holder receives error replies too.
            case 50:
                FriendList friendList = (FriendList) object;
                this.postUsersHolder.bind(friendList, 0);
                break;
            // Stores the fetched account as user JSON only when the reply has no error.
            case 59:
                final WeatherInfo accountWeather = (WeatherInfo) object;
                if (!accountWeather.hasError()) {
                    AppPreferences.setUserJson(this, accountWeather.toJson().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemEvent(int requestCode, Object object) {
        this.loadingDialog.dismiss();
        HandlerRegistry.showToast(this, this.getString(R.string.neterror));
    }

    @Override
    public void onBackPressed() {
        if (this.sharePopup != null && this.sharePopup.isShowing()) {
            this.sharePopup.dismiss();
            return;
        } else if (this.notePopup != null && this.notePopup.isShowing()) {
            this.notePopup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first so no broadcast reaches this activity while it is torn down.
        // Pending comment and detail requests are cancelled, then the timer, dialogs, GL objects
        // and players are released, and the upload job is started last.
        super.onDestroy();
        HandlerRegistry.unregister(this.hashCode());
        if (this.ivHoleMarker != null) this.ivHoleMarker.clearAnimation();
        RequestHelper.cancelEntity(this.commentsRequest);
        RequestHelper.cancelEntity(this.detailRequest);
        if (this.countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }
        if (this.sharePopup != null && this.sharePopup.isShowing()) {
            this.sharePopup.dismiss();
        }
        if (this.notePopup != null && this.notePopup.isShowing()) {
            this.notePopup.dismiss();
        }
        if (this.glView != null) {
            this.glView.surfaceDestroyed(null);
        }
        if (this.renderer != null) {
            this.renderer.release();
        }
        this.glContainer.removeAllViews();
        if (this.bgmPlayer != null) {
            try {
                this.bgmPlayer.stop();
            } catch (Exception e) {
            }
            this.bgmPlayer.release();
        }
        if (this.effectPlayer != null) {
            this.effectPlayer.stop();
            this.effectPlayer.release();
        }
        clearViewHolders();
        UploadJob.getInstance(this.getApplicationContext()).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 reloads the edited note, 12 refetches take parts, 21 rebinds the user header,
        // 25 rebinds comments, and 29 opens the share menu when the web view returns action
        // "stickshare".
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK && this.stick != null) {
                    this.stickInfo = this.app.getNote();
                    this.showStick();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    TakePartsRequest request = new TakePartsRequest();
                    request.setStid("" + stick.getStid());
                    request.setAurId("" + stick.getUserId());
                    RequestHelper.getRequest(23, request, this);
                }
                break;
            case 21:
                this.refreshUserHolder();
                break;
            case 25:
                this.refreshCommentList();
                break;
            case 29:
                if (resultCode == RESULT_OK && data != null) {
                    String action = data.getStringExtra("action");
                    if ("stickshare".equals(action)) {
                        // performClick reuses the top-right handler, so the web view's share
                        // action opens the same option menu as the button.
                        this.layoutTopRight.performClick();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied result ends the method; request code 4107 also shows an explanation
        // dialog. Only when every permission is granted, or grantResults is empty, is the join
        // button re-checked.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                MessageDialog messageDialog = new MessageDialog(this);
                switch (requestCode) {
                    case 4107:
                        messageDialog.setMessage("识别你可补充的图片，需要读取相册权限");
                        messageDialog.show();
                        break;
                    default:
                        break;
                }
                return;
            }
        }
        this.refreshJoinButton();
    }

    ScrollView scrollView;
    View layoutTopRight, ivNew, ivShare;
    /**
     * The stick shown here, shared by every handler and reply case. It is replaced by case 10 and
     * changed in place by the like, fade, comment and collect replies.
     */
    SpotDetail stick;
    /**
     * The note behind the stick: photos, contents and spot. The gallery and joinable-photo search
     * read it, and the edit result replaces it.
     */
    PostDetail stickInfo;
    int imageIndex;
    SpotterShareDialog shareDialog;

    ViewGroup glContainer;
    GLSurfaceView glView;
    GlRenderer renderer;
    WeatherChooserPopup sharePopup;
    WeatherRewardPopup notePopup;
    /**
     * Starts false. The weather switch toggles it, and opening the weather chooser resets it to
     * false; rebuildRenderer reads it to choose how particles are built.
     */
    boolean soundOn;

    ImageTextView favNumView;
    View tvBurst, layoutWeatherSwitch, maskView, ivWeatherSwitch;
    TextView tvLandmark;
    ImageView ivHoleMarker;

    MapHolder mapHolder;
    UserHolder userHolder;
    GalleryNoteImageHolder galleryHolder;
    PostUsersHolder postUsersHolder;
    TakepartSheetHolder takePartHolder;
    CommentViewHolder commentHolder;

    TextView tvTip, tvDescription, tvTag;
    View layoutStickOptions, layoutRange;
    TextView tvLike, tvFadeTime, tvFadeNum, tvUnlike;
    ImageView ivLike, ivFade, ivUnlike;
    View ivSlider;
    View layoutFade;
    View layoutOption, tvEdit;
    TextView tvDelete;

    private EditText commentInput;
    TextView tvJoinNum;
    View ivSend;
    View layoutAlbum;
    View ivLogo;

    Handler handler;
    WaitingDialog loadingDialog;
    UserListRequest detailRequest;
    GetCommentRequest commentsRequest;
    /**
     * Created by startCountdown, which cancels any earlier instance, and cancelled in onDestroy.
     */
    Timer countdownTimer;

    /**
     * Null until case 21 or a broadcast supplies it; the delete, mention and search paths check
     * for null.
     */
    CommentList commentList;

    MediaPlayer bgmPlayer;
    MediaPlayer effectPlayer;
    /**
     * Starts true. The prepared and completion listeners and onResume check it before starting
     * playback.
     */
    boolean autoPlay = true;
}
