package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.datacenter.ContentHeader;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.PhotoItem;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SaveNoteRequest;
import com.lorvara.spotter.datacenter.ShareResponse;
import com.lorvara.spotter.datacenter.UploadJob;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.WeatherInfo;
import com.lorvara.util.HandlerRegistry;

import java.io.InputStream;
import java.net.URL;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.GridView;

import com.lorvara.spotter.datacenter.NoteSearchRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** C1-C11: a post as its author and other users reach it. */
public class PostJobsTest extends ServerTestBase {

    /** A photo file uploaded through the app's UploadJob; returns the server's url for it. */
    protected String upload(int color) throws Exception {
        File f = new File(context.getCacheDir(), "p" + color + ".png");
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoItem item = new UploadJob(f.getPath(), UploadJob.MediaType.IMAGE).run(() -> false);
        assertNotNull("upload answered", item.url);
        return item.url;
    }

    boolean fading; // the next post fades away as it is faded

    /** A post saved through SaveNoteRequest as PosteditorNextActivity sends it (photos, or videos marked "4:"); returns its id. */
    protected String post(String title, int weather, String... photos) throws Exception {
        PostDetail note = new PostDetail();
        ContentHeader header = new ContentHeader();
        header.setTitle(title);
        header.setLat(31.2);
        header.setLng(121.5);
        header.setLandmark("Bund");
        note.setHeader(header);
        note.addContent(new ContentItem(1, title, "", ""));
        for (String url : photos) note.addContent(new ContentItem(url.startsWith("4:") ? 4 : 2, url.replace("4:", ""), "", "")); // "4:" marks a video
        note.setPhotoCount(2);
        note.setFade(fading ? 1 : 0);
        SaveNoteRequest request = new SaveNoteRequest();
        request.setNote(note);
        request.setWeatherState(weather);
        ShareResponse reply = (ShareResponse) send(18, request, true);
        assertFalse(reply.isError());
        return "" + reply.getShareTypeId();
    }

    /** A shared link to the post opened on the main screen, as Android hands the app a deep link. */
    protected StickDetailActivity open(String stid) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spotterapp://open?action=stick&token=" + stid));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
        final StickDetailActivity detail = next(main, StickDetailActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.stick != null;
            }
        });
        return detail;
    }

    @Test
    public void viewPostShowsPhotosPlaceAndWeatherEffect() throws Exception {
        signIn("ann");
        String photo = upload(0xffff0000);
        String stid = post("Sunset at the river", 1, photo, upload(0xff0000ff));
        signIn("bob");
        StickDetailActivity detail = open(stid);
        assertTrue(((TextView) detail.findViewById(R.id.tv_description)).getText().toString().contains("Sunset at the river"));
        assertTrue(((TextView) detail.findViewById(R.id.tv_landmark)).getText().toString().endsWith("Bund"));
        assertEquals(2, detail.stickInfo.getPhotos().size());
        assertNotNull("weather renderer", detail.renderer);
        assertEquals(1, detail.glContainer.getChildCount());
        com.lorvara.spotter.datacenter.StickInfo enlarged = new com.lorvara.spotter.datacenter.StickInfo();
        enlarged.parse(new org.json.JSONObject("{\"stid\":7,\"enl\":{\"st_r\":100,\"boost_r\":5000}}")); // a post's enlarge range
        assertEquals(7, enlarged.getRange().getStationId());
        assertFalse(enlarged.getRange().isWithinBoostRadius());
    }

    private static void until(final Callable<Boolean> c) throws Exception {
        waitUntil(c);
        assertTrue(c.call());
    }

    @Test
    public void likeUnlikeAndCollectAPost() throws Exception {
        signIn("ann");
        String stid = post("Morning fog", 2, upload(0xff00ff00));
        signIn("bob");
        final StickDetailActivity detail = open(stid);
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
        detail.findViewById(R.id.iv_like).performClick();
        until(() -> "1".equals(((TextView) detail.findViewById(R.id.tv_like)).getText().toString()));
        assertFalse("a vote is given once", detail.findViewById(R.id.iv_unlike).isEnabled());
        signIn("cid");
        final StickDetailActivity other = open(stid);
        assertEquals("1", other.tvLike.getText().toString());
        other.ivUnlike.performClick();
        until(() -> "1".equals(other.tvUnlike.getText().toString()));

        other.layoutTopRight.performClick();
        other.shareDialog.findOption(R.string.favorite).performClick();
        until(() -> other.stick.isCollected());
        assertEquals(other.getString(R.string.str_optsuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentOnAPostEarnsWeatherToChangeIt() throws Exception {
        signIn("ann");
        String stid = post("Harbour lights", 1, upload(0xff808080));
        signIn("bob");
        final StickDetailActivity detail = open(stid);
        EditText input = detail.findViewById(R.id.et_comment);
        input.setText("Lovely!");
        detail.ivSend.performClick();
        until(() -> detail.commentList != null && detail.commentList.getComments().size() == 1);
        assertEquals(detail.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Lovely!", detail.commentList.getComments().get(0).getDisplayText());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the reward popup comes 200 ms later
        input.setText("@" + detail.commentList.getComments().get(0).getAuthor().getDisplayName() + " ");
        detail.ivSend.performClick(); // a bare mention sends nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detail.stick.getCommentNum());

        // the comment earned a sun: give it to the post, which turns its weather to sun
        WeatherInfo mine = new WeatherInfo();
        mine.parseJson(new org.json.JSONObject(AppPreferences.getUserJson(detail)));
        assertEquals(1, mine.getSunny());
        detail.ivLogo.performClick();
        View popup = detail.sharePopup.anchor;
        popup.findViewById(R.id.itv_e1).performClick();
        until(() -> detail.stick.getWeatherInfo().getSun() == 1);
        assertEquals(2000, detail.stick.getWeatherInfo().getWeatherStateValue()); // sun
        popup.findViewById(R.id.itv_e1).performClick(); // no sun left: the weather stays
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detail.stick.getWeatherInfo().getSun());
    }

    @Test
    public void reportAPostWithAReason() throws Exception {
        signIn("ann");
        String stid = post("Street market", 2);
        signIn("bob");
        StickDetailActivity detail = open(stid);
        detail.layoutTopRight.performClick();
        detail.shareDialog.findOption(R.string.complain).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.xlists);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no reason chosen: nothing is sent
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        detail.layoutTopRight.performClick();
        detail.shareDialog.findOption(R.string.complain).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons = dialog.findViewById(R.id.xlists);
        reasons.setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> detail.getString(R.string.str_optsuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownerDeletesAPost() throws Exception {
        signIn("ann");
        String stid = post("Old photo", 0);
        final StickDetailActivity detail = open(stid);
        detail.tvDelete.performClick();
        until(() -> detail.isFinishing());
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spotterapp://open?action=stick&token=" + stid));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
        final StickDetailActivity gone = next(main, StickDetailActivity.class);
        until(() -> gone.isFinishing());
        assertEquals(gone.getString(R.string.hadbeenDeleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPostsListsWhatIPosted() throws Exception {
        signIn("ann");
        post("First", 0);
        post("Second", 0);
        post("Third", 0);
        MainTabActivity main = startMain();
        main.findViewById(R.id.layout_post).performClick();
        final WrapFragmentActvitity wrap = next(main, WrapFragmentActvitity.class);
        final SheetFragment sheet = (SheetFragment) wrap.getSupportFragmentManager().findFragmentById(R.id.layout_contents);
        until(() -> sheet.loader != null && sheet.getAdapter().getItemCount() > 0);
        String shown = ""; // the titles in the list's rows
        for (int i = 0; i < sheet.getAdapter().getItemCount(); i++)
            for (Object o : (java.util.List<?>) ((com.lorvara.callback.LayoutItem) sheet.getAdapter().getItem(i)).getContent()) shown += ((com.lorvara.spotter.datacenter.SpotDetail) o).getNote().getHeader().getTitle() + " ";
        assertEquals("Third Second First ", shown);
    }

    @Test
    public void photosAreServedFromWhatWasUploaded() throws Exception {
        signIn("ann");
        String url = upload(0xffffff00);
        String full = com.lorvara.spotter.datacenter.RemoteServer.getInstance().resolveImageUrl(url);
        File f = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(full); // the copy the upload kept
        InputStream in = new URL(full).openStream();
        byte[] got = new byte[(int) f.length() + 10];
        int n = 0;
        for (int r; (r = in.read(got, n, got.length - n)) > 0; ) n += r;
        assertEquals(f.length(), n);
    }

    /** The device's media store as the app's gallery loader queries it: the image rows that the camera put in. */
    public static class MediaRows extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                boolean item = uri.getLastPathSegment().matches("\\d+"); // one photo's uri: its row
                if (uri.getPath().contains("images") && (!item || uri.getLastPathSegment().equals("" + v.get("_id")))) c.addRow(row);
            }
            return c;
        }

        public Uri insert(Uri uri, ContentValues v) {
            rows.add(v);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    MediaRows media;

    /** The device's camera for another job's test: takePhoto enters its photos in that app's media store. */
    public static PostJobsTest camera(android.content.Context app) {
        PostJobsTest device = new PostJobsTest();
        device.context = app;
        return device;
    }

    /** A photo taken at the place: saved, and entered in the device's media store as a camera app does. */
    public void takePhoto(int id, double lat, double lng) throws Exception {
        if (media == null) media = Robolectric.setupContentProvider(MediaRows.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File f = new File(context.getExternalFilesDir(null), "IMG" + id + ".png");
        Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        java.util.Random noise = new java.util.Random(id);
        for (int x = 0; x < 128; x++) for (int y = 0; y < 128; y++) b.setPixel(x, y, 0xff000000 | noise.nextInt());
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", f.getName());
        v.put("mime_type", "image/png");
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("datetaken", System.currentTimeMillis() - id);
        v.put("_data", f.getPath());
        v.put("_size", f.length());
        v.put("bucket_display_name", "Camera");
        media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v); // the media scanner's part: apps may not set _data
    }

    /** The story editor's next step, reached from the main screen with two photos taken by the Bund picked on the device. */
    protected PosteditorNextActivity nextStep() throws Exception {
        takePhoto(1, 31.2, 121.5);
        takePhoto(2, 31.201, 121.501);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        com.lorvara.spotter.LocoLocation.getInstance(context).onLocationChanged(here); // the device's fix
        MainTabActivity main = startMain();
        main.findViewById(R.id.iv_create).performClick();
        main.findViewById(R.id.tv_createstory).performClick();
        final PosteditorActivity editor = next(main, PosteditorActivity.class);
        until(() -> editor.photoSelector.getGridAdapter().getCount() == 3); // the camera's cell, then the photos
        editor.rightView.performClick();
        assertEquals(editor.getString(R.string.edit_noimage_error), ShadowToast.getTextOfLatestToast());
        GridView grid = editor.findViewById(R.id.gv_photos_ar);
        for (int i = 1; i <= 2; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.xcbphoto).performClick();
        editor.rightView.performClick();
        final PosteditorNextActivity story = next(editor, PosteditorNextActivity.class);
        until(() -> story.weatherList != null && story.musicList != null);
        return story;
    }

    /** The story posted from its next step, closing the share card; returns the new post's id. */
    protected String publish(PosteditorNextActivity story, String title) throws Exception {
        story.titleEdit.setText(title);
        story.pageRightView.performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof com.lorvara.spotter.dialog.PostSuccessDialog); // the post's share card
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        next(story, SpotDetailActivity.class);
        NoteSearchRequest mine = new NoteSearchRequest();
        mine.setType(13);
        return "" + ((com.lorvara.spotter.datacenter.NoteList) send(26, mine, true)).getItems().get(0).getStid();
    }

    @Test
    public void createAStoryFromDevicePhotos() throws Exception {
        signIn("ann");
        final PosteditorNextActivity story = nextStep();
        RecyclerView kinds = story.weatherLayout.findViewById(R.id.recyclerview);
        assertEquals(4, kinds.getAdapter().getItemCount()); // the kinds of weather the server counts
        String drawn = ""; // each kind's effect, by its layers
        for (int k = 3; k >= 0; k--) {
            kinds.scrollToPosition(k);
            kinds.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            kinds.layout(0, 0, 20000, 300);
            kinds.findViewHolderForAdapterPosition(k).itemView.performClick();
            for (Object layer : (List<?>) org.robolectric.util.ReflectionHelpers.getField(story.glRenderer, "layers")) drawn += layer.getClass().getSimpleName() + " ";
            drawn += "| ";
        }
        assertEquals("SnowParticles | WindParticles | CloudEmitter | PhotonRenderer FlowerParticles | ", drawn); // cold, windy, cloudy, sun
        assertNotNull("sun effect", story.glRenderer);
        until(() -> story.landmarkView.getText().toString().endsWith("River Walk")); // the geocoder's name for a new place, read by /function/uploadgeodata
        StickDetailActivity detail = open(publish(story, "Two photos by the river"));
        assertEquals("Two photos by the river", detail.stickInfo.getHeader().getTitle());
        assertEquals(2, detail.stickInfo.getPhotos().size());
        assertEquals("River Walk", detail.stickInfo.getHeader().getLandmark());
        assertEquals(detail.getString(R.string.go) + ": River Walk", ((TextView) detail.findViewById(R.id.tv_landmark)).getText().toString());
        assertEquals(2000, detail.stick.getWeatherInfo().getWeatherStateValue()); // sun
    }

    /** The screen that another app's share of the given photos opens, with its photo rows laid out. */
    PosteditorFromShareActivity shareIn(String action, Integer... ids) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int id : ids) uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        Intent send = new Intent(action).setType("image/png");
        if (ids.length == 1) send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, send).setup().get();
        PosteditorFromShareActivity editor = next(main, PosteditorFromShareActivity.class);
        editor.photoList.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        editor.photoList.layout(0, 0, 2000, 300);
        return editor;
    }

    @Test
    public void postPhotosSharedFromAnotherApp() throws Exception {
        signIn("ann");
        takePhoto(1, 31.2, 121.5);
        takePhoto(2, 31.2, 121.5);
        takePhoto(3, 31.2, 121.5);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        com.lorvara.spotter.LocoLocation.getInstance(context).onLocationChanged(here);
        PosteditorFromShareActivity one = shareIn(Intent.ACTION_SEND, 3);
        assertEquals(1, one.photoList.getAdapter().getItemCount());
        one.photoList.getChildAt(0).findViewById(R.id.imageview).performLongClick(); // the shared photo is dropped: nothing is left to post
        one.tipPopup.getContentView().findViewById(R.id.tv_op2).performClick();
        one.pageRightView.performClick();
        assertEquals(one.getString(R.string.edit_noimage_error), ShadowToast.getTextOfLatestToast());

        final PosteditorFromShareActivity two = shareIn(Intent.ACTION_SEND_MULTIPLE, 1, 2);
        assertEquals(2, two.photoList.getAdapter().getItemCount());
        two.titleEdit.setText("Shared from the gallery");
        two.pageRightView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_current).performClick(); // the photos carry no place: the device's
        until(() -> ShadowDialog.getLatestDialog() instanceof com.lorvara.spotter.dialog.PostSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        next(two, SpotDetailActivity.class);
        NoteSearchRequest mine = new NoteSearchRequest();
        mine.setType(13);
        com.lorvara.spotter.datacenter.SpotDetail made = ((com.lorvara.spotter.datacenter.NoteList) send(26, mine, true)).getItems().get(0);
        StickDetailActivity detail = open("" + made.getStid());
        assertEquals("Shared from the gallery", detail.stickInfo.getHeader().getTitle());
        assertEquals(2, detail.stickInfo.getPhotos().size());
    }

    @Test
    public void replyCopyAndDeleteOnTheCommentsScreen() throws Exception {
        signIn("ann");
        String stid = post("Night market", 2);
        signIn("bob");
        final StickDetailActivity theirs = open(stid);
        ((EditText) theirs.findViewById(R.id.et_comment)).setText("Great food");
        theirs.ivSend.performClick();
        until(() -> theirs.commentList != null && theirs.commentList.getComments().size() == 1);
        signIn("ann");
        StickDetailActivity detail = open(stid);
        detail.findViewById(R.id.tv_comment_more).performClick();
        final CommentsActivity comments = next(detail, CommentsActivity.class);
        final RecyclerView rows = comments.findViewById(R.id.recyclerview);
        until(() -> comments.commentData != null);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);
        rows.getChildAt(0).performClick(); // a reply to bob
        EditText input = comments.findViewById(R.id.et_comment);
        assertEquals("@bob ", input.getText().toString());
        comments.findViewById(R.id.iv_send).performClick(); // a bare mention sends nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, comments.commentData.getComments().size());
        input.append("Thank you");
        comments.findViewById(R.id.iv_send).performClick();
        until(() -> comments.commentData.getComments().size() == 2);
        assertEquals(comments.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        com.lorvara.spotter.datacenter.Comment reply = comments.commentData.getComments().get(0); // newest first
        assertEquals("Thank you", reply.getDisplayText());
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);

        rows.getChildAt(1).performLongClick(); // bob's: copy only
        comments.menuDialog.anchor.findViewById(R.id.tv_op1).performClick();
        assertEquals("Great food", ((android.content.ClipboardManager) comments.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(null, comments.menuDialog.anchor.findViewById(R.id.tv_op2));
        rows.getChildAt(0).performLongClick(); // mine: copy or delete
        comments.menuDialog.anchor.findViewById(R.id.tv_op2).performClick();
        until(() -> comments.adapter.getItemCount() == 1);
        assertEquals(comments.getString(R.string.str_optsuccess), ShadowToast.getTextOfLatestToast());
        signIn("bob");
        assertEquals(1, open(stid).stick.getCommentNum());
    }

    @Test
    public void viewAPhotoFullScreenAndSaveIt() throws Exception {
        signIn("ann");
        File clip = new File(context.getCacheDir(), "clip.mp4");
        byte[] frames = new byte[4096];
        new java.util.Random(7).nextBytes(frames);
        FileOutputStream out = new FileOutputStream(clip);
        out.write(frames);
        out.close();
        PhotoItem video = new UploadJob(clip.getPath(), UploadJob.MediaType.VIDEO).run(() -> false);
        String stid = post("Two bridges", 1, "4:" + video.url, upload(0xff0000ff));
        signIn("bob");
        StickDetailActivity detail = open(stid);
        ViewPager pages = detail.findViewById(R.id.layout_gallery).findViewById(R.id.viewpager);
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 480);
        pages.getChildAt(0).findViewById(R.id.imageview).performClick(); // the video plays from what was uploaded
        VideoPlayerActivity player = next(detail, VideoPlayerActivity.class);
        final android.widget.VideoView screen = player.findViewById(R.id.videoview);
        until(() -> shadowOf(screen).getVideoPath() != null);
        assertTrue(java.util.Arrays.equals(frames, java.nio.file.Files.readAllBytes(new File(shadowOf(screen).getVideoPath().substring(7)).toPath())));
        player.findViewById(R.id.maskview).performClick(); // a tap shows or hides the controls; the player stays
        assertFalse(player.isFinishing());
        pages.getChildAt(1).findViewById(R.id.imageview).performClick(); // the second photo
        ShowImageActivity full = next(detail, ShowImageActivity.class);
        assertEquals("2/2", ((TextView) full.findViewById(R.id.xtvpage)).getText().toString());
        final ViewPager photos = full.findViewById(R.id.imageviewer);
        until(() -> photos.findViewWithTag(1) != null && photos.findViewWithTag(1).findViewById(R.id.xpBar).getVisibility() == View.GONE); // the photo has come
        full.findViewById(R.id.xtvSave).performClick(); // the app asks to write to storage: refused, it says why
        full.onRequestPermissionsResult(4107, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentview)).getText().toString().contains("SD"));
        File saved = new File(com.lorvara.util.FileUtils.newImagePath()).getParentFile();
        List<String> before = java.util.Arrays.asList(saved.list()); // the album holds earlier tests' pictures too
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        full.onRequestPermissionsResult(4107, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(full.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        Bitmap copy = null;
        for (File f : saved.listFiles()) if (!before.contains(f.getName())) copy = android.graphics.BitmapFactory.decodeFile(f.getPath());
        assertTrue(copy.getPixel(0, 0) + "", (copy.getPixel(0, 0) & 0xffffff) > 0xf0 && (copy.getPixel(0, 0) & 0xffffff) < 0x0f0f0f); // the blue photo, as a JPEG
    }

    @Test
    public void fadeAFadingPost() throws Exception {
        signIn("ann");
        fading = true;
        String stid = post("Chalk drawing", 3);
        for (String who : new String[] {"bob", "cid"}) {
            signIn(who);
            final StickDetailActivity detail = open(stid);
            assertEquals(View.VISIBLE, detail.layoutFade.getVisibility());
            detail.ivFade.performClick();
            until(() -> !detail.ivFade.isEnabled()); // one fade each
            assertEquals(who.equals("bob") ? 1 : 2, detail.stick.getFade().getFadeNum());
        }
    }

    /** The signed-in user adds these users as friends (/friend/set, operation 1). */
    private static void befriend(String... urids) throws InterruptedException {
        for (String u : urids) {
            com.lorvara.spotter.datacenter.FriendSetRequest f = new com.lorvara.spotter.datacenter.FriendSetRequest();
            f.setFriendUrid(u);
            f.setOperation(1);
            send(63, f, false);
        }
    }

    @Test
    public void sendAPostToFriends() throws Exception {
        String bob = signIn("bob").getUrid(), cid = signIn("cid").getUrid();
        String ann = signIn("ann").getUrid();
        befriend(bob, cid);
        String stid = post("Lanterns", 1);
        StickDetailActivity detail = open(stid);
        waitUntil(() -> AppPreferences.isFriendsSynced(context)); // the app's start fetched the friends
        detail.layoutTopRight.performClick();
        detail.shareDialog.findOption(R.string.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no friend chosen
        until(() -> detail.getString(R.string.error_empty_guser).equals(ShadowToast.getTextOfLatestToast()));
        detail.layoutTopRight.performClick();
        detail.shareDialog.findOption(R.string.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView friends = pick.findViewById(R.id.recyclerview);
        friends.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 800, 2000);
        assertEquals(2, friends.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) friends.getChildAt(i).performClick();
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> detail.getString(R.string.str_optsuccess).equals(ShadowToast.getTextOfLatestToast()));
        for (String who : new String[] {"bob", "cid"}) {
            signIn(who);
            com.lorvara.spotter.datacenter.MessageSearchRequest chat = new com.lorvara.spotter.datacenter.MessageSearchRequest();
            chat.setRurid(ann);
            chat.setMsId(0);
            assertEquals(1, ((com.lorvara.spotter.datacenter.SpotList) send(91, chat, false)).getItems().size());
        }
    }

    @Test
    public void editMyPostsWords() throws Exception {
        signIn("ann");
        String bare = post("No photo yet", 0), stid = post("First light", 0, upload(0xff00ffff));
        for (String id : new String[] {bare, stid}) {
            final StickDetailActivity detail = open(id);
            detail.tvEdit.performClick();
            final EditPostActivity edit = next(detail, EditPostActivity.class);
            ((EditText) edit.findViewById(R.id.xetcontent)).setText("Dawn over the hills");
            edit.rightView.performClick();
            if (id.equals(bare)) { // a post needs a photo: it stays as it was
                until(() -> edit.getString(R.string.edit_noimage_error).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(edit.isFinishing());
            } else until(() -> edit.isFinishing());
        }
        final StickDetailActivity again = open(stid);
        until(() -> again.stick.getNoteText().endsWith("Dawn over the hills")); // a cached copy shows first, then the server's
        assertFalse(open(bare).stick.getNoteText().contains("Dawn"));
    }

    @Test
    public void takePartWithPhotosTakenAtThePlace() throws Exception {
        signIn("bob");
        String stid = post("Fishing pier", 1, upload(0xff00ff00));
        signIn("ann");
        takePhoto(1, 31.2, 121.5);
        takePhoto(2, 31.2, 121.5);
        final StickDetailActivity detail = open(stid);
        until(() -> detail.layoutAlbum.getVisibility() == View.VISIBLE && "2".equals(detail.tvJoinNum.getText().toString()));
        detail.layoutAlbum.performClick();
        final PosttakepartActivity join = next(detail, PosttakepartActivity.class);
        RecyclerView grid = join.findViewById(R.id.rc_photos);
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 900);
        assertEquals(2, grid.getAdapter().getItemCount());
        join.rightView.performClick(); // nothing picked: nothing is sent
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(join.isFinishing());
        grid.getChildAt(1).findViewById(R.id.xcbphoto).performClick();
        join.rightView.performClick();
        until(() -> join.isFinishing());
        shadowOf(detail).receiveResult(new Intent(detail, PosttakepartActivity.class), android.app.Activity.RESULT_OK, null);
        until(() -> detail.stick.getTpNum() == 1); // the other photo may still join (counted off the main thread)
        until(() -> "1".equals(detail.tvJoinNum.getText().toString()));
        detail.findViewById(R.id.layout_takeparts).findViewById(R.id.tv_showmore).performClick();
        final TakepartSheetActivity sheet = next(detail, TakepartSheetActivity.class);
        until(() -> sheet.sheet != null);
        assertEquals(1, sheet.sheet.getItems().size());
        assertEquals("ann", sheet.sheet.getItems().get(0).getTakerName());
    }

    @Test
    public void myCollectedPostsListWhatICollected() throws Exception {
        signIn("ann");
        String[] ids = {post("Tide pools", 0), post("Old lighthouse", 0), post("Dunes", 0)};
        signIn("bob");
        for (int i = 0; i < 3; i++) {
            final StickDetailActivity d = open(ids[i]);
            d.layoutTopRight.performClick();
            View fav = d.shareDialog.findOption(R.string.favorite);
            fav.performClick();
            until(() -> d.stick.isCollected());
            if (i == 2) { // taken back: no longer collected
                fav.performClick();
                until(() -> !d.stick.isCollected());
            }
        }
        MainTabActivity main = startMain();
        main.findViewById(R.id.layout_collect).performClick();
        final WrapFragmentActvitity wrap = next(main, WrapFragmentActvitity.class);
        final SheetFragment sheet = (SheetFragment) wrap.getSupportFragmentManager().findFragmentById(R.id.layout_contents);
        assertTrue(sheet instanceof FavStickSheetFragment);
        until(() -> sheet.loader != null && sheet.loader.getItems().size() == 2);
        assertEquals("Old lighthouse", ((com.lorvara.spotter.datacenter.SpotDetail) sheet.loader.getItems().get(0)).getNote().getHeader().getTitle());
    }

    /** The post's contributions as TakepartSheetActivity shows them to the user signed in, laid out. */
    protected RecyclerView contributions(String stid) throws Exception {
        StickDetailActivity detail = open(stid);
        detail.findViewById(R.id.layout_takeparts).findViewById(R.id.tv_showmore).performClick();
        final TakepartSheetActivity sheet = next(detail, TakepartSheetActivity.class);
        until(() -> sheet.sheet != null);
        RecyclerView grid = sheet.findViewById(R.id.recyclerview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 4000);
        return grid;
    }

    @Test
    public void likeMaskAndDeleteContributions() throws Exception {
        String bob = signIn("bob").getUrid();
        String stid = post("Rock pools", 1, upload(0xff00ff00));
        signIn("ann");
        PostDetail photos = new PostDetail();
        for (int c : new int[] {0xff111111, 0xff222222}) photos.addContent(new ContentItem(2, upload(c), "", ""));
        com.lorvara.spotter.datacenter.TakePartRequest tp = new com.lorvara.spotter.datacenter.TakePartRequest();
        tp.setStickId(stid);
        tp.setAurId(bob);
        tp.setContent(photos.getContent());
        send(14, tp, true); // as PosttakepartActivity sends them
        signIn("bob"); // the post's owner likes one and hides it from others
        RecyclerView grid = contributions(stid);
        final TextView boost = grid.getChildAt(0).findViewById(R.id.xtvboost);
        boost.performClick();
        until(() -> "1".equals(boost.getText().toString()));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.xivdelete).getVisibility());
        grid.getChildAt(0).findViewById(R.id.xivvisible).performClick();
        final View mask = grid.getChildAt(0).findViewById(R.id.xtvmask);
        until(() -> mask.getVisibility() == View.VISIBLE);
        signIn("ann"); // the taker sees both as the server keeps them, and deletes the unmasked one
        grid = contributions(stid);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.xtvmask).getVisibility());
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.xtvboost)).getText().toString());
        View delete = grid.getChildAt(1).findViewById(R.id.xivdelete);
        delete.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        delete.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final RecyclerView shown = grid;
        until(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals(1, contributions(stid).getAdapter().getItemCount());
    }

    @Test
    public void aStoryLeftOutForAFriendGroupIsNotShownToIt() throws Exception {
        String bob = signIn("bob").getUrid();
        signIn("cid");
        signIn("ann");
        com.lorvara.spotter.datacenter.GroupOperation work = new com.lorvara.spotter.datacenter.GroupOperation();
        work.setAction(1);
        work.setGroupName("Work");
        work.setUserIds(bob);
        send(64, work, false); // as GroupAddActivity makes a group
        final PosteditorNextActivity story = nextStep();
        story.publicButton.performClick();
        PublishModeActivity mode = next(story, PublishModeActivity.class);
        final android.widget.ExpandableListView modes = mode.findViewById(R.id.main_expandablelistview);
        until(() -> modes.getExpandableListAdapter().getChildrenCount(4) == 1); // the groups /user/listgroups answered
        modes.expandGroup(4);
        View row = modes.getExpandableListAdapter().getChildView(4, 0, true, null, modes);
        assertEquals("Work", ((TextView) row.findViewById(R.id.second_textview)).getText().toString());
        modes.performItemClick(row, 5, 0);
        mode.rightView.performClick();
        assertTrue(mode.isFinishing());
        shadowOf(story).receiveResult(new Intent(story, PublishModeActivity.class), android.app.Activity.RESULT_OK, null);
        assertEquals(story.getString(R.string.strgroup), story.publicButton.getText().toString());
        String stid = publish(story, "Team outing");
        signIn("cid");
        assertEquals("Team outing", open(stid).stickInfo.getHeader().getTitle());
        signIn("bob"); // in the group left out
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spotterapp://open?action=stick&token=" + stid));
        final StickDetailActivity hidden = next(Robolectric.buildActivity(MainTabActivity.class, link).setup().get(), StickDetailActivity.class);
        until(() -> hidden.isFinishing());
        assertEquals(null, hidden.stick);
    }

    @Test
    public void aStoryForFriendsKeepsTheFriendsPickedBefore() throws Exception {
        String bob = signIn("bob").getUrid(), cid = signIn("cid").getUrid();
        signIn("ann");
        befriend(bob, cid);
        final PosteditorNextActivity story = nextStep();
        for (int pick = 0; pick < 2; pick++) { // bob first, then cid on a second visit
            story.publicButton.performClick();
            PublishModeActivity mode = next(story, PublishModeActivity.class);
            final android.widget.ExpandableListView modes = mode.findViewById(R.id.main_expandablelistview);
            until(() -> modes.getExpandableListAdapter().getChildrenCount(3) == 2);
            modes.expandGroup(3);
            View row = modes.getExpandableListAdapter().getChildView(3, pick, false, null, modes);
            modes.performItemClick(row, 4 + pick, 0);
            if (pick == 1) // bob, picked on the first visit, shows checked
                assertTrue(((android.widget.CheckBox) modes.getExpandableListAdapter().getChildView(3, 0, false, null, modes).findViewById(R.id.cb_select)).isChecked());
            mode.rightView.performClick();
            shadowOf(story).receiveResult(new Intent(story, PublishModeActivity.class), android.app.Activity.RESULT_OK, null);
        }
        java.util.List<Integer> chosen = story.app.getSelectionState().getSelectedIds();
        assertEquals(2, chosen.size());
        assertTrue(chosen.contains(Integer.valueOf(bob)) && chosen.contains(Integer.valueOf(cid)));
    }

    @Test
    public void aStorysMusicPlaysOnItsPage() throws Exception {
        byte[] waves = new byte[2048];
        new java.util.Random(3).nextBytes(waves);
        server.music("Rain", new byte[] {1, 2, 3});
        String muid = server.music("Waves", waves);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(d -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the cache is on the SD card, with room
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        signIn("ann");
        PosteditorNextActivity story = nextStep();
        RecyclerView tracks = story.musicLayout.findViewById(R.id.recyclerview);
        tracks.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 20000, 300);
        assertEquals(2, tracks.getAdapter().getItemCount()); // the tracks the operator added
        tracks.getChildAt(1).findViewById(R.id.imageview).performClick();
        assertEquals(muid, story.musicPanel.getSelectedItem().getMuid());
        String stid = publish(story, "By the sea");
        File track = new File(context.getExternalCacheDir() + "/download", "m" + muid);
        track.delete(); // the editor's preview copy: bob's phone has none
        signIn("bob");
        final StickDetailActivity detail = open(stid);
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(detail, Uri.parse(com.lorvara.spotter.datacenter.RemoteServer.getInstance().getMusicDownloadUrl(muid))),
                shadowOf(detail.bgmPlayer).getDataSource()); // streamed while it downloads
        until(() -> track.length() == waves.length);
        assertTrue(java.util.Arrays.equals(waves, java.nio.file.Files.readAllBytes(track.toPath())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(detail.bgmPlayer).getState());
    }
}
