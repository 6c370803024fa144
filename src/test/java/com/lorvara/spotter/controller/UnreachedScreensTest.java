package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvara.spotter.HelpResManager;
import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.club.OrganizerAcitivty;
import com.lorvara.spotter.club.PartyCreateRequest;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.datacenter.ContentHeader;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SaveNoteRequest;
import com.lorvara.spotter.datacenter.User;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens that the app holds and nothing reaches, each started with the extras that its code reads. */
public class UnreachedScreensTest extends ServerTestBase {

    private <T extends Activity> T open(Class<T> screen, Object... extras) throws Exception {
        Intent intent = new Intent(context, screen);
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        org.robolectric.android.controller.ActivityController<T> built = Robolectric.buildActivity(screen, intent).setup();
        T a = built.get();
        controllers.put(a, built);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static int post(String landmark, double lat, double lng) throws Exception {
        PostDetail note = new PostDetail();
        ContentHeader header = new ContentHeader();
        header.setLandmark(landmark);
        header.setLat(lat);
        header.setLng(lng);
        note.setHeader(header);
        note.setContents(new ArrayList<ContentItem>());
        SaveNoteRequest request = new SaveNoteRequest();
        request.setNote(note);
        return ((com.lorvara.spotter.datacenter.ShareResponse) send(18, request, true)).getShareTypeId();
    }

    @Test
    public void helpPagesShowTheirTypeAndCloseOrGoHome() throws Exception {
        HelpActivity help = open(HelpActivity.class, "helpType", 2);
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(HelpResManager.getInstance(help).isShown(2));
        pager.getChildAt(0).performClick(); // a tap on the page closes it
        assertTrue(help.isFinishing());
        HelpActivity first = open(HelpActivity.class); // type 1: back goes on to the main tabs
        first.onBackPressed();
        assertEquals(MainTabActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPageLoadsTheGivenUriUnderItsTitleWithTheAndroidBridge() throws Exception {
        WebViewActivity page = open(WebViewActivity.class, "uri", base + "/share?stid=1", "title", "Shared post");
        assertEquals("Shared post", ((TextView) page.findViewById(R.id.xtvtitle)).getText().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webviewLayout)).getChildAt(0);
        assertEquals(base + "/share?stid=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof JsBridge);
        controllers.get(page).pause().stop().destroy(); // closing the page ends this screen, not the app's process
        assertTrue(page.isDestroyed());
    }

    @Test
    public void updateShowsTheReleaseThatTheServerOffers() throws Exception {
        final UpdateVersionActivity same = open(UpdateVersionActivity.class);
        waitUntil(() -> same.statusView.getText().length() > 0);
        assertEquals("已是最新版本", same.statusView.getText().toString());
        assertEquals(View.INVISIBLE, same.updateNowButton.getVisibility());

        publish("3.4", 0, "apk".getBytes());
        final UpdateVersionActivity newer = open(UpdateVersionActivity.class);
        waitUntil(() -> newer.statusView.getText().length() > 0);
        assertEquals(newer.getString(R.string.HasNewVersion) + ":3.4", newer.statusView.getText().toString());
        assertEquals("Faster", newer.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, newer.updateNowButton.getVisibility());
    }

    @Test
    public void organizerPageListsTheHostsParties() throws Exception {
        User host = signIn("hal");
        for (String title : new String[] {"Kite day", "Night walk"}) {
            PartyDetail party = new PartyDetail();
            party.setTitle(title);
            party.setDescription(title + "!");
            PartyCreateRequest create = new PartyCreateRequest();
            create.setParty(party);
            send(130, create, true);
        }
        signIn("gus");
        OrganizerAcitivty page = open(OrganizerAcitivty.class, "organizerId", host.getUrid());
        final RecyclerView list = com.lorvara.spotter.share.ShareJobsTest.recycler(page.findViewById(R.id.layout_contents));
        waitUntil(() -> list.getAdapter().getItemCount() == 4); // the host, "all parties", two parties
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void footprintShowsTheUsersPlaces() throws Exception {
        User me = signIn("fay");
        post("Harbour", 30.1, 120.2);
        post("Old Town", 31.2, 121.4);
        final ShowFootViewActivity foot = open(ShowFootViewActivity.class, "foot_user", Integer.parseInt(me.getUrid()),
                "foot_user_name", "Fay");
        final TextView text = foot.findViewById(R.id.xtvfoots);
        waitUntil(() -> text.getText().toString().contains("Old Town"));
        assertEquals("Fay," + foot.getString(R.string.str_foot_1) + " Old Town " + foot.getString(R.string.str_foot_2),
                text.getText().toString());
        assertEquals(View.VISIBLE, foot.findViewById(R.id.xtvShare).getVisibility()); // my own footprint
        assertTrue(((TextView) foot.findViewById(R.id.xtvfoots_tips)).getText().toString()
                .startsWith(foot.getString(R.string.foot_myspots, 2)));
    }

    /** Ann's post that bob takes part in so many times, each with the photos given as PosttakepartActivity sends them. */
    private int takenPart(int times, String photos) throws Exception {
        signIn("ann");
        int stid = post("Pier", 30.1, 120.2);
        signIn("bob");
        for (int i = 0; i < times; i++) {
            com.lorvara.spotter.datacenter.TakePartRequest tp = new com.lorvara.spotter.datacenter.TakePartRequest();
            tp.setStickId("" + stid);
            tp.setContent(photos);
            send(14, tp, true);
        }
        return stid;
    }

    /** The post's take-parts, opened as from its page, once the grid shows so many. */
    private ShowtakepartActivity takePartGrid(int stid, int index, final int count) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("spotterapp://open?action=stick&token=" + stid));
        final StickDetailActivity post = next(Robolectric.buildActivity(MainTabActivity.class, link).setup().get(), StickDetailActivity.class);
        waitUntil(() -> post.app.getStickInfo() != null); // the post that the take-part screens read
        ShowtakepartActivity shown = open(ShowtakepartActivity.class, "index", index);
        final RecyclerView grid = shown.findViewById(R.id.xrcshownote);
        waitUntil(() -> grid.getAdapter().getItemCount() == count);
        return shown;
    }

    @Test
    public void takePartsOfTheShownPostFillTheGridAndTakeComments() throws Exception {
        ShowtakepartActivity shown = takePartGrid(takenPart(1, "[{\"type\":2,\"content\":\"a.jpg\"},{\"type\":2,\"content\":\"b.jpg\"}]"), 1, 2);
        final RecyclerView grid = shown.findViewById(R.id.xrcshownote);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(1080 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
        grid.layout(0, 0, 1080, 4000);
        View delete = grid.getChildAt(0).findViewById(R.id.xivdelete); // the taker's own photo: delete asks first
        delete.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        delete.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel(); // backed out of: delete can be tapped again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isEnabled());
        grid.getChildAt(0).findViewById(R.id.ximg_note).performClick(); // a photo opens its comments
        final ShowTakepartCommentActivity comments = next(shown, ShowTakepartCommentActivity.class);
        comments.commentEdit.requestFocus();
        comments.commentEdit.setText("  "); // a blank comment can't be sent
        assertFalse(comments.commentButton.isEnabled());
        for (final String text : new String[] {"Nice shot", "Again"}) {
            comments.commentEdit.setText(text);
            comments.commentButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            waitUntil(() -> comments.commentList != null && text.equals(comments.commentList.get(0).getDisplayText()));
        }
        assertEquals(2, comments.commentList.size());
        assertEquals(4, comments.commentAdapter.getItemCount()); // the photo, the comments' header, two comments
    }

    @Test
    public void aTakePartsCommentsPageOnAfterACommentIsSent() throws Exception {
        int stid = takenPart(1, "[{\"type\":2,\"content\":\"a.jpg\"}]");
        com.lorvara.spotter.datacenter.TakePartsRequest sheet = new com.lorvara.spotter.datacenter.TakePartsRequest();
        sheet.setStid("" + stid);
        com.lorvara.spotter.datacenter.TakePart taken = ((com.lorvara.spotter.datacenter.TakePartList) send(23, sheet, false)).getTakeParts().get(0);
        for (int i = 0; i < 21; i++) { // a page of 20 and a second page of one
            com.lorvara.spotter.datacenter.SaveCommentRequest comment = new com.lorvara.spotter.datacenter.SaveCommentRequest();
            comment.setType(2);
            comment.setTargetId("" + taken.getTpId());
            comment.setAurOrHostId("" + taken.getTakerId());
            comment.setContent("Comment " + i);
            send(22, comment, true);
        }
        ShowtakepartActivity shown = takePartGrid(stid, 0, 1);
        final RecyclerView grid = shown.findViewById(R.id.xrcshownote);
        grid.measure(1080 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
        grid.layout(0, 0, 1080, 4000);
        grid.getChildAt(0).findViewById(R.id.ximg_note).performClick();
        final ShowTakepartCommentActivity comments = next(shown, ShowTakepartCommentActivity.class);
        waitUntil(() -> comments.commentList != null && comments.commentList.size() == 20);
        final RecyclerView list = comments.findViewById(R.id.xrcshownote);
        server.stop(); // no network: the next page fails, and the next scroll asks for it again
        list.measure(1080 | View.MeasureSpec.EXACTLY, 300 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 300);
        list.scrollBy(0, 100000);
        waitUntil(() -> comments.getString(R.string.neterror).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        server.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        list.scrollBy(0, -100000);
        for (final int shownCount : new int[] {21, 22}) { // scrolled to the end: the next page, then once more after a comment is sent
            list.measure(1080 | View.MeasureSpec.EXACTLY, 300 | View.MeasureSpec.EXACTLY);
            list.layout(0, 0, 1080, 300);
            list.scrollBy(0, 100000);
            waitUntil(() -> comments.commentList.size() == shownCount);
            if (shownCount == 22) break;
            comments.commentEdit.setText("Sent"); // the first page again, and paging goes on from it
            comments.commentButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            waitUntil(() -> comments.commentList.size() == 20 && "Sent".equals(comments.commentList.get(0).getDisplayText()));
        }
    }

    @Test
    public void takePartsPageOnAfterTheGridIsReloaded() throws Exception {
        final RecyclerView grid = takePartGrid(takenPart(21, "[{\"type\":2,\"content\":\"p.jpg\"}]"), 0, 20).findViewById(R.id.xrcshownote); // a page of 20 and a second page of one
        for (int reload = 0; reload < 2; reload++) { // scrolled to the end: the second page, again after a like reloads the first
            grid.measure(1080 | View.MeasureSpec.EXACTLY, 1000 | View.MeasureSpec.EXACTLY);
            grid.layout(0, 0, 1080, 1000);
            grid.scrollBy(0, 100000);
            waitUntil(() -> grid.getAdapter().getItemCount() == 21);
            if (reload == 1) break;
            grid.scrollBy(0, -100000);
            grid.measure(1080 | View.MeasureSpec.EXACTLY, 1000 | View.MeasureSpec.EXACTLY);
            grid.layout(0, 0, 1080, 1000);
            grid.getChildAt(0).findViewById(R.id.xtvboost).performClick();
            waitUntil(() -> grid.getAdapter().getItemCount() == 20);
        }
    }

    @Test
    public void worldMapListsThePlacesOfPostsInsideItsArea() throws Exception {
        signIn("wes");
        post("Harbour", 30.1, 120.2);
        post("Old Town", 31.2, 121.4);
        post("Left Bank", 48.9, 2.3); // outside the area around the fix
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(120.8);
        com.lorvara.spotter.LocoLocation.getInstance(context).onLocationChanged(fix);
        String name = WorldChannelFragment.class.getName();
        WrapFragmentActvitity host = open(WrapFragmentActvitity.class, "fragmentName", name);
        final WorldChannelFragment world = (WorldChannelFragment) host.getSupportFragmentManager().findFragmentByTag(name);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the fix's zoom, the range query's delay
            return world.result != null && world.listAdapter.getItemCount() >= 2;
        });
        String shown = shown(world);
        assertTrue(shown, shown.contains("Harbour;") && shown.contains("Old Town;"));
        assertFalse(shown, shown.contains("Left Bank"));
        // A place search (/search/recommend): a blank word is refused; a place's name gives the posts around it.
        TextView search = host.findViewById(R.id.et_search);
        search.setText(" ");
        host.findViewById(R.id.iv_search).performClick();
        assertEquals(host.getString(R.string.search_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        search.setText("left bank");
        host.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> world.result != null && shown(world).equals("Left Bank;"));
        assertEquals("Left Bank;", shown(world));
        // A place with no post within 0.1 degree of it (a party's): the posts of the wider area around it.
        PartyDetail fair = new PartyDetail();
        fair.parseJson(new org.json.JSONObject().put("title", "Fair").put("route", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("landmark", "Fairground").put("lat", 32.0).put("lng", 122.0))));
        PartyCreateRequest create = new PartyCreateRequest();
        create.setParty(fair);
        send(130, create, true);
        search.setText("fairground");
        host.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> world.result != null && !shown(world).equals("Left Bank;"));
        assertEquals("Old Town;Harbour;", shown(world));
    }

    static String shown(WorldChannelFragment world) {
        String shown = "";
        for (com.lorvara.spotter.datacenter.SpotItem2 spot : world.result.getItems()) shown += spot.getLandmark() + ";";
        return shown;
    }
    @Test
    public void globeTapOpensTheNearestPlaceOfTheMission() throws Exception {
        ArrayList<com.lorvara.spotter.datacenter.SpotLocation> spots = new ArrayList<>();
        for (String s : new String[] {"{'LCID':5,'locname':'Pier','flat':30.1,'flng':120.2}", "{'LCID':6,'locname':'Dam','flat':-10,'flng':20}"}) {
            spots.add(new com.lorvara.spotter.datacenter.SpotLocation());
            spots.get(spots.size() - 1).parseJson(new org.json.JSONObject(s));
        }
        Intent intent = new Intent(context, CosmosActivity.class).putExtra("missionId", "9").putParcelableArrayListExtra("spots", spots);
        CosmosActivity globe = Robolectric.buildActivity(CosmosActivity.class, intent).setup().get();
        View gl = globe.glView;
        globe.renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight()); // the GL thread's call: no surface here
        for (int i = 0; i < 2; i++) { // the globe faces the first place; then the second
            if (i == 1) globe.renderer.setCenter(-10, 20);
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
                gl.dispatchTouchEvent(android.view.MotionEvent.obtain(i * 1000, i * 1000, action, gl.getWidth() / 2, gl.getHeight() / 2, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Intent mission = shadowOf(globe).getNextStartedActivity();
            assertEquals(MissionActivity.class.getName(), mission.getComponent().getClassName());
            assertEquals("9", mission.getStringExtra("missionId"));
            assertEquals("" + (5 + i), mission.getStringExtra("locId"));
        }
    }
    @Test
    public void burstChannelListsTheMostCommentedPostsFirst() throws Exception {
        signIn("ann");
        int pier = post("Pier", 30.1, 120.2);
        post("Dam", -10, 20);
        com.lorvara.spotter.datacenter.SaveCommentRequest comment = new com.lorvara.spotter.datacenter.SaveCommentRequest();
        comment.setTargetId("" + pier); // as StickDetailActivity sends it
        comment.setContent("busy");
        send(22, comment, true);
        String name = BurstChannelFragment.class.getName();
        WrapFragmentActvitity host = open(WrapFragmentActvitity.class, "fragmentName", name);
        final BurstChannelFragment burst = (BurstChannelFragment) host.getSupportFragmentManager().findFragmentByTag(name);
        waitUntil(() -> burst.adapter.getItemCount() == 2);
        assertEquals("Pier", burst.channelPage.getNotes().get(0).getStLandmark());
        assertEquals("Dam", burst.channelPage.getNotes().get(1).getStLandmark());
        RecyclerView list = burst.getView().findViewById(R.id.recyclerview);
        list.measure(1080 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 1080, 4000);
        assertEquals(2, list.getChildCount()); // both rows shown
    }
}
