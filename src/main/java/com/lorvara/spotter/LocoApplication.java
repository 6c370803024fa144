package com.lorvara.spotter;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.lorvara.callback.ViewHolderFactory;
import com.lorvara.gallery.data.ContentSource;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SelectionState;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.StickInfo;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.LocoDatabaseHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The application: does the start-up work (request queues, common params, crash handler, database,
 * image loader, locale) and holds what one screen hands the next.
 */
public class LocoApplication extends Application {

    /** Activities started and not yet stopped; above 0 the app is in the foreground. */
    private static int startedActivities;

    private ThreadPool threadPool;
    private ContentSource gallery;
    private boolean inBackground;
    private int navibarHeight;

    private PostDetail note;
    private NoteList dataCenter;
    private List<?> selectedList;
    private List<?> selectedPhotos;
    private List<PhotoItem> photoList;
    private SelectionState selectionState;
    private TakePart takePart;
    private PartyDetail clubManager;

    @Override
    public void onCreate() {
        super.onCreate();
        String locale = Locale.getDefault().getLanguage();
        AppPreferences.sharedCache = locale;
        AppPreferences.LOCALE = locale;
        AppPreferences.tag = locale;
        RequestHelper.initialize(this);
        RemoteServer.getInstance().init(this);
        CrashHandler.getInstance().init(this);
        LocoDatabaseHelper.getInstance(this, "loco.db");
        // the default disk cache (the internal cache in reserve), but one that answers null for a picture it doesn't hold (isMissingAvatar reads that)
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this), StorageUtils.getCacheDirectory(this, false)) {
            public File get(String uri) {
                File f = super.get(uri);
                return f != null && f.exists() ? f : null;
            }
        }).build());
        // The list adapters find each item's holder through the layouts that HolderType binds.
        ViewHolderFactory.setBaseClass(HolderType.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) { startedActivities++; }
            public void onActivityStopped(Activity activity) { startedActivities--; }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    /** Registers for push messages while push is on, so a token is stored before login. */
    public void initSdks() {
        if (isEnabled()) LocoUtils.startPush(this);
    }

    /** Push notifications on or off, as the user set them. */
    public boolean isEnabled() {
        return AppPreferences.isNotifyEnabled(this);
    }

    public void startLocation() {
        LocoLocation.getInstance(this).start();
    }

    public void stopLocation() {
        LocoLocation.getInstance(this).stop();
    }

    public LocoDatabaseHelper getDbHelper() {
        return LocoDatabaseHelper.getInstance(this, "loco.db");
    }

    public SQLiteDatabase getDatabase() {
        return getDbHelper().getDatabase();
    }

    public synchronized ThreadPool getThreadPool() {
        if (threadPool == null) threadPool = new ThreadPool();
        return threadPool;
    }

    /** The device's media, read by the gallery and the photo selector. */
    public synchronized ContentSource getGalleryManager() {
        if (gallery == null) gallery = new ContentSource(this);
        return gallery;
    }

    public ContentSource getGalleryLoader() {
        return getGalleryManager();
    }

    /** True once StartupActivity has run in this process, so it does not wait again. */
    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public int getNavibarHeight() {
        return navibarHeight;
    }

    public void setNavibarHeight(int navibarHeight) {
        this.navibarHeight = navibarHeight;
    }

    /** The post StickDetailActivity opens; lists and holders set it under three names. */
    public void setNote(PostDetail note) {
        this.note = note;
    }

    public void setCurrentNote(PostDetail note) {
        this.note = note;
    }

    public void setStickDetail(PostDetail note) {
        this.note = note;
    }

    public PostDetail getNote() {
        return note;
    }

    /** EditPostActivity edits the note StickDetailActivity shows, and hands the saved one back. */
    public PostDetail getEditingPost() {
        return note;
    }

    public void updatePost(PostDetail note) {
        this.note = note;
    }

    /** The session: this application, which knows the signed-in user from the preferences. */
    public LocoApplication getSession() {
        return this;
    }

    public User getLoginUser() {
        return new User(AppPreferences.getUrid(this), AppPreferences.getUsername(this), AppPreferences.getNickname(this));
    }

    /** The take-part screens read the stick of the note StickDetailActivity shows. */
    public LocoApplication getSpotHolder() {
        return this;
    }

    public LocoApplication getSelectedStick() {
        return this;
    }

    public SpotDetail getSpotDetail() {
        return note == null ? null : note.getStick();
    }

    /** The shown stick's ids (stid and author), or null without a stick. */
    public StickInfo getStickInfo() {
        SpotDetail stick = getSpotDetail();
        if (stick == null) return null;
        StickInfo info = new StickInfo();
        info.setSpotId(stick.getStid());
        info.setUserId(stick.getUserId());
        return info;
    }

    /** The sheet of posts a list hands to the map or to the full sheet. */
    public void setDataCenter(NoteList dataCenter) {
        this.dataCenter = dataCenter;
    }

    public void setNoteList(NoteList dataCenter) {
        this.dataCenter = dataCenter;
    }

    public NoteList getDataCenter() {
        return dataCenter;
    }

    /** The photos ShowImageActivity pages through. */
    public void setSelectedList(List<?> selectedList) {
        this.selectedList = selectedList;
    }

    public List<?> getSelectedList() {
        return selectedList;
    }

    public void setShowImageList(List<?> images) {
        this.selectedList = images;
    }

    /** The photos picked in the selector, for the post editor and the party form. */
    public void setSelectedPhotos(List<?> photos) {
        this.selectedPhotos = photos;
    }

    public void setAlbumList(List<?> photos) {
        this.selectedPhotos = photos;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectedPhotos() {
        return (List<T>) selectedPhotos;
    }

    public <T> List<T> getAlbumList() {
        return getSelectedPhotos();
    }

    /** The post editor's photos while one of them is being described (PostImageInfoActivity). */
    public void setEditingPhotos(List<?> photos) {
        this.selectedPhotos = photos;
    }

    public void setPhotos(List<?> photos) {
        this.selectedPhotos = photos;
    }

    public void setImageList(List<?> photos) {
        this.selectedPhotos = photos;
    }

    public List<?> getPostPhotos() {
        return selectedPhotos;
    }

    /** The selector grid's photos, for its preview. */
    public void setPhotoList(List<PhotoItem> photoList) {
        this.photoList = photoList;
    }

    public List<PhotoItem> getPhotoList() {
        return photoList;
    }

    public void setPreviewPhotos(List<PhotoItem> photoList) {
        this.photoList = photoList;
    }

    public List<PhotoItem> getPreviewPhotos() {
        return photoList;
    }

    /** Who a new post is shared with. */
    public void setPublishState(SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public void setTakePart(TakePart takePart) {
        this.takePart = takePart;
    }

    public TakePart getSelectedTakePart() {
        return takePart;
    }

    public TakePart getTakePart() {
        return takePart;
    }

    /** The party whose goods are being ordered. */
    public void setClubManager(PartyDetail clubManager) {
        this.clubManager = clubManager;
    }

    public PartyDetail getClubManager() {
        return clubManager;
    }
}
