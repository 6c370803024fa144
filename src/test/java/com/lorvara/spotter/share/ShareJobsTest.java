package com.lorvara.spotter.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.controller.RecentChannelFragment;
import com.lorvara.spotter.datacenter.ContentHeader;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SaveNoteRequest;
import com.lorvara.spotter.wxapi.WXApiManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G1: sharing a post from the latest-stories feed, and the share log that the app uploads. */
public class ShareJobsTest extends ServerTestBase {

    /** A post saved through the app's own request, as the post editor saves it; returns its id. */
    private int post(String title, String landmark, String... photos) throws Exception {
        PostDetail note = new PostDetail();
        ContentHeader header = new ContentHeader();
        header.setTitle(title);
        header.setLandmark(landmark);
        note.setHeader(header);
        note.setContents(new ArrayList<ContentItem>());
        for (String url : photos) note.addContent(new ContentItem(2, url, "", ""));
        SaveNoteRequest request = new SaveNoteRequest();
        request.setNote(note);
        return ((com.lorvara.spotter.datacenter.ShareResponse) send(18, request, true)).getShareTypeId();
    }

    /** WeChat as a device would have it installed; the real SDK then hands its request to WeChat's activity. */
    private void installWeChat() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(context.getPackageManager()).installPackage(info);
        java.lang.reflect.Field f = WXApiManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // the SDK object of an earlier test's application knows another device
        com.lorvara.spotter.UploadJob.getInstance(context).stop(); // and its share log another database
    }

    /** The share sheet of the feed's row at the position, opened with the row's "more" button. */
    private SpotterShareDialog shareSheet(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(position).findViewById(R.id.iv_more).performClick();
        return (SpotterShareDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a WeChat button of the sheet; checks the request that the SDK hands WeChat. */
    private void weChat(SpotterShareDialog sheet, int button, String title, String text, int stid, int scene) {
        sheet.findViewById(button).performClick();
        Intent sent = shadowOf(sheet.getOwnerActivity().getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        assertEquals(title, req.message.title);
        assertEquals(text, req.message.description);
        assertEquals(base + "/share?stid=" + stid, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(scene, req.scene);
    }

    @Test
    public void shareLatestPostsToWeChatThenUploadTheLog() throws Exception {
        signIn("ann");
        int lake = post("Lakeside", "West Lake"), pier = post("", "Pier 3");
        installWeChat();
        final MainTabActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3); // the "latest" tab
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = recent(main) == null ? null : recycler(recent(main).getView());
                return list != null && list.getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView list = recycler(recent(main).getView());

        weChat(shareSheet(list, 1), R.id.itv_mm, "Lakeside", "West Lake", lake, SendMessageToWX.Req.WXSceneSession);
        weChat(shareSheet(list, 0), R.id.itv_mmfriends, "Pier 3", "Pier 3", pier, SendMessageToWX.Req.WXSceneTimeline);

        shareSheet(list, 0).findViewById(R.id.itv_weibo).performClick(); // no Weibo client: nothing shared
        assertEquals("需要先安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());

        // Back on the main screen, the app uploads its share log.
        new android.app.Instrumentation().callActivityOnResume(main);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.reports().size() == 2;
            }
        });
        String urid = "" + com.lorvara.spotter.datacenter.AppPreferences.getUrid(context);
        assertTrue(server.reports().get(0), server.reports().get(0).startsWith(urid + " /note/share?ID=" + lake + "&shareto=wxy&time="));
        assertTrue(server.reports().get(1), server.reports().get(1).startsWith(urid + " /note/share?ID=" + pier + "&shareto=wxq&time="));
    }

    @Test
    public void sharePostFromItsPageToQQFacebookAndTheSystemSheet() throws Exception {
        signIn("ann");
        java.io.File f = new java.io.File(context.getCacheDir(), "p.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
        String photo = new com.lorvara.spotter.datacenter.UploadJob(f.getPath(), com.lorvara.spotter.datacenter.UploadJob.MediaType.IMAGE).run(() -> false).url;
        int stid = post("Lakeside", "West Lake", photo);
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("spotterapp://open?action=stick&token=" + stid));
        MainTabActivity main = org.robolectric.Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
        final StickDetailActivity page = next(main, StickDetailActivity.class);
        final java.lang.reflect.Field stick = StickDetailActivity.class.getDeclaredField("stick");
        stick.setAccessible(true);
        waitUntil(() -> stick.get(page) != null);
        String url = base + "/share?stid=" + stid;
        page.findViewById(R.id.iv_share).performClick();
        SpotterShareDialog sheet = (SpotterShareDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.itv_qq).performClick();
        Bundle qq = com.tencent.tauth.Tencent.lastShare;
        assertEquals("Lakeside", qq.getString("title"));
        assertEquals(url, qq.getString("targetUrl"));
        sheet.findViewById(R.id.itv_more).performClick();
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        Intent send = (Intent) chooser.getExtras().get(Intent.EXTRA_INTENT); // the system share sheet
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Lakeside,West Lake " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        android.net.Uri stream = (android.net.Uri) send.getExtras().get(Intent.EXTRA_STREAM); // the post's photo, through the app's FileProvider
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString().endsWith("/temp.jpg"));
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
        sheet.findViewById(R.id.itv_facebook).performClick();
        Intent fb = shadowOf(main.getApplication()).getNextStartedActivity();
        Bundle feed = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS"); // no Facebook app: its web dialog
        assertEquals(url, feed.getBundle("params").getString("link"));
    }

    static Fragment recent(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecentChannelFragment) return f;
            else for (Fragment g : f.getChildFragmentManager().getFragments())
                if (g instanceof RecentChannelFragment) return g;
        return null;
    }

    public static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
