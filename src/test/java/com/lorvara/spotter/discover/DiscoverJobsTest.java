package com.lorvara.spotter.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.club.PartyCreateRequest;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyInviteRequest;
import com.lorvara.spotter.club.PartyCatListRequest;
import com.lorvara.spotter.club.PartyOrderRequest;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.callback.PagedList;
import android.view.View;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.SearchActivity;
import com.lorvara.spotter.controller.WrapFragmentActvitity;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.controller.MapActivity;
import com.lorvara.spotter.club.PartyInvite;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.ActivityListResponse;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotSorter;
import com.lorvara.spotter.datacenter.FriendSetRequest;
import com.lorvara.spotter.datacenter.TypedItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.SaveNoteRequest;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.AlertDialog;
import android.widget.TextView;

/** B1-B9: the discover jobs, from the home screen that MainTabActivity shows after a login. */
public class DiscoverJobsTest extends ServerTestBase {

    /** A post at a place, saved through the app's own request. */
    void post(String title, String landmark, double lat, double lng) throws Exception {
        post(title, landmark, lat, lng, null);
    }

    /** A post on a mission, saved through the app's own request. */
    void post(String title, String landmark, double lat, double lng, String acid) throws Exception {
        PostDetail note = new PostDetail();
        note.parseJson(new JSONObject().put("header", new JSONObject().put("title", title)
                .put("landmark", landmark).put("lat", lat).put("lng", lng)));
        SaveNoteRequest request = new SaveNoteRequest();
        request.setNote(note);
        request.setAcid(acid);
        send(18, request, true);
    }

    /** A mission, as the operator makes one; returns its id. */
    String mission(String title, String landmark, double lat, double lng) throws Exception {
        java.util.Scanner in = new java.util.Scanner(new java.net.URL(base + "/activity/add?title=" + title + "&landmark=" + landmark
                + "&lat=" + lat + "&lng=" + lng).openStream()).useDelimiter("\\A");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"ACID\":\"?(\\d+)").matcher(in.next());
        in.close();
        m.find();
        return m.group(1);
    }

    /** The view of the first row that shows the text, once the list is laid out. */
    static android.view.View row(RecyclerView list, String shown) throws Exception {
        int pos = 0;
        while (!text(rows(list, pos + 1).get(pos)).equals(shown)) pos++;
        list.scrollToPosition(pos);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The list of the fragment that a screen shows in its contents frame. */
    static RecyclerView list(android.support.v4.app.FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.layout_contents).getView().findViewById(R.id.recyclerview);
    }

    /** The place of a post on the home feed, as the post's place link opens it. */
    SpotDetailActivity place(MainTabActivity main, String landmark) throws Exception {
        row((RecyclerView) tab(main, 0).getView().findViewById(R.id.recyclerview), landmark + "|").performClick();
        StickDetailActivity post = next(main, StickDetailActivity.class);
        post.findViewById(R.id.tv_landmark).performClick();
        return next(post, SpotDetailActivity.class);
    }

    /** A party at a place, created through the app's own request; returns its id. */
    int party(String title, String landmark, double lat, double lng) throws Exception {
        return party(title, landmark, lat, lng, 0, 0, null);
    }

    /** A party with a fee (in hundredths), an end (seconds) and a category, created as above. */
    int party(String title, String landmark, double lat, double lng, int fee, long end, Object tag) throws Exception {
        PartyDetail party = new PartyDetail();
        party.parseJson(new JSONObject().put("title", title).put("desc", title + "!").put("userlimit", "10")
                .put("fund", new JSONObject().put("useramount", "" + fee)).put("partytags", new JSONArray().put(new JSONObject().put("id", tag)))
                .put("route", new JSONArray().put(new JSONObject().put("landmark", landmark).put("lat", lat).put("lng", lng).put("endtime", end))));
        PartyCreateRequest request = new PartyCreateRequest();
        request.setParty(party);
        return ((PartyDetail) send(130, request, true)).getPartyId();
    }

    /** The home tab at index i, shown. */
    Fragment tab(MainTabActivity main, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    /** The rows of the list once it has at least n. */
    static List<?> rows(final RecyclerView list, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delayed updates too
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
            }
        });
        return ((ItemAdapter) list.getAdapter()).getItems();
    }

    /** What the rows show: titles, places, names, joined by "|". */
    static String text(Object rows) {
        StringBuilder sb = new StringBuilder();
        for (Object o : rows instanceof List ? (List<?>) rows : java.util.Collections.singletonList(rows)) {
            if (o instanceof TypedValue2) sb.append(text(((TypedValue2<?>) o).getContent()));
            else if (o instanceof TypedItem) sb.append(((TypedItem) o).getText()).append('|');
            else if (o instanceof PartyDetail) sb.append(((PartyDetail) o).getTitle()).append('|');
            else if (o instanceof PartyInvite) sb.append(((PartyInvite) o).getParty().getTitle()).append('|');
            else if (o instanceof SpotDetail) sb.append(((SpotDetail) o).getStLandmark()).append('|');
            else if (o instanceof Banner) sb.append(((Banner) o).getTitle()).append('|');
            else if (o instanceof SpotSorter) sb.append(text(((SpotSorter) o).getContent()));
            else if (o instanceof ActivityListResponse) sb.append(((ActivityListResponse) o).getActivityInfo().getTitle()).append('|').append(text(((ActivityListResponse) o).getNotes()));
            else if (o instanceof ActivityInfo) sb.append(((ActivityInfo) o).getTitle()).append('|');
            else if (o instanceof User) sb.append(((User) o).getNickname()).append('|');
            else sb.append(o).append('|');
        }
        return sb.toString();
    }

    @Test
    public void homeFeedShowsPartiesAndPosts() throws Exception {
        signIn("ann");
        post("Swim", "Cove", 22.2, 114.2);
        post("Lake walk", "West Lake", 30.25, 120.15);
        post("Tower view", "Canton Tower", 23.1, 113.3);
        post("Night", "Bund", 31.2, 121.5);
        post("Dawn", "Pier", 30.251, 120.151);
        party("Picnic", "Park", 30.2, 120.1);
        // three missions, as the operator makes them; the link to the missions shows past two
        mission("Sunset", "Bund", 31.2, 121.5);
        mission("Noon", "Pier", 30.251, 120.151);
        mission("Dusk", "Cove", 22.2, 114.2);
        MainTabActivity main = startMain();
        RecyclerView feed = (RecyclerView) tab(main, 0).getView().findViewById(R.id.recyclerview);
        String shown = text(rows(feed, 7));
        assertTrue(shown, shown.startsWith("Picnic|精彩故事|"));
        assertTrue(shown, shown.endsWith("更多故事|Dusk|Noon|Sunset|查看更多|"));
        row(feed, "更多故事|").performClick(); // 更多故事: every story of the feed
        assertEquals("Pier|Bund|Canton Tower|West Lake|Cove|", text(rows(list(next(main, WrapFragmentActvitity.class)), 2)));
        row(feed, "查看更多|").performClick(); // 查看更多: the missions
        assertEquals("Dusk|Noon|Sunset|", text(rows(list(next(main, WrapFragmentActvitity.class)), 3)));
    }

    /** The parties that the parties tab lists below its filter header. */
    static String parties(RecyclerView list) throws Exception {
        List<?> rows = rows(list, 1);
        return text(rows.subList(1, rows.size()));
    }

    /** Taps the header's tab (or tag strip) and then the choice that its menu shows; waits for the list to show what is expected. */
    void choose(final RecyclerView list, int tab, String choice, final String expected) throws Exception {
        View header = row(list, text(rows(list, 1).get(0)));
        RecyclerView menu = tab == R.id.tagsview ? (RecyclerView) header.findViewById(tab) : null;
        if (menu == null) {
            header.findViewById(tab).performClick();
            menu = (RecyclerView) shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
        }
        List<?> items = ((ItemAdapter) menu.getAdapter()).getItems();
        int pos = 0;
        while (!choice.equals(((TagItem) items.get(pos)).getTagName())) pos++;
        menu.scrollToPosition(pos);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 2000);
        menu.findViewHolderForAdapterPosition(pos).itemView.performClick();
        waitUntil(() -> expected.equals(parties(list)));
        assertEquals(choice, expected, parties(list));
    }

    @Test
    public void partiesSortedAsChosen() throws Exception {
        signIn("ann");
        long day = System.currentTimeMillis() / 1000 + 86400;
        int picnic = party("Picnic", "Park", 30.2, 120.1, 0, day, null);
        party("Hike", "Hill", 31.2, 121.1, 2500, day, null);
        int boat = party("Boat", "Pier", 39.9, 116.4, 0, day, null);
        // sign-ups to free parties (a fee party counts one only once its order is paid)
        for (String[] join : new String[][] {{"bob", "" + picnic}, {"cy", "" + picnic}, {"cy", "" + boat}}) {
            signIn(join[0]);
            PartyOrderRequest o = new PartyOrderRequest();
            o.setPartyId(join[1]);
            o.setStatus(3);
            send(133, o, false);
        }
        android.location.Location here = new android.location.Location("gps"); // the device is at the park
        here.setLatitude(30.2);
        here.setLongitude(120.1);
        LocoLocation.getInstance(context).onLocationChanged(here);
        RecyclerView list = (RecyclerView) tab(startMain(), 1).getView().findViewById(R.id.recyclerview);
        assertEquals("Boat|Hike|Picnic|", parties(list)); // newest first
        choose(list, R.id.itv_sortorder, "离我最近", "Picnic|Hike|Boat|");
        choose(list, R.id.itv_sortorder, "人气最高", "Picnic|Boat|Hike|");
        choose(list, R.id.itv_sortorder, "免费活动", "Boat|Picnic|");
        choose(list, R.id.itv_sortorder, "智能排序", "Boat|Hike|Picnic|");
    }

    @Test
    public void partiesFilteredByTimeAndTag() throws Exception {
        server.category("Outdoor");
        server.category("Water");
        signIn("ann");
        List<?> cats = ((PagedList) send(123, new PartyCatListRequest(), false)).getItems();
        long now = System.currentTimeMillis() / 1000;
        party("Picnic", "Park", 30.2, 120.1, 0, now - 86400, ((TagItem) cats.get(0)).getTagId());
        party("Hike", "Hill", 31.2, 121.1, 0, now + 86400, ((TagItem) cats.get(0)).getTagId());
        party("Boat", "Pier", 39.9, 116.4, 0, now + 86400, ((TagItem) cats.get(1)).getTagId());
        RecyclerView list = (RecyclerView) tab(startMain(), 1).getView().findViewById(R.id.recyclerview);
        assertEquals("Boat|Hike|", parties(list)); // the latest: not over yet
        choose(list, R.id.itv_sorttime, "往期活动", "Picnic|");
        choose(list, R.id.itv_sorttime, "全部时间", "Boat|Hike|Picnic|");
        choose(list, R.id.tagsview, "Outdoor", "Hike|Picnic|");
        choose(list, R.id.tagsview, "Water", "Boat|");
    }

    @Test
    public void bannerOpensItsParty() throws Exception {
        signIn("ann");
        int picnic = party("Picnic", "Park", 30.2, 120.1), hike = party("Hike", "Hill", 31.2, 121.1);
        MainTabActivity main = startMain();
        View banner = row((RecyclerView) tab(main, 0).getView().findViewById(R.id.recyclerview), "Hike|Picnic|");
        ViewPager pager = banner.findViewById(R.id.viewpager);
        assertEquals(((Banner) ((com.lorvara.callback.PagerItemAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getTitle(),
                ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        java.util.Set<String> opened = new java.util.TreeSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) { // each page shown: a tap opens its party
            pager.getChildAt(i).findViewById(R.id.imageview).performClick();
            Intent party = shadowOf(main).getNextStartedActivity();
            assertEquals(com.lorvara.spotter.club.PartyActivity.class.getName(), party.getComponent().getClassName());
            opened.add(party.getStringExtra("partyId"));
        }
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("" + picnic, "" + hike)), opened);
    }

    @Test
    public void invitationsTab() throws Exception {
        signIn("ann");
        int pid = party("Picnic", "Park", 30.2, 120.1);
        PartyInviteRequest invite = new PartyInviteRequest();
        invite.setPartyId("" + pid);
        invite.setDescription("Come along");
        send(137, invite, true);
        MainTabActivity main = startMain();
        Fragment f = tab(main, 2);
        final RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        final PartyInvite shown = (PartyInvite) rows(list, 1).get(0);
        assertEquals("Picnic|", text(shown));
        row(list, "Picnic|").findViewById(R.id.itv_fav).performClick(); // like
        waitUntil(() -> "1".equals(shown.getInviteLikeNum()));
        row(list, "Picnic|").findViewById(R.id.itv_fav).performClick(); // and take it back
        waitUntil(() -> "0".equals(shown.getInviteLikeNum()));
        assertEquals("0", shown.getInviteLikeNum());
        row(list, "Picnic|").findViewById(R.id.itv_invite).performClick(); // my own: delete it
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsPartiesNearAPlace() throws Exception {
        signIn("ann");
        post("Lake walk", "West Lake", 30.25, 120.15);
        party("Boat trip", "Pier", 30.251, 120.151);
        party("Hike", "Hill", 31.2, 121.1);
        MainTabActivity main = startMain();
        main.findViewById(R.id.iv_search).performClick();
        final SearchActivity search = next(main, SearchActivity.class);
        search.findViewById(R.id.iv_search).performClick();
        assertEquals(search.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_keyword)).setText("west lake");
        search.findViewById(R.id.iv_search).performClick();
        Fragment sheet = search.getSupportFragmentManager().findFragmentById(R.id.layout_contents);
        // the geocoder settings lead to the server replacement, which finds West Lake among the posts
        assertEquals("Boat trip|", text(rows((RecyclerView) sheet.getView().findViewById(R.id.recyclerview), 1)));
    }

    @Test
    public void latestStoriesTab() throws Exception {
        signIn("ann");
        post("Lake walk", "West Lake", 30.25, 120.15);
        post("Night", "Bund", 31.2, 121.5);
        MainTabActivity main = startMain();
        Fragment f = tab(main, 3);
        assertEquals("Bund|West Lake|", text(rows((RecyclerView) f.getView().findViewById(R.id.recyclerview), 2)));
    }

    @Test
    public void missionShowsItsPosts() throws Exception {
        signIn("ann");
        String sunset = mission("Sunset", "Bund", 31.2, 121.5), lake = mission("Lake", "West Lake", 30.25, 120.15);
        post("Night", "Bund", 31.2, 121.5, sunset);
        post("Lake walk", "West Lake", 30.25, 120.15, lake);
        post("Boats", "West Lake", 30.251, 120.151, lake);
        MainTabActivity main = startMain();
        RecyclerView feed = (RecyclerView) tab(main, 0).getView().findViewById(R.id.recyclerview);
        RecyclerView cards = (RecyclerView) row(feed, "Lake|Sunset|").findViewById(R.id.recyclerview);
        row(cards, "Lake|").findViewById(R.id.imageview).performClick(); // the newest mission first
        assertEquals("Lake|West Lake|West Lake|", text(rows(list(next(main, MissionActivity.class)), 1).get(0)));
    }

    @Test
    public void placeShowsItsPosts() throws Exception {
        signIn("ann");
        post("Lake walk", "West Lake", 30.25, 120.15);
        post("Swans", "West Lake", 30.252, 120.152);
        post("Boats", "West Lake", 30.251, 120.151);
        post("Night", "Bund", 31.2, 121.5);
        MainTabActivity main = startMain();
        assertEquals("West Lake|West Lake|West Lake|", text(rows(list(place(main, "West Lake")), 1)));
        assertEquals("Bund|", text(rows(list(place(main, "Bund")), 1)));
    }

    @Test
    public void saveAndSharePlace() throws Exception {
        for (String name : new String[] {"bob", "cy"}) {
            User friend = signIn(name);
            signIn("ann");
            FriendSetRequest follow = new FriendSetRequest();
            follow.setFriend(friend);
            follow.setOperation(1);
            send(63, follow, false);
        }
        post("Lake walk", "West Lake", 30.25, 120.15);
        SpotDetailActivity spot = place(startMain(), "West Lake");
        TextView fav = spot.findViewById(R.id.tv_fav);
        fav.performClick();
        waitUntil(() -> spot.getString(R.string.unfav_spot).equals(fav.getText().toString()));
        assertEquals(spot.getString(R.string.sav_addrok), ShadowToast.getTextOfLatestToast());
        fav.performClick(); // saved already: the second tap takes it out
        waitUntil(() -> spot.getString(R.string.fav_spot).equals(fav.getText().toString()));
        waitUntil(() -> spot.getString(R.string.str_optsuccess).equals(ShadowToast.getTextOfLatestToast())); // the removal's answer
        spot.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.xlandmark) != null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog dialog = first;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // no friend checked
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(spot.getString(R.string.error_empty_guser), ShadowToast.getTextOfLatestToast());
        spot.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView friends = dialog.findViewById(R.id.recyclerview);
        row(friends, "bob|").performClick();
        row(friends, "cy|").performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> spot.getString(R.string.share_addrok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(spot.getString(R.string.share_addrok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateToPlace() throws Exception {
        signIn("ann");
        post("Lake walk", "West Lake", 30.25, 120.15);
        post("Night", "Bund", 31.2, 121.5);
        MainTabActivity main = startMain();
        for (String landmark : new String[] {"Bund", "West Lake"}) {
            SpotDetailActivity spot = place(main, landmark);
            spot.findViewById(R.id.maskview).performClick();
            MapActivity map = next(spot, MapActivity.class);
            map.findViewById(R.id.iv_nav).performClick(); // no Baidu Map app: the geo intent goes out
            Intent geo = shadowOf(map).getNextStartedActivity();
            assertEquals(landmark.equals("Bund") ? "geo:31.2,121.5" : "geo:30.25,120.15", geo.getDataString());
        }
    }
}
