package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** G2: in-app web pages (TBSWebViewActivity), reached from the login screen's terms and privacy links. */
public class WebPagesTest extends ServerTestBase {

    /** Taps the login screen's policy link at the index; returns the web page screen that it opens. */
    private TBSWebViewActivity openPolicy(int index) throws Exception {
        LocoStartActivity login = Robolectric.buildActivity(LocoStartActivity.class).setup().get();
        TextView policy = login.findViewById(R.id.xtvPolicy);
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[index].onClick(policy);
        TBSWebViewActivity page = next(login, TBSWebViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String asset(Activity a, String url) throws Exception {
        InputStream in = a.getAssets().open(url.replace("file:///android_asset/", ""));
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        String[][] pages = {{"policy1", "file:///android_asset/termsofservice.html", "Terms of service"},
                {"policy3", "file:///android_asset/privacypolicy.html", "Privacy policy"}};
        for (int i = 0; i < 2; i++) {
            TBSWebViewActivity page = openPolicy(i);
            WebView web = page.findViewById(R.id.webview);
            assertEquals(pages[i][1], web.getUrl());
            assertTrue(asset(page, web.getUrl()).contains(pages[i][2]));
            assertEquals(page.getString(R.string.class.getField(pages[i][0]).getInt(null)),
                    ((TextView) page.findViewById(R.id.xtvtitle)).getText().toString());
        }
    }

    @Test
    public void appLinksInAPageOpenTheirScreenOrHandBackTheShare() throws Exception {
        TBSWebViewActivity page = openPolicy(0);
        WebView web = page.findViewById(R.id.webview);
        // A post's link opens the post; the screen stays.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "spotterapp://open?action=stick&token=abc"));
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(StickDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("abc", post.getStringExtra("Id"));
        // A link without a token opens nothing; an unknown scheme is not loaded either.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "spotterapp://open?action=stick"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "ftp://example.org/a"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // "stickshare" hands the share back to the screen that opened the page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "spotterapp://open?action=stickshare"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("stickshare", shadowOf(page).getResultIntent().getStringExtra("action"));
    }
    @Test
    public void bannersOpenTheirPagesWhoseBridgeAnswersTheMapScript() throws Exception {
        signIn("ann");
        for (String place : new String[] {"Pier", "Dam"})
            server.banner(place + " days", base + "/share?stid=" + UnreachedScreensTest.post(place, 30.1, 120.2));
        MainTabActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = main.findViewById(R.id.viewpager);
        final RecyclerView list = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        java.util.Set<String> shown = new java.util.TreeSet<>();
        WebView web = null;
        for (int i = 0; i < 2; i++) { // each banner shown: a tap opens its page, served by the server
            list.measure(1080 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
            list.layout(0, 0, 1080, 4000); // the feed's row may be bound again by a later answer: find its pager anew
            ViewPager banners = list.findViewById(R.id.viewpager);
            banners.getChildAt(i).findViewById(R.id.imageview).performClick();
            web = next(main, TBSWebViewActivity.class).findViewById(R.id.webview);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(new Scanner(new java.net.URL(web.getUrl()).openStream(), "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"st_landmark\":\"(\\w+).*", "$1"));
        }
        assertEquals("[Dam, Pier]", shown.toString());
        // The page's script asks the bridge "android" for the map script and its markers.
        Object bridge = shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("android");
        java.lang.reflect.Method script = bridge.getClass().getMethod("getGoogleMapUrl"), count = bridge.getClass().getMethod("getMarkerCount");
        script.setAccessible(true);
        count.setAccessible(true);
        assertEquals("http://ditu.google.cn/maps/api/js?sensor=false&language=en", script.invoke(bridge));
        assertEquals(1, count.invoke(bridge));
    }
}
