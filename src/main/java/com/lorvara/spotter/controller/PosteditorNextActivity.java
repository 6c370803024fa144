/*
 * Builds and publishes a post from photos the user has already selected, kept in a list shared
 * with the application object. The post carries a title, body text, location, visibility settings,
 * an optional tag, music and a weather scene. onCreate reads the photos and intent extras, then
 * requests weather, music and (optionally) party lists; the replies come back through onItemEvent
 * and fill the music and weather panels. Tapping publish hands every photo to UploadManager. Each
 * finished upload adds a content item to spotWriter through onItemDone, and onAllDone runs
 * publishTask to send the assembled SaveNoteRequest. A Handler created on the UI thread turns
 * upload progress into ProgressDialog updates. Choosing a weather item swaps a particle
 * GLSurfaceView and plays looping scene audio.
 */
package com.lorvara.spotter.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.MusicGridHolder;
import com.lorvara.spotter.assembly.WeatherGridHolder;
import com.lorvara.spotter.assembly.ThreeOptionHolder;
import com.lorvara.spotter.assembly.PhotoNextAdapter;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyList;
import com.lorvara.spotter.club.PartyListRequest;
import com.lorvara.spotter.club.RecommendPartyDialog;
import com.lorvara.spotter.datacenter.DownloadJobInfo;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.GeocodeResult;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.MusicItem;
import com.lorvara.spotter.datacenter.MusicItemResult;
import com.lorvara.spotter.datacenter.MusicListRequest;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.ContentHeader;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.ShareResponse;
import com.lorvara.spotter.datacenter.SelectionState;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.ShareContent;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.WeatherListResponse;
import com.lorvara.spotter.datacenter.WeatherConfigRequest;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.lorvara.spotter.datacenter.SaveNoteRequest;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.dialog.PostSuccessDialog;
import com.lorvara.spotter.glrender.EmptyRenderer;
import com.lorvara.spotter.glrender.GlRenderer;
import com.lorvara.spotter.glrender.ParticleFactory;
import com.lorvara.util.FileUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the request callback (the onItemEvent overloads) and as the upload listener
 * (onItemDone/onAllDone), so replies and upload progress for this screen all land on this
 * instance.
 */
public class PosteditorNextActivity extends BaseActivity implements ItemEventListener,
    UploadManager.UploadListener {
  String logTag = "PosteditorNextActivity";
  /**
   * Assembles the final post once all uploads are done; started on its own Thread from onAllDone,
   * so it runs off the UI thread. spotWriter must already hold one content item per uploaded
   * photo, added by onItemDone.
   */
  private Runnable publishTask = new Runnable() {
    @Override
    public void run() {
      ContentHeader header = new ContentHeader();
      spotWriter.setType(1);
      // A blank or whitespace-only title is sent as a single space, never as an empty string.
      if (titleEdit.getText() != null && !titleEdit.getText().toString().trim().equals("")) {
        header.setTitle(titleEdit.getText().toString());
      } else {
        header.setTitle(" ");
      }
      // location holds the post coordinates from the launching intent ([0] latitude, [1]
      // longitude), not the device position.
      header.setLatitude(location[0]);
      header.setLongitude(location[1]);
      header.setLandmark(address);
      header.setUserId(FormatUtil.parseInt(AppPreferences.getUrid(PosteditorNextActivity.this)));
      // Milliseconds are truncated to whole seconds, e.g. 12345678 ms becomes 12345.
      header.setTime(System.currentTimeMillis() / 1000L);
      spotWriter.setHeader(header);
      // These three values come from the SelectionState object registered with the application in
      // onCreate. It is the same object read after PublishModeActivity returns (request 5205).
      spotWriter.setPhotoCount(publishSettings.getState());
      spotWriter.setTagIds(publishSettings.getSelectedIds());
      spotWriter.setGroupIds(publishSettings.getExcludedIds());
      // The body text becomes one more content item, appended after the photo items that
      // onItemDone has already added; it is skipped when blank.
      if (contentEdit.getText() != null && !contentEdit.getText().toString().trim().equals("")) {
        ContentItem cItem = new ContentItem(1, contentEdit.getText().toString(), "", null);
        cItem.setWeight(-1);
        spotWriter.addContent(cItem);
      }
      // Called only after every addContent call, so the text item is included.
      spotWriter.complete();
      SaveNoteRequest shareContent = new SaveNoteRequest();
      // Type 134 is the type showTagPicker assigns to a recommended party, so its id goes to
      // setPartyId. Type 34 routes the id to setAcid instead, and any other type attaches no tag
      // id.
      if (tag != null) {
        if (tag.getType() == 134) {
          shareContent.setPartyId(tag.getId());
        } else if (tag.getType() == 34) {
          shareContent.setAcid(tag.getId());
        }
      }
      shareContent.setNote(spotWriter);
      // Weather and music are optional; each is set only if its panel currently has a selection.
      WeatherInfo2 weather = weatherPanel.getSelectedWeather();
      if (weather != null) {
        shareContent.setWeatherState(weather.getWeatherState());
      }
      MusicItem music = musicPanel.getSelectedItem();
      if (music != null) {
        shareContent.setMuid(music.getMuid());
      }
      // Sent as request type 18; the reply is handled by the case 18 branch of onItemEvent.
      RequestHelper.send(18, shareContent, PosteditorNextActivity.this);
    }
  };
  /**
   * When true, the music and scene players start as soon as they are prepared and restart on
   * completion, so the audio loops.
   */
  boolean autoPlay = true;
  /**
   * Set only when the user picks a party in the recommendation dialog. After a successful publish
   * without share info, it makes the screen open SpotDetailActivity even though a tag is present.
   */
  boolean tagChanged;
  /**
   * Created fresh on each publish tap; onItemDone and publishTask both write into it.
   */
  PostDetail spotWriter;
  SelectionState publishSettings;
  LocoApplication app;
  List<com.lorvara.photoselector.model.PhotoItem> photos;
  PhotoNextAdapter photoAdapter;
  Handler handler;
  ProgressDialog progressDialog;
  double[] location;
  TagItem tag;
  boolean publicFlag;
  boolean needRecommend;
  UploadManager uploader;
  String address;
  private GeocodeResult geocodeResult;
  PostSuccessDialog shareDialog;
  /**
   * Runs on TaskExecutor from startPoiLookup. It reverse-geocodes the post coordinates (narrowed
   * to float) and stores the address, which publishTask and the spot-detail intents both read.
   */
  private Runnable locateTask = new Runnable() {
    @Override
    public void run() {
      geocodeResult = RemoteServer.getInstance().resolveGeoData((float) location[0], (float) location[1]);
      String addr = "";
      if (geocodeResult != null) {
        addr = geocodeResult.getAddress();
      }
      // If geocoding failed, addr stays "" and is still stored; a null address from the result
      // leaves the previous value untouched.
      if (addr != null) {
        address = addr;
        // The landmark view may only be touched on the UI thread, and it is shown only for a
        // non-empty address.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (StringUtil.isNotEmpty(address)) {
              landmarkView.setVisibility(View.VISIBLE);
              landmarkView.setText(getString(R.string.fa_map_marker) + " " + address);
            }
          }
        });
      }
    }
  };
  WeatherListResponse weatherList;
  MusicItemResult musicList;
  MediaPlayer sceneAudioPlayer;
  MediaPlayer galleryAudioPlayer;
  protected ImageView pageBackButton;
  protected TextView pageTitleView;
  protected TextView pageRightView;
  FrameLayout glContainer;
  GLSurfaceView glView;
  GlRenderer glRenderer;
  View maskView;
  PopupWindow tipPopup;
  PopupWindow maskPopup;
  RecyclerView photoList;
  TextView landmarkView;
  EditText titleEdit;
  EditText contentEdit;
  CheckBox publicCheckBox;
  TextView publicButton;
  LinearLayout tagsLayout;
  TextView missionTagView;
  View musicLayout;
  MusicGridHolder musicPanel;
  View weatherLayout;
  WeatherGridHolder weatherPanel;
  ImageView arrowView;

  /**
   * Order matters here. photos and ensureCover run before the adapter receives the data.
   * photoAdapter must exist before bindActionBarViews attaches it to the RecyclerView. Views must
   * be bound before bindListeners and the tag block use them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.ctrl_posteditornext);
    app = (LocoApplication) getApplication();
    uploader = new UploadManager();
    photos = app.getSelectedPhotos();
    // Guarantees exactly one cover flag before the list is shown.
    ensureCover();
    Intent i = this.getIntent();
    // Missing extras default to 0, so a post without coordinates is placed at 0,0.
    location = new double[2];
    location[0] = i.getDoubleExtra("post_lat", 0);
    location[1] = i.getDoubleExtra("post_lng", 0);
    needRecommend = i.getBooleanExtra("needRecommend", false);
    tag = i.getParcelableExtra("tag");
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.str_waitingsave));
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);
    // Cancelling the waiting dialog (back key) also cancels every pending upload.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
        uploader.cancelAll();
        dialog.dismiss();
      }
    });
    // Created on the main thread, so messages posted from upload callbacks are handled on the UI
    // thread. totalCount and currentCount live only inside this handler.
    handler = new Handler() {
      private int totalCount = 0;
      private int currentCount = 0;

      @Override public void handleMessage(Message msg) {
        try {
          switch (msg.what) {
            // 4097 shows the waiting dialog with the plain saving message at the start of a
            // publish.
            case 4097:
              if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.str_waitingsave));
                progressDialog.show();
              }
              break;
            // 5096 records the total number of photos to upload, sent once per publish tap.
            case 5096:
              totalCount = msg.arg1;
              break;
            // 5097 shows the arg1 value sent by onItemDone against the stored total, e.g. arg1 3
            // with total 5 reads "... 3/5 ...".
            case 5097:
              currentCount = msg.arg1;
              progressDialog.setMessage(
                  getString(R.string.str_waitingsave1) + " " + currentCount + "/" + totalCount + " "
                      + getString(R.string.str_waiting));
              break;
            // 4100 shows a toast with the text carried in obj, used for the partial-upload
            // message.
            case 4100:
              if (msg.obj != null) {
                HandlerRegistry.showToast(PosteditorNextActivity.this, msg.obj.toString());
              }
              break;
            // 4099 closes the waiting dialog.
            case 4099:
              if (progressDialog != null) {
                progressDialog.dismiss();
              }
          }
        } catch (Exception ex) {
          // Any failure while updating the dialog is only logged, so a bad message cannot crash
          // the activity.
          ex.printStackTrace();
        }
      }
    };
    // Registered with the application so PublishModeActivity can change the same object, which
    // publishTask reads later.
    publishSettings = new SelectionState();
    app.setPublishState(publishSettings);
    photoAdapter = new PhotoNextAdapter(this);
    this.bindActionBarViews();
    this.bindListeners();
    uploader.setListener(this);
    // An intent tag with a non-empty id shows the tag row and makes the visibility button
    // unclickable. Without one the row is hidden until a party is picked in showTagPicker.
    if (tag != null && StringUtil.isNotEmpty(tag.getId())) {
      publicButton.setClickable(false);
      missionTagView.setText(tag.getName());
      tagsLayout.setVisibility(View.VISIBLE);
    } else {
      tagsLayout.setVisibility(View.GONE);
    }
    photoAdapter.setData(photos);
    photoAdapter.notifyDataSetChanged();
    startPoiLookup();
    WeatherConfigRequest request = new WeatherConfigRequest();
    request.setLocation(LocoLocation.getInstance(app).getLatitude(),
        LocoLocation.getInstance(app).getLongitude());
    // Weather is requested for the device's current position from LocoLocation, while the post
    // itself uses the intent coordinates.
    RequestHelper.query(36, request, this);
    RequestHelper.query(37, new MusicListRequest(), this);
    // The party list (type 124) is fetched only when the caller asked for a recommendation; its
    // reply opens showTagPicker.
    if (needRecommend) {
      PartyListRequest partyRequest = new PartyListRequest(this);
      partyRequest.setListType(4);
      RequestHelper.query(124, partyRequest, this);
    }
    // Runs last because glContainer is bound in bindActionBarViews.
    initGlView();
  }

  /**
   * Installs a GL view with EmptyRenderer so a surface exists before any weather scene is chosen.
   */
  public void initGlView() {
    glView = createGlView();
    glView.setRenderer(new EmptyRenderer());
    glContainer.addView(glView);
  }

  /**
   * Every GL view, placeholder or particle scene, is built here the same way.
   */
  GLSurfaceView createGlView() {
    GLSurfaceView glView = new GLSurfaceView(this.getApplicationContext());
    // Requests an OpenGL ES 2.0 context with an 8-bit RGBA colour buffer, a 16-bit depth buffer
    // and no stencil.
    glView.setEGLContextClientVersion(2);
    glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    // Z-order on top plus a transparent pixel format lets the particles draw over the rest of the
    // layout, with uncovered pixels showing through.
    glView.setZOrderOnTop(true);
    glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    return glView;
  }

  /**
   * Only the view is resumed here; the renderer was paused in onPause.
   */
  @Override protected void onResume() {
    super.onResume();
    if (glView != null) {
      glView.onResume();
    }
  }

  /**
   * Both the GL view and the current particle renderer are paused when the activity leaves the
   * foreground.
   */
  @Override protected void onPause() {
    super.onPause();
    if (glView != null) {
      glView.onPause();
    }
    if (glRenderer != null) {
      glRenderer.pause();
    }
  }

  /**
   * Binds every view and wraps the music and weather layouts in their holders; photoAdapter must
   * already exist.
   */
  @Override protected void bindActionBarViews() {
    pageBackButton = (ImageView) this.findViewById(R.id.xivback);
    pageBackButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PosteditorNextActivity.this.onBackPressed();
      }
    });
    pageTitleView = (TextView) this.findViewById(R.id.tv_title);
    pageRightView = (TextView) this.findViewById(R.id.tv_right);
    pageTitleView.setText(getString(R.string.app_name));
    pageRightView.setText(getString(R.string.publish));
    landmarkView = (TextView) this.findViewById(R.id.tv_landmark);
    landmarkView.setTypeface(Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"));
    titleEdit = (EditText) this.findViewById(R.id.xettitle);
    contentEdit = (EditText) this.findViewById(R.id.xetcontent);
    publicCheckBox = (CheckBox) this.findViewById(R.id.checkbox);
    publicButton = (TextView) this.findViewById(R.id.xbtnpublic);
    tagsLayout = (LinearLayout) this.findViewById(R.id.layout_tags);
    missionTagView = (TextView) this.findViewById(R.id.tv_missiontag);
    glContainer = (FrameLayout) this.findViewById(R.id.glcontainer);
    musicLayout = this.findViewById(R.id.layout_girdmusic);
    musicPanel = new MusicGridHolder(musicLayout);
    weatherLayout = this.findViewById(R.id.layout_girdweather);
    weatherPanel = new WeatherGridHolder(weatherLayout);
    maskView = this.findViewById(R.id.maskview);
    // Sizes the mask to the full screen, because the weather scene darkens the whole page behind
    // the particles.
    FrameLayout.LayoutParams ml =
        (FrameLayout.LayoutParams) maskView.getLayoutParams();
    ml.width = DeviceUtils.getScreenWidth(this);
    ml.height = DeviceUtils.getScreenHeight(this);
    maskView.setLayoutParams(ml);
    arrowView = (ImageView) this.findViewById(R.id.iv_arrow);
    photoList = (RecyclerView) this.findViewById(R.id.rc_photos);
    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    photoList.setLayoutManager(llm);
    photoList.setAdapter(photoAdapter);
  }

  /**
   * Must run after bindActionBarViews, since every listener here is attached to a view or holder
   * bound there.
   */
  void bindListeners() {
    // This touch listener consumes DOWN, UP and CANCEL, so the view's own click handling does not
    // get them. Press feedback (dimmed alpha) and back navigation on release both happen here.
    pageBackButton.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        boolean bSent = false;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            pageBackButton.setAlpha(0.3f);
            bSent = true;
            break;
          case MotionEvent.ACTION_CANCEL:
            pageBackButton.setAlpha(1.0f);
            bSent = true;
            break;
          case MotionEvent.ACTION_UP:
            pageBackButton.setAlpha(1.0f);
            Intent _intent = new Intent();
            PosteditorNextActivity.this.setResult(RESULT_CANCELED, _intent);
            PosteditorNextActivity.this.onBackPressed();
            bSent = true;
            break;
        }
        return bSent;
      }
    });
    // Publish starts all uploads; the post itself is sent later from onAllDone once the uploader
    // reports completion.
    pageRightView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (photos == null || photos.size() == 0) { //没有图片，不能提交
        } else {
          // The checkbox value is read now and given to every UploadJob in this attempt.
          publicFlag = publicCheckBox.isChecked();
          // A fresh PostDetail per tap means content items from an earlier attempt are not carried
          // over.
          spotWriter = new PostDetail();
          Message.obtain(handler, 4097).sendToTarget();
          Message.obtain(handler, 5096, photos.size(), 0).sendToTarget();
          // Cleans out cancelled or empty tasks from a previous attempt before new jobs are
          // submitted.
          uploader.removeCancelledOrEmpty();
          // The cover moves to index 0 before the jobs are numbered. It uploads as job 0 and is
          // the photos.get(0) image used for the share dialog.
          moveCoverToFront();
          for (int i = 0; i < photos.size(); i++) {
            com.lorvara.photoselector.model.PhotoItem photo = photos.get(i);
            uploader.submit(new UploadJob(i, photo.getPath(), photo.getRotation(), publicFlag));
          }
          // If every task was already complete, no further completion callback is expected, so
          // onAllDone is called directly.
          if (uploader.getTaskCount() > 0
              && uploader.getCompletedCount() == uploader.getTaskCount()) { // 图片已经全上传了
            onAllDone();
          }
        }
      }
    });
    // Opens the visibility chooser; its result arrives in onActivityResult under 5205.
    publicButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(PosteditorNextActivity.this, PublishModeActivity.class);
        startActivityForResult(intent, 5205);
      }
    });
    // Tapping a photo hands the shared list to the application and opens PostImageInfoActivity at
    // that index. The adapter is refreshed when it returns (5202).
    photoAdapter.setItemClickListener(new BaseViewHolder.ClickListener() {
      @Override public void onItemClick(View v, Object data, int pos) {
        app.setEditingPhotos(photos);
        Intent intent = new Intent(PosteditorNextActivity.this, PostImageInfoActivity.class);
        intent.putExtra("image_index", pos);
        PosteditorNextActivity.this.startActivityForResult(intent, 5202);
      }
    });
    // Long press opens a two-option popup over a full-screen mask: set as cover, or delete.
    photoAdapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
      @Override public boolean onItemLongClick(View view, final Object data, final int pos) {
        final Context context = view.getContext();
        // Closes any popup still open from an earlier long press before new ones are created.
        dismissPopups();
        View tipsView =
            LayoutInflater.from(context).inflate(R.layout.popup_2ops, null, false);
        ThreeOptionHolder holder = new ThreeOptionHolder(tipsView);
        holder.setOp1Text(PosteditorNextActivity.this.getString(R.string.as_cover));
        holder.setOp1Listener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dismissPopups();
            // setCoverPhoto returns the row that lost the cover flag, or -1, so only the two
            // affected rows are redrawn.
            int oldIdx = setCoverPhoto(pos);
            if (oldIdx != -1) {
              photoAdapter.notifyItemChanged(oldIdx);
            }
            photoAdapter.notifyItemChanged(pos);
          }
        });
        // Delete removes the photo at pos. ensureCover then moves the cover to index 0 if the
        // removed photo held it, and row 0 is redrawn to show that.
        holder.setOp2Listener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dismissPopups();
            if (photos != null && photos.size() > 0) {
              com.lorvara.photoselector.model.PhotoItem photo = photos.remove(pos);
              ensureCover();
              onPhotoRemoved();
              photoAdapter.notifyItemRemoved(pos);
              if (photo.isCover()) {
                photoAdapter.notifyItemChanged(0);
              }
            }
          }
        });
        // The tip popup wraps its content and is not focusable.
        tipPopup = new PopupWindow(tipsView, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, false);
        View maskLayer = new View(view.getContext());
        maskLayer.setLayoutParams(
            new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(context),
                DeviceUtils.getScreenHeight(context)));
        // The mask popup fills the screen; tapping it closes both popups.
        maskPopup =
            new PopupWindow(maskLayer, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, false);
        maskLayer.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dismissPopups();
          }
        });
        // Shifts the tip 20dp left and raises it by three quarters of the row height. For example,
        // a 200px row gives a vertical offset of -150px.
        int xOffset = CoordTransform.dpToPx(-20, view.getContext());
        maskPopup.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
        tipPopup.showAsDropDown(view, xOffset, -view.getMeasuredHeight() * 3 / 4);
        return false;
      }
    });
    // Selecting a music item replaces whatever the gallery player is playing.
    musicPanel.setClickListener(new BaseViewHolder.ClickListener() {
      @Override
      public void onItemClick(View v, Object data, int pos) {
        // The player is created once and reused. stop() on an existing player can throw
        // IllegalStateException in some player states, which is only logged.
        if (galleryAudioPlayer == null) {
          galleryAudioPlayer = new MediaPlayer();
        } else {
          try {
            galleryAudioPlayer.stop();
          } catch (IllegalStateException ex) {
            ex.printStackTrace();
          }
        }
        if (data != null) {
          String muid = ((MusicItem) data).getMuid();
          // Items whose muid does not parse to a positive number, or a null item, leave the player
          // stopped with nothing new queued.
          if (FormatUtil.parseInt(muid) > 0) {
            try {
              galleryAudioPlayer.reset();
              String url = RemoteServer.getInstance().getMusicDownloadUrl(muid);
              String localName = "m" + muid;
              // Audio is cached under <cache>/download as "m" plus the muid, e.g. muid "42"
              // becomes file m42. The external cache is used when available, otherwise the
              // internal one.
              File cachedir = getExternalCacheDir();
              if (cachedir == null) {
                cachedir = getCacheDir();
              }
              cachedir = new File(cachedir + "/download");
              long len = FileUtils.fileLength(new File(cachedir, localName).getPath());
              // With no cached copy, a download starts and the player streams from the URL at the
              // same time. Later selections of the same item play the cached file.
              if (len <= 0) {
                new DownloadJobInfo(cachedir.getPath(), localName, url, null).start();
                galleryAudioPlayer.setDataSource(PosteditorNextActivity.this, Uri.parse(url));
              } else {
                galleryAudioPlayer.setDataSource(PosteditorNextActivity.this,
                    Uri.fromFile(new File(cachedir, localName)));
              }
              // Preparation is asynchronous; playback starts in the prepared callback only while
              // autoPlay is true.
              galleryAudioPlayer.prepareAsync();
              galleryAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer mp) {
                  if (autoPlay) {
                    galleryAudioPlayer.start();
                  }
                }
              });
              // Restarting on completion makes the music loop for as long as autoPlay stays true.
              galleryAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                  if (autoPlay) {
                    galleryAudioPlayer.start();
                  }
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
              // Any setup failure is reported with the neterror string instead of crashing.
              HandlerRegistry.showToast(PosteditorNextActivity.this, getString(R.string.neterror));
            }
          }
        }
      }
    });
    // Both branches first tear down the current GL view, renderer and mask darkening. A null item
    // leaves no scene; an item gets a new particle renderer.
    weatherPanel.setClickListener(new BaseViewHolder.ClickListener() {
      @Override
      public void onItemClick(View v, Object data, int pos) {
        if (data == null) {
          if (glView != null) {
            glView.surfaceDestroyed(null);
          }
          if (glRenderer != null) {
            glRenderer.release();
          }
          maskView.setBackgroundDrawable(null);
          glContainer.removeAllViews();
        } else {
          if (glView != null) {
            glView.surfaceDestroyed(null);
          }
          if (glRenderer != null) {
            glRenderer.release();
          }
          maskView.setBackgroundDrawable(null);
          glContainer.removeAllViews();
          // ParticleFactory builds a renderer for the selected weather item.
          glRenderer =
              ParticleFactory.createFromData(getApplicationContext(), (WeatherInfo2) data);
          // Without a renderer, the method returns before touching the scene audio, so any sound
          // already playing continues.
          if (glRenderer == null) {
            return;
          }
          glView = createGlView();
          glView.setRenderer(glRenderer);
          glContainer.addView(glView);
          // The mask darkens the page to a half-transparent black behind the new particle view.
          maskView.setBackgroundResource(R.color.transparent_50_black);
        }
        // The scene player is separate from the music player, so scene sound and chosen music can
        // play together. It follows the same cache-or-stream and loop steps as the music panel.
        if (sceneAudioPlayer == null) {
          sceneAudioPlayer = new MediaPlayer();
        } else {
          sceneAudioPlayer.stop();
        }
        // A null item only stops the previous scene sound.
        if (data != null) {
          String muid = ((WeatherInfo2) data).getMuid();
          if (FormatUtil.parseInt(muid) > 0) {
            try {
              sceneAudioPlayer.reset();
              String url = RemoteServer.getInstance().getMusicDownloadUrl(muid);
              String localName = "m" + muid;
              File cachedir = getExternalCacheDir();
              if (cachedir == null) {
                cachedir = getCacheDir();
              }
              cachedir = new File(cachedir + "/download");
              long len = FileUtils.fileLength(new File(cachedir, localName).getPath());
              if (len <= 0) {
                new DownloadJobInfo(cachedir.getPath(), localName, url, null).start();
                sceneAudioPlayer.setDataSource(PosteditorNextActivity.this, Uri.parse(url));
              } else {
                sceneAudioPlayer.setDataSource(PosteditorNextActivity.this,
                    Uri.fromFile(new File(cachedir, localName)));
              }
              sceneAudioPlayer.prepareAsync();
              sceneAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer mp) {
                  if (autoPlay) {
                    sceneAudioPlayer.start();
                  }
                }
              });
              sceneAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                  if (autoPlay) {
                    sceneAudioPlayer.start();
                  }
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    });
    // The arrow toggles both panels together, and its icon follows the visibility reported by the
    // weather panel.
    arrowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        musicPanel.toggleRecyclerVisibility();
        if (weatherPanel.toggleRecyclerVisibility() == View.VISIBLE) {
          arrowView.setImageResource(R.drawable.arrow_up2);
        } else {
          arrowView.setImageResource(R.drawable.arrow_down2);
        }
      }
    });
    //注册item touch helper
    ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
        0) {
      // Drag to reorder in any direction; swiping is disabled because the swipe flags are 0.
      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                            RecyclerView.ViewHolder target) {
        dismissPopups();
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Adjacent swaps shift the dragged photo one step at a time. For example, [A,B,C,D] moving
        // 1 to 3 gives [A,C,B,D], then [A,C,D,B].
        if (from < to) {
          for (int i = from; i < to; i++) {
            Collections.swap(photos, i, i + 1);
          }
        } else {
          for (int i = from; i > to; i--) {
            Collections.swap(photos, i, i - 1);
          }
        }
        // The adapter is told about the move only after the shared list matches the new order.
        photoAdapter.notifyItemMoved(from, to);
        return true;
      }

      // Left empty because no swipe directions are enabled.
      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      }
    };
    ItemTouchHelper helper = new ItemTouchHelper(callback);
    helper.attachToRecyclerView(photoList);
  }

  /**
   * Starts reverse geocoding off the UI thread.
   */
  void startPoiLookup() {
    TaskExecutor.execute(locateTask);
  }

  // keeps only the first cover photo; falls back to the first photo when none is marked
  void ensureCover() {
    // Example: cover flags [false,true,true] keep index 1 and clear index 2; [false,false] sets
    // index 0. An empty or null list is left as is.
    if (photos != null) {
      int candidate = -1;
      for (int i = 0; i < photos.size(); i++) {
        com.lorvara.photoselector.model.PhotoItem photo = photos.get(i);
        if (candidate == -1 && photo.isCover()) {
          candidate = i;
        } else {
          photo.setCover(false);
        }
      }
      if (candidate == -1 && photos.size() > 0) {
        photos.get(0).setCover(true);
      }
    }
  }

  /**
   * Called after a delete, between ensureCover and the adapter notification.
   */
  void onPhotoRemoved() {
  }

  /**
   * Marks idx as the only cover and returns the first other index that was a cover, or -1. For
   * example, with the cover at 0, setCoverPhoto(2) returns 0; calling it on the current cover
   * returns -1.
   */
  int setCoverPhoto(int idx) {
    int ret = -1;
    if (photos != null) {
      for (int i = 0; i < photos.size(); i++) {
        com.lorvara.photoselector.model.PhotoItem photo = photos.get(i);
        if (i == idx) {
          photo.setCover(true);
        } else {
          if (ret == -1 && photo.isCover()) {
            ret = i;
          }
          photo.setCover(false);
        }
      }
    }
    return ret;
  }

  /**
   * Example: [A,B(cover),C] becomes [B,A,C]. Only the first cover found moves, and the list is
   * unchanged if none is marked.
   */
  void moveCoverToFront() {
    if (photos != null) {
      for (int i = 0; i < photos.size(); i++) {
        com.lorvara.photoselector.model.PhotoItem photo = photos.get(i);
        if (photo.isCover()) {
          photos.remove(photo);
          photos.add(0, photo);
          break;
        }
      }
    }
  }

  /**
   * Shown only for a non-empty party list.
   */
  void showTagPicker(PartyList partyList) {
    if (partyList != null && partyList.getCount() > 0) {
      RecommendPartyDialog cDialog = new RecommendPartyDialog(this);
      cDialog.setItems(partyList.getItems());
      cDialog.setSelectListener(new BaseViewHolder.ClickListener() {
        @Override
        public void onItemClick(View v, Object data, int pos) {
          PartyDetail party = (PartyDetail) data;
          if (party != null) {
            // Replaces any tag from the intent, with type "134" so publishTask sends the party id.
            tag = new TagItem(party.getId() + "", party.getTitle());
            tag.setType("134");
            missionTagView.setText(tag.getName());
            tagChanged = true;
            tagsLayout.setVisibility(View.VISIBLE);
          }
        }
      });
      cDialog.show();
    }
  }

  /**
   * The music panel is hidden on a missing reply, an error or an empty list.
   */
  void refreshMusicView() {
    if (musicList == null || musicList.isError()) {
      musicLayout.setVisibility(View.GONE);
    } else {
      if (musicList.getCount() > 0) {
        musicLayout.setVisibility(View.VISIBLE);
        musicPanel.bind(musicList.getItems(), 0);
      } else {
        musicLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The weather panel and the arrow that toggles it are shown or hidden together, under the same
   * conditions as the music panel.
   */
  void refreshWeatherView() {
    if (weatherList == null || weatherList.isError()) {
      weatherLayout.setVisibility(View.GONE);
      arrowView.setVisibility(View.GONE);
    } else {
      if (weatherList.getWeatherCount() > 0) {
        weatherLayout.setVisibility(View.VISIBLE);
        weatherPanel.bind(weatherList.getWeather(), 0);
        arrowView.setVisibility(View.VISIBLE);
      } else {
        weatherLayout.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Upload callback for one photo. The uploaded item is turned into a content item using the photo
   * list, added to spotWriter, and reported to the handler as progress. A null conversion adds
   * nothing and sends no progress.
   */
  @Override public void onItemDone(PhotoItem photo, int index) {
    ContentItem item = ContentItem.createFromPhoto(photo, photos);
    if (item != null) {
      spotWriter.addContent(item);
      HandlerRegistry.sendWithArgs(handler, 5097, index, 0);
    }
  }

  /**
   * Runs publishTask on a new thread once the uploader reports all photos done, or directly from
   * the publish tap.
   */
  @Override public void onAllDone() {
    new Thread(publishTask).start();
  }

  @Override public void onItemEvent(int reqType) {
  }

  /**
   * Handles every successful reply. The waiting dialog is dismissed first for all request types,
   * not only for the publish.
   */
  @Override public void onItemEvent(int reqType, Object obj, Object param) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    switch (reqType) {
      case 124:
        showTagPicker((PartyList) obj);
        break;
      case 37:
        musicList = (MusicItemResult) obj;
        refreshMusicView();
        break;
      case 36:
        weatherList = (WeatherListResponse) obj;
        refreshWeatherView();
        break;
      // Publish reply: on success the screen either shows the share dialog or closes straight
      // away.
      case 18:
        ShareResponse shareContent = (ShareResponse) obj;
        if (!shareContent.isError()) {
          // If some uploads failed, the post is still sent and the user sees how many photos
          // succeeded.
          int sucCount = uploader.getCompletedCount();
          if (uploader.hasFailures()) {
            Message.obtain(handler, 4100, getString(
                R.string.uploadfile_result, sucCount + "")).sendToTarget();
          }
          // The share dialog is used only when the reply carries share info with a non-empty URL.
          final ShareContent share = shareContent.getShareInfo();
          if (share != null && StringUtil.isNotEmpty(share.getShareUrl())) {
            // Index 0 is the cover after moveCoverToFront, so the cover is the share image.
            String shareimage = "file://" + photos.get(0).getPath();
            share.setImagePath(shareimage);
            share.setContentId(shareContent.getShareTypeId() + "");
            shareDialog = new PostSuccessDialog(this);
            shareDialog.setOwnerActivity(this);
            shareDialog.setImageClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(PosteditorNextActivity.this, TBSWebViewActivity.class);
                intent.putExtra("uri", share.getShareUrl());
                intent.putExtra("keepScreenOn", true);
                intent.putExtra("fullscreen", true);
                intent.putExtra("useragent", true);
                startActivityForResult(intent, 29);
              }
            });
            shareDialog.setPost(share);
            // Closing the dialog opens the spot detail page only when no tag is set. It then
            // clears the shared selection and finishes with RESULT_OK.
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (tag == null) {
                  Intent intent = new Intent(PosteditorNextActivity.this, SpotDetailActivity.class);
                  SpotLocation2 spotLocation = new SpotLocation2();
                  spotLocation.setLatitude(location[0]);
                  spotLocation.setLongitude(location[1]);
                  spotLocation.setLandmark(address);
                  intent.putExtra("spot", spotLocation);
                  startActivity(intent);
                }
                app.setSelectedPhotos(null);
                setResult(RESULT_OK);
                finish();
              }
            });
            if (photos != null && photos.size() > 0) {
              shareDialog.setImageUrl(shareimage);
            }
            shareDialog.show();
          } else { //拿不到分享信息，直接退出
            // Without share info, spot detail also opens when the tag came from the recommendation
            // dialog.
            if (tag == null || tagChanged) {
              Intent in = new Intent(this, SpotDetailActivity.class);
              SpotLocation2 spotLocation = new SpotLocation2();
              spotLocation.setLatitude(location[0]);
              spotLocation.setLongitude(location[1]);
              spotLocation.setLandmark(address);
              in.putExtra("spot", spotLocation);
              startActivity(in);
            }
            app.setSelectedPhotos(null);
            setResult(RESULT_OK);
            finish();
          }
        }
        break;
    }
  }

  /**
   * Failure callback: closes the waiting dialog and shows the neterror string for any request
   * type.
   */
  @Override public void onItemEvent(int reqType, Object obj) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    HandlerRegistry.showToast(this, getString(R.string.neterror));
  }

  /**
   * Closes the tip and mask popups together.
   */
  void dismissPopups() {
    if (tipPopup != null && tipPopup.isShowing()) {
      tipPopup.dismiss();
    }
    if (maskPopup != null && maskPopup.isShowing()) {
      maskPopup.dismiss();
    }
  }

  /**
   * Back first closes an open popup. Next it cancels pending uploads, which keeps the user on the
   * screen. Only a third case leaves with RESULT_CANCELED.
   */
  @Override
  public void onBackPressed() {
    if (tipPopup != null && tipPopup.isShowing()) {
      dismissPopups();
    } else if (uploader.hasPendingResults()) {
      uploader.cancelAll();
    } else {
      setResult(RESULT_CANCELED, new Intent());
      super.onBackPressed();
    }
  }

  /**
   * 5202 returns early, so super.onActivityResult is not called for it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 5202:
        photoAdapter.notifyDataSetChanged();
        return;
      case 5205: {
        if (resultCode == RESULT_OK) {
          // The label shows the visibility state now held in the shared SelectionState; other
          // values leave the text unchanged.
          switch (publishSettings.getState()) {
            case 0:
              publicButton.setText(getString(R.string.strprivate));
              break;
            case 1:
              publicButton.setText(getString(R.string.strfriend));
              break;
            case 2:
              publicButton.setText(getString(R.string.strpublic));
              break;
            case 3:
              publicButton.setText(getString(R.string.stranonymous));
              break;
            case 4:
              publicButton.setText(getString(R.string.strgroup));
              break;
          }
        }
      }
      break;
      // The share web page can ask for sharing by returning action "stickshare"; it triggers only
      // while the share dialog is still showing.
      case 29: {
        if (resultCode == RESULT_OK) {
          if (data != null
              && "stickshare".equals(data.getStringExtra("action"))
              && shareDialog != null
              && shareDialog.isShowing()) {
            shareDialog.triggerShare();
          }
        }
      }
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Releases the uploader, adapter, weather panel, GL scene and both media players before the
   * activity is destroyed.
   */
  @Override
  protected void onDestroy() {
    // The activity's reference to the shared photo list is cleared before the rest of teardown.
    photos = null;
    uploader.shutdown();
    photoList.setAdapter(null);
    weatherPanel.recycle();
    if (glView != null) {
      glView.surfaceDestroyed(null);
    }
    if (glRenderer != null) {
      glRenderer.release();
    }
    glContainer.removeAllViews();
    if (sceneAudioPlayer != null) {
      sceneAudioPlayer.stop();
      sceneAudioPlayer.release();
    }
    if (galleryAudioPlayer != null) {
      galleryAudioPlayer.stop();
      galleryAudioPlayer.release();
    }
    super.onDestroy();
  }
}
