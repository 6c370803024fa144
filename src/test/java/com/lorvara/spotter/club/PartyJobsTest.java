package com.lorvara.spotter.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.controller.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E1-E3, E8, E10: a party as an attendee reaches it from the Discover tab "组局". */
public class PartyJobsTest extends ServerTestBase {

    /** A party opened by the signed-in user through the app's own create request; extra form fields beside. */
    PartyDetail create(String title, String... extra) throws Exception {
        final Map<String, String> more = new HashMap<>();
        for (int i = 0; i + 1 < extra.length; i += 2) more.put(extra[i], extra[i + 1]);
        PartyDetail p = new PartyDetail();
        p.setTitle(title);
        p.setDescription("about " + title);
        p.setUserLimit("10");
        PartyInfo stop = new PartyInfo();
        stop.setLat(31.2);
        stop.setLng(121.4);
        stop.setLandmark("Park " + title);
        stop.setStartTime(System.currentTimeMillis() / 1000 - 60);
        ArrayList<PartyInfo> route = new ArrayList<>();
        route.add(stop);
        p.setRoute(route);
        PartyCreateRequest r = new PartyCreateRequest() {
            public Map<String, String> getFormParams() {
                Map<String, String> m = super.getFormParams();
                m.putAll(more);
                return m;
            }
        };
        r.setParty(p);
        PartyDetail made = (PartyDetail) send(130, r, true);
        assertFalse(made.getErrorMessage(), made.hasError());
        return made;
    }

    /** The Discover tab "组局" lists the parties, newest first; a tap on the one at index opens it. */
    PartyActivity open(MainTabActivity main, final int index) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        final android.support.v4.app.Fragment sheet = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        final RecyclerView[] list = new RecyclerView[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = sheet.getView() == null ? null : (RecyclerView) sheet.getView().findViewById(R.id.recyclerview);
                return list[0] != null && list[0].getAdapter().getItemCount() > index + 1;
            }
        });
        layout(list[0]);
        list[0].getChildAt(index + 1).performClick();
        final PartyActivity party = next(main, PartyActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return party.party != null && party.attendHolder.party != null;
            }
        });
        layout(party.getWindow().getDecorView());
        return party;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static void toast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewParty() throws Exception {
        signIn("host");
        create("Picnic");
        create("Hike");
        signIn("ann");
        PartyActivity party = open(startMain(), 1);
        View root = party.getWindow().getDecorView();
        assertTrue(shows(root, "Picnic"));
        assertEquals(1, party.schedulesLayout.getChildCount());
        assertTrue(party.partnersHolder.itemView.getVisibility() != View.VISIBLE);
        assertTrue(shows(root, "host"));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        signIn("host");
        create("Picnic");
        signIn("ann");
        final PartyActivity party = open(startMain(), 0);
        for (final boolean fav : new boolean[] {true, false}) {
            party.favButton.performClick();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return party.party.isFavorite() == fav;
                }
            });
            assertEquals(fav, party.party.isFavorite());
        }
    }

    @Test
    public void signUpDirectlyThenTicket() throws Exception {
        signIn("host");
        create("Picnic");
        signIn("ann");
        final PartyActivity party = open(startMain(), 0);
        assertEquals(party.getString(R.string.party_attend), party.attendHolder.attendButton.getText().toString());
        party.attendHolder.attendButton.performClick();
        final Dialog[] ticket = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PartyTicketDialog) ticket[0] = d;
                return ticket[0] != null;
            }
        });
        assertTrue(((TextView) ticket[0].findViewById(R.id.tv_tip)).getText().toString().contains("Picnic"));
        assertEquals(party.getString(R.string.party_checkin), party.attendHolder.attendButton.getText().toString());
    }

    @Test
    public void signUpWithForm() throws Exception {
        signIn("host");
        create("Dinner", "attendform", "[{\"key\":\"name\",\"title\":\"Name\",\"type\":1,\"required\":1}]");
        signIn("ann");
        final PartyActivity party = open(startMain(), 0);
        party.attendHolder.attendButton.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        edit(form.getWindow().getDecorView()).setText("Ann Lee");
        form.findViewById(R.id.tv_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return party.party.getAttendState() == 2;
            }
        });
        assertEquals(2, party.party.getAttendState());
    }
}
