package com.lorvara.spotter.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.SearchActivity;
import com.lorvara.spotter.club.PartyInvite;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.PostDetail;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.TypedItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.SaveNoteRequest;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** B1-B9: the discover jobs, from the home screen that MainTabActivity shows after a login. */
public class DiscoverJobsTest extends ServerTestBase {

    /** A post at a place, saved through the app's own request. */
    void post(String title, String landmark, double lat, double lng) throws Exception {
        PostDetail note = new PostDetail();
        note.parseJson(new JSONObject().put("header", new JSONObject().put("title", title)
                .put("landmark", landmark).put("lat", lat).put("lng", lng)));
        SaveNoteRequest request = new SaveNoteRequest();
        request.setNote(note);
        send(18, request, true);
    }

    /** A party at a place, created through the app's own request; returns its id. */
    int party(String title, String landmark, double lat, double lng) throws Exception {
        PartyDetail party = new PartyDetail();
        party.parseJson(new JSONObject().put("title", title).put("desc", title + "!").put("userlimit", "10")
                .put("route", new JSONArray().put(new JSONObject().put("landmark", landmark).put("lat", lat).put("lng", lng))));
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
            else if (o instanceof ActivityInfo) sb.append(((ActivityInfo) o).getTitle()).append('|');
            else if (o instanceof User) sb.append(((User) o).getNickname()).append('|');
            else sb.append(o).append('|');
        }
        return sb.toString();
    }

    @Test
    public void homeFeedShowsPartiesAndPosts() throws Exception {
        signIn("ann");
        post("Lake walk", "West Lake", 30.25, 120.15);
        post("Tower view", "Canton Tower", 23.1, 113.3);
        post("Night", "Bund", 31.2, 121.5);
        party("Picnic", "Park", 30.2, 120.1);
        // a mission, as the operator makes one
        new java.net.URL(base + "/activity/add?title=Sunset&landmark=Bund&lat=31.2&lng=121.5").openStream().close();
        MainTabActivity main = startMain();
        Fragment home = tab(main, 0);
        String shown = text(rows((RecyclerView) home.getView().findViewById(R.id.recyclerview), 8));
        assertTrue(shown, shown.startsWith("Picnic|精彩故事|"));
        assertTrue(shown, shown.endsWith("更多故事|Sunset|查看更多|"));
    }

    @Test
    public void partiesTab() throws Exception {
        signIn("ann");
        party("Picnic", "Park", 30.2, 120.1);
        party("Hike", "Hill", 31.2, 121.1);
        MainTabActivity main = startMain();
        Fragment f = tab(main, 1);
        String shown = text(rows((RecyclerView) f.getView().findViewById(R.id.recyclerview), 3));
        assertTrue(shown, shown.endsWith("|Hike|Picnic|"));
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
        assertEquals("Picnic|", text(rows((RecyclerView) f.getView().findViewById(R.id.recyclerview), 1)));
    }

    @Test
    public void searchFindsPartiesNearAPlace() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("geocodeurl", base + "/maps/api/geocode/json").putString("geocodeurlchina", base + "/maps/api/geocode/json")
                .putString("baidugeocodeurl", base + "/geocoder/v2/").commit();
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
}
