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

import android.Manifest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvara.spotter.controller.LocoScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E1-E3, E8, E10, E11: a party as an attendee reaches it from the Discover tab "组局". */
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

    /** The user signs up for the party through the app's own sign-up request. */
    void join(PartyDetail party, String name) throws Exception {
        signIn(name);
        PartyOrderRequest o = new PartyOrderRequest();
        o.setPartyId("" + party.getId());
        o.setStatus(3);
        assertFalse(((OrderItem) send(133, o, false)).hasError());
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
        join(create("Picnic"), "bob");
        create("Hike");
        signIn("ann");
        PartyActivity party = open(startMain(), 1);
        View root = party.getWindow().getDecorView();
        assertTrue(shows(root, "Picnic"));
        assertEquals(1, party.schedulesLayout.getChildCount());
        assertEquals(View.VISIBLE, party.partnersHolder.itemView.getVisibility());
        assertEquals(1, party.partnersHolder.recyclerView.getAdapter().getItemCount());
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

    @Test
    public void checkInByScanningTheOrganizersCode() throws Exception {
        signIn("host");
        PartyDetail made = create("Picnic");
        join(made, "ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainTabActivity main = startMain();
        PartyActivity party = open(main, 0);
        assertEquals(party.getString(R.string.party_checkin), party.attendHolder.attendButton.getText().toString());
        for (String code : new String[] {"no party", made.getCheckIn().getCheckinCode()}) {
            party.attendHolder.attendButton.performClick();
            LocoScanActivity scan = next(main, LocoScanActivity.class);
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            byte[] gray = new byte[200 * 200];
            for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) gray[y * 200 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            scan.getCameraManager().onPreviewFrame(gray, 200, 200);
            toast(main.getString(code.equals("no party") ? R.string.party_msg_qrcode_fail : R.string.party_msg_checkin_success));
        }
    }

    @Test
    public void commentOnParty() throws Exception {
        signIn("host");
        create("Picnic");
        signIn("ann");
        PartyActivity party = open(startMain(), 0);
        int n = 0;
        for (String text : new String[] {"", "Count me in", "Bring tea"}) {
            party.commentButton.performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.et_comment)).setText(text);
            popup.findViewById(R.id.iv_send).performClick();
            if (text.isEmpty()) continue; // nothing to send: the popup stays
            toast(party.getString(R.string.comment_success));
            ShadowToast.reset();
            final PartyActivity p = party;
            final int count = ++n;
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return p.commentsHolder.getComment() != null && p.commentsHolder.getComment().getComments().size() == count;
                }
            });
            assertEquals(View.VISIBLE, party.commentsHolder.itemView.getVisibility());
            assertEquals(count, party.commentsHolder.getComment().getComments().size());
        }
    }

    @Test
    public void voteAfterCheckIn() throws Exception {
        signIn("host");
        PartyDetail made = create("Picnic", "votetitle", "Colour", "voteitems", "Red,Blue", "votenum", "1");
        join(made, "ann");
        CheckinRequest in = new CheckinRequest(context);
        in.setCode(made.getCheckIn().getCheckinCode());
        assertFalse(((com.lorvara.callback.JsonModel) send(147, in, true)).hasError());
        MainTabActivity main = startMain();
        PartyActivity party = open(main, 0);
        party.voteHolder.goButton.performClick();
        final VoteSheetActivity votes = next(party, VoteSheetActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return votes.getSheetFragment().getAdapter().getItemCount() >= 2;
            }
        });
        RecyclerView list = votes.getSheetFragment().getView().findViewById(R.id.recyclerview);
        layout(list);
        assertEquals("1", votes.numText.getText().toString());
        list.getChildAt(0).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(votes.numText.getText().toString());
            }
        });
    }
}
