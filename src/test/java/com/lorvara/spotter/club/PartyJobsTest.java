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
import android.widget.ImageView;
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

/** E1-E3, E7-E15: a party as an attendee reaches it from the Discover tab "组局". */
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

    @Test
    public void signUpOnTheWebOrInAWeChatGroup() throws Exception {
        signIn("host");
        server.webSignup("" + create("Picnic").getId()); // on this server's sign-up page
        server.wechatGroup("" + create("Hike").getId(), "https://weixin.qq.com/g/hike");
        signIn("ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabActivity main = startMain();
        PartyActivity party = open(main, 1);
        party.attendHolder.attendButton.performClick();
        com.lorvara.spotter.controller.TBSWebViewActivity page = next(party, com.lorvara.spotter.controller.TBSWebViewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String url = ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getUrl();
        assertEquals(party.party.getAttendUrl(), url);
        String html = new java.util.Scanner(new java.net.URL(url).openStream()).useDelimiter("\\A").next();
        assertTrue(html, html.contains("<h1>Picnic</h1>") && html.contains("<input name=\"name\""));
        String form = "name=Ann"; // what the page's form sends: the name typed in and its hidden fields
        java.util.regex.Matcher hidden = java.util.regex.Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) form += "&" + hidden.group(1) + "=" + java.net.URLEncoder.encode(hidden.group(2), "UTF-8");
        java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL(new java.net.URL(url), html.replaceAll("(?s).*action=\"([^\"]+)\".*", "$1")).openConnection();
        send.setDoOutput(true);
        send.getOutputStream().write(form.getBytes("UTF-8"));
        assertTrue(new java.util.Scanner(send.getInputStream()).useDelimiter("\\A").next().contains("<li>Ann</li>"));
        page.finish();
        final PartyActivity signedUp = open(main, 1);
        waitUntil(() -> signedUp.party.getAttendState() == 2);
        assertEquals(2, signedUp.party.getAttendState()); // the party screen knows the user signed up
        party = open(main, 0);
        party.attendHolder.attendButton.performClick();
        final ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1400)); // drawn 300 ms on, saved a second later
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存至"));
        assertEquals("https://weixin.qq.com/g/hike", qr(((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap()));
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
    public PartyActivity open(MainTabActivity main, final int index) throws Exception {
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
        Thread.sleep(500); // the card ignores a tap within 500 ms of the last one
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

    /** Screens of earlier tests stay registered in the app's static HandlerRegistry: forget them. */
    @org.junit.After
    public void forgetScreens() throws Exception {
        java.lang.reflect.Field f = com.lorvara.util.HandlerRegistry.class.getDeclaredField("handlers");
        f.setAccessible(true);
        f.set(null, null);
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
        waitUntil(() -> party.partnersHolder.itemView.getVisibility() == View.VISIBLE); // /party/userlist's answer
        assertEquals(View.VISIBLE, party.partnersHolder.itemView.getVisibility());
        assertEquals(1, party.partnersHolder.recyclerView.getAdapter().getItemCount());
        assertTrue(shows(root, "host"));
        party.partnersHolder.moreView.performClick();
        final PartnerSheetActivity partners = next(party, PartnerSheetActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return partners.getSheetFragment().getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(1, partners.getSheetFragment().getAdapter().getItemCount());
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

    /** The sheet of the drawer's party tabs at the given tab, once it shows n rows, laid out. */
    static RecyclerView tab(Activity tabs, int index, final int n) throws Exception {
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        final android.support.v4.app.Fragment sheet = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getView() != null && ((com.lorvara.spotter.controller.SheetFragment) sheet).getAdapter().getItemCount() == n;
            }
        });
        RecyclerView list = sheet.getView().findViewById(R.id.recyclerview);
        layout(list);
        return list;
    }

    @Test
    public void myPartiesTicketAndRate() throws Exception {
        signIn("host");
        PartyDetail picnic = create("Picnic");
        PartyDetail hike = create("Hike");
        join(picnic, "ann");
        join(hike, "ann");
        CheckinRequest in = new CheckinRequest(context);
        in.setCode(picnic.getCheckIn().getCheckinCode());
        send(147, in, true);
        PartyOrderRequest like = new PartyOrderRequest();
        like.setPartyId("" + hike.getId());
        like.setStatus(4);
        send(133, like, false);
        MainTabActivity main = startMain();
        main.findViewById(R.id.layout_party_attend).performClick();
        Activity tabs = next(main, com.lorvara.spotter.controller.WrapFragmentActvitity.class);
        RecyclerView list = tab(tabs, 1, 2);
        for (int i = 0; i < 2; i++) { // newest first: Hike, then Picnic
            PartyHolderOfUser_Partner row = (PartyHolderOfUser_Partner) list.getChildViewHolder(list.getChildAt(i));
            assertEquals(i == 0 ? "Hike" : "Picnic", row.titleText.getText().toString());
            row.ticketLayout.performClick();
            TicketDialog ticket = (TicketDialog) ShadowDialog.getLatestDialog();
            assertEquals(row.party.getTicketInfo().getCode(), ticket.codeText.getText().toString());
            assertEquals(i == 1, row.rateText.isEnabled()); // only who checked in rates
        }
        PartyHolderOfUser_Partner row = (PartyHolderOfUser_Partner) list.getChildViewHolder(list.getChildAt(1));
        row.rateText.performClick();
        PartyRateCommentDialog rate = (PartyRateCommentDialog) ShadowDialog.getLatestDialog();
        rate.submitView.performClick(); // no stars given
        toast("rate from 1 to 5");
        rate.ratingBar.setRating(4);
        rate.submitView.performClick();
        toast(main.getString(R.string.comment_success));
        assertEquals(main.getString(R.string.party_rated), row.rateText.getText().toString());
        assertEquals(1, tab(tabs, 2, 1).getChildCount()); // the favourite tab holds Hike alone
    }

    /** The invite dialog that the party's invite button opens, once it lists n friends, laid out. */
    static InviteRecommendDialog invite(PartyActivity party, final int n) throws Exception {
        party.attendHolder.inviteButton.performClick();
        final InviteRecommendDialog d = (InviteRecommendDialog) ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return d.adapter.getItemCount() == n;
            }
        });
        layout(d.recyclerView);
        return d;
    }

    static UserInPartyUserHolder friend(InviteRecommendDialog d, int i) {
        layout(d.recyclerView);
        return (UserInPartyUserHolder) d.recyclerView.getChildViewHolder(d.recyclerView.getChildAt(i));
    }

    @Test
    public void inviteFriendsThenPublicly() throws Exception {
        signIn("host");
        create("Picnic");
        String[] friends = {signIn("bob").getUserId(), signIn("cat").getUserId()};
        signIn("ann");
        for (String f : friends) {
            com.lorvara.spotter.datacenter.FriendSetRequest follow = new com.lorvara.spotter.datacenter.FriendSetRequest();
            follow.setFriendUrid(f);
            follow.setOperation(1);
            send(63, follow, false);
        }
        final PartyActivity party = open(startMain(), 0);
        final InviteRecommendDialog d = invite(party, 2);
        for (final int i : new int[] {0, 1}) {
            assertTrue(friend(d, i).inviteView.isEnabled());
            friend(d, i).inviteView.performClick();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !friend(d, i).inviteView.isEnabled();
                }
            });
        }
        InviteRecommendDialog again = invite(party, 2); // the server keeps both invitations
        assertFalse(friend(again, 0).inviteView.isEnabled() || friend(again, 1).inviteView.isEnabled());
        again.publicInviteView.performClick();
        InviteDialog pub = (InviteDialog) ShadowDialog.getLatestDialog();
        pub.declarationEdit.setText("Come!");
        pub.publishView.performClick();
        assertEquals("多写点才会吸引到对方噢(10个字符以上,400字以内)", ShadowToast.getTextOfLatestToast());
        pub.declarationEdit.setText("Come along to the picnic with me");
        pub.publishView.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return party.isFinishing(); // a published invitation closes the party screen
            }
        });
        assertTrue(party.isFinishing());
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
        signIn("bob"); // the comments that are there show as another user opens the party
        final PartyActivity seen = open(startMain(), 0);
        waitUntil(() -> seen.commentsHolder.getComment() != null && seen.commentsHolder.getComment().getComments().size() == 2);
        assertEquals(View.VISIBLE, seen.commentsHolder.itemView.getVisibility());
    }

    @Test
    public void sendLiveSubtitle() throws Exception {
        signIn("host");
        server.danmaku("" + create("Picnic").getId());
        signIn("ann");
        PartyActivity party = open(startMain(), 0);
        for (String text : new String[] {"", "Hello all", "On my way"}) {
            party.attendHolder.danmakuButton.performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.et_comment)).setText(text);
            popup.findViewById(R.id.iv_send).performClick();
            if (text.isEmpty()) continue; // nothing to send: the popup stays
            toast("发送成功");
            ShadowToast.reset();
            assertFalse(party.attendHolder.danmakuDialog.isShowing());
        }
        ViewPager pager = startMain().findViewById(R.id.viewpager); // the party's card shows the last subtitle
        pager.setCurrentItem(1);
        final android.support.v4.app.Fragment sheet = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        waitUntil(() -> {
            if (sheet.getView() == null) return false;
            layout(sheet.getView());
            return shows(sheet.getView(), "On my way");
        });
        assertTrue(shows(sheet.getView(), "On my way"));
    }

    @Test
    public void partyStoryAlbum() throws Exception {
        signIn("host");
        PartyDetail made = create("Picnic");
        signIn("ann");
        for (String title : new String[] {"Lake", "Tent", "Elsewhere"}) { // saved as the post editor saves them, the last outside the party
            com.lorvara.spotter.datacenter.PostDetail note = new com.lorvara.spotter.datacenter.PostDetail();
            com.lorvara.spotter.datacenter.ContentHeader header = new com.lorvara.spotter.datacenter.ContentHeader();
            header.setTitle(title);
            note.setHeader(header);
            note.setContents(new ArrayList<com.lorvara.spotter.datacenter.ContentItem>());
            com.lorvara.spotter.datacenter.SaveNoteRequest save = new com.lorvara.spotter.datacenter.SaveNoteRequest();
            save.setNote(note);
            if (!title.equals("Elsewhere")) save.setPartyId("" + made.getId());
            send(18, save, true);
        }
        com.lorvara.spotter.controller.PostJobsTest.MediaRows media = org.robolectric.Robolectric.setupContentProvider(com.lorvara.spotter.controller.PostJobsTest.MediaRows.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File f = new java.io.File(context.getExternalFilesDir(null), "IMG1.png"); // a photo of the camera, in the media store
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
        android.content.ContentValues v = new android.content.ContentValues();
        for (Object[] kv : new Object[][] {{"_id", 1}, {"title", "IMG1.png"}, {"mime_type", "image/png"}, {"latitude", 31.2}, {"longitude", 121.4},
                {"datetaken", 1L}, {"_data", f.getPath()}, {"_size", f.length()}, {"bucket_display_name", "Camera"}}) v.put((String) kv[0], "" + kv[1]);
        media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(31.2);
        here.setLongitude(121.4);
        com.lorvara.spotter.LocoLocation.getInstance(context).onLocationChanged(here); // the device's fix
        final PartyActivity party = open(startMain(), 0);
        party.cameraButton.performClick(); // the third story, posted from the party screen
        com.lorvara.spotter.controller.PosteditorActivity editor = next(party, com.lorvara.spotter.controller.PosteditorActivity.class);
        final android.widget.GridView grid = editor.findViewById(R.id.gv_photos_ar);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2); // the camera's cell, then the photo
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.xcbphoto).performClick();
        editor.findViewById(R.id.tv_right).performClick();
        com.lorvara.spotter.controller.PosteditorNextActivity story = next(editor, com.lorvara.spotter.controller.PosteditorNextActivity.class);
        ((EditText) story.findViewById(R.id.xettitle)).setText("Fire");
        story.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.lorvara.spotter.dialog.PostSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        shadowOf(editor).receiveResult(story.getIntent(), Activity.RESULT_OK, null); // the party screen reloads
        waitUntil(() -> party.stickMoreView.getVisibility() == View.VISIBLE);
        assertEquals(2, party.sticksLayout.getChildCount()); // two on the party screen, "more" for the rest
        party.stickMoreView.performClick();
        com.lorvara.spotter.controller.WrapFragmentActvitity wrap = next(party, com.lorvara.spotter.controller.WrapFragmentActvitity.class);
        final com.lorvara.spotter.controller.SheetFragment sheet = (com.lorvara.spotter.controller.SheetFragment) wrap.getSupportFragmentManager().findFragmentById(R.id.layout_contents);
        assertTrue(sheet instanceof PartyStickSheetFragment);
        waitUntil(() -> sheet.getLoader() != null && sheet.getAdapter().getItemCount() > 0);
        assertEquals(3, ((com.lorvara.spotter.datacenter.NoteList) sheet.getLoader()).getNoteItems().size()); // the party's three, in one row of tiles
    }

    @Test
    public void voteAfterCheckIn() throws Exception {
        signIn("host");
        PartyDetail made = create("Picnic");
        server.poll("" + made.getId(), "Colour", 2, "Red", "Blue", "Green");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.voteDetail("" + made.getId(), "Blue", png.toByteArray(), "rule:one vote a head", "prize:a kite");
        join(made, "ann");
        CheckinRequest in = new CheckinRequest(context);
        in.setCode(made.getCheckIn().getCheckinCode());
        assertFalse(((com.lorvara.callback.JsonModel) send(147, in, true)).hasError());
        MainTabActivity main = startMain();
        PartyActivity party = open(main, 0);
        party.voteHolder.goButton.performClick();
        final VoteSheetActivity votes = next(party, VoteSheetActivity.class);
        waitUntil(() -> votes.getSheetFragment().getAdapter().getItemCount() >= 3);
        RecyclerView list = votes.getSheetFragment().getView().findViewById(R.id.recyclerview);
        layout(list);
        assertEquals("2", votes.numText.getText().toString());
        Thread.sleep(500); // the list ignores a tap within 500 ms of the last one (the party card's)
        list.getChildAt(0).findViewById(R.id.tv_votenum).performClick();
        waitUntil(() -> "1".equals(votes.numText.getText().toString()));
        layout(list);
        assertEquals("1 / 投票", ((TextView) list.getChildAt(0).findViewById(R.id.tv_votenum)).getText().toString()); // its row redrawn
        list.getChildAt(1).performClick(); // Blue has a detail: its screen
        final VoteDetailActivity d = next(votes, VoteDetailActivity.class);
        waitUntil(() -> d.vote != null);
        assertTrue(shows(d.itemsLayout, "a kite"));
        assertEquals(1, ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("1 0 2", d.remainNumView.getText() + " " + d.voteNumView.getText() + " " + d.rankView.getText());
        d.voteButton.performClick();
        waitUntil(() -> "0".equals(d.remainNumView.getText().toString()));
        assertEquals("1 1 已投票 false", d.voteNumView.getText() + " " + d.rankView.getText() + " " + d.voteButton.getText() + " " + d.voteButton.isEnabled()); // none left: no more taps
        d.finish();
        waitUntil(() -> "0".equals(votes.numText.getText().toString()));
        layout(list);
        Thread.sleep(500);
        list.getChildAt(2).findViewById(R.id.tv_votenum).performClick(); // no votes left: nothing is sent
        toast("你的剩余投票数已不足");
    }

    /** The host's parties Picnic and Hike; ann's main screen. */
    private MainTabActivity picnicAndHikeSeenByAnn() throws Exception {
        signIn("host");
        create("Picnic");
        create("Hike");
        signIn("ann");
        return startMain();
    }

    @Test
    public void scheduleStopOpensMap() throws Exception {
        MainTabActivity main = picnicAndHikeSeenByAnn();
        for (int i : new int[] {0, 1}) {
            PartyActivity party = open(main, i);
            ((ViewGroup) party.schedulesLayout.getChildAt(0).findViewById(R.id.tiledview)).getChildAt(0).performClick(); // the stop's place
            com.lorvara.spotter.controller.MapActivity map = next(party, com.lorvara.spotter.controller.MapActivity.class);
            assertEquals(i == 0 ? "Park Hike" : "Park Picnic", ((com.lorvara.spotter.datacenter.SpotLocation2) map.getIntent().getParcelableExtra("spot")).getLandmark());
            map.findViewById(R.id.iv_nav).performClick();
            assertEquals("geo:31.2,121.4", shadowOf(map).getNextStartedActivity().getDataString());
        }
    }

    /** The party's share sheet from its "more" button, once the share view has saved the poster. */
    static com.lorvara.spotter.share.SpotterShareDialog shareSheet(final PartyActivity party) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // built 100 ms after the party binds
                return party.shareView != null;
            }
        });
        party.moreButton.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the poster is saved 400 ms on
                return ShadowDialog.getLatestDialog() instanceof com.lorvara.spotter.share.SpotterShareDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (com.lorvara.spotter.share.SpotterShareDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveAsPicture() throws Exception {
        MainTabActivity main = picnicAndHikeSeenByAnn();
        for (int i : new int[] {0, 1}) {
            PartyActivity party = open(main, i);
            ShadowToast.reset();
            shareSheet(party).findOption(R.string.party_as_pic2).performClick();
            waitUntil(() -> ("" + ShadowToast.getTextOfLatestToast()).startsWith("已保存至"));
            String path = ShadowToast.getTextOfLatestToast().substring(4);
            assertTrue(path.endsWith(("party_" + party.party.getId()).hashCode() + ".jpg"));
            android.graphics.Bitmap poster = android.graphics.BitmapFactory.decodeFile(path); // the whole scrolled screen
            assertEquals(party.scrollView.getChildAt(0).getHeight(), poster.getHeight());
        }
    }

    @Test
    public void reportParty() throws Exception {
        signIn("host");
        create("Picnic");
        signIn("ann");
        PartyActivity party = open(startMain(), 0);
        for (int reason : new int[] {-1, 2, 3}) { // none picked, then Fraud, then a second report
            ShadowToast.reset();
            shareSheet(party).findOption(R.string.complain).performClick();
            android.app.AlertDialog dlg = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.ListView reasons = dlg.findViewById(R.id.xlists);
            if (reason >= 0) reasons.performItemClick(null, reason, reason);
            dlg.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            if (reason < 0) assertEquals(null, ShadowToast.getTextOfLatestToast()); // nothing sent
            else toast(party.getString(reason == 2 ? R.string.str_optsuccess : R.string.str_opterror)); // the server keeps one report a user
        }
    }

    @Test
    public void claimCouponsThenShowThem() throws Exception {
        signIn("host");
        PartyDetail picnic = create("Picnic"), hike = create("Hike");
        server.coupon("" + picnic.getId(), "Picnic deal", "Show at the gate", "1:10% off", "3:30% off");
        server.coupon("" + hike.getId(), "Hike deal", "Show at the shop", "1:Free tea");
        join(picnic, "ann");
        join(hike, "ann");
        MainTabActivity main = startMain();
        for (int i : new int[] {1, 0}) { // Picnic, then Hike
            final CouponRuleHolder rule = open(main, i).couponRuleHolder;
            assertEquals(i == 1 ? "Picnic deal" : "Hike deal", rule.tipView.getText().toString());
            for (int tap = 0; tap < 2; tap++) { // a second claim is refused: the holder stays as it is
                rule.actionView.performClick();
                waitUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return "Claimed".equals(rule.actionView.getText().toString());
                    }
                });
                assertEquals("Claimed", rule.actionView.getText().toString());
            }
        }
        main.findViewById(R.id.layout_coupon).performClick();
        com.lorvara.spotter.controller.WrapFragmentActvitity wrap = next(main, com.lorvara.spotter.controller.WrapFragmentActvitity.class);
        final com.lorvara.spotter.controller.SheetFragment sheet = (com.lorvara.spotter.controller.SheetFragment) wrap.getSupportFragmentManager().findFragmentById(R.id.layout_contents);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getAdapter() != null && sheet.getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView list = sheet.getView().findViewById(R.id.recyclerview);
        layout(list);
        for (int i = 0; i < 2; i++) { // newest first: Hike's, then Picnic's
            CouponItemViewHolder row = (CouponItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            assertEquals(i == 0 ? "Free tea" : "10% off", row.descriptionText.getText().toString());
            row.itemView.performClick();
            CouponDialog d = (CouponDialog) ShadowDialog.getLatestDialog();
            assertEquals(row.coupon.getCode(), d.codeText.getText().toString());
            assertEquals(i == 0 ? "Valid at Hike" : "Valid at Picnic", d.expText.getText().toString());
        }
    }

    /** The text of the QR code in the image, read back with zxing. */
    static String qr(android.graphics.Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the posters are drawn
    public void shareAsPosterAndQrPoster() throws Exception {
        signIn("host");
        PartyDetail picnic = create("Picnic"), hike = create("Hike");
        signIn("ann");
        MainTabActivity main = startMain();
        PartyActivity party = open(main, 1);
        shareSheet(party).findViewById(R.id.itv_mm).performClick(); // no WeChat: nothing shared
        assertEquals("需要先安装微信客户端", ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo(); // WeChat installed, as ShareJobsTest has it
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new android.os.Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(context.getPackageManager()).installPackage(wx);
        java.lang.reflect.Field f = com.lorvara.spotter.wxapi.WXApiManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        for (PartyDetail p : new PartyDetail[] {picnic, hike}) {
            if (p == hike) party = open(main, 0);
            String url = base + "/share?pid=" + p.getId();
            shareSheet(party).findViewById(R.id.itv_mm).performClick(); // the party's poster, its link in a QR code, to WeChat
            com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
            req.fromBundle(shadowOf(party.getApplication()).getNextStartedActivity().getExtras());
            byte[] img = ((com.tencent.mm.opensdk.modelmsg.WXImageObject) req.message.mediaObject).imageData;
            assertEquals(url, qr(android.graphics.BitmapFactory.decodeByteArray(img, 0, img.length)));
            shareSheet(party).findOption(R.string.party_qrcode_share).performClick(); // the QR poster
            final PartyQREncodeActivity poster = next(party, PartyQREncodeActivity.class);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // drawn 300 ms on, saved a second later
                    return com.lorvara.util.FileUtils.fileLength(poster.posterHolder.getImagePath()) > 100;
                }
            });
            assertEquals(url, qr(android.graphics.BitmapFactory.decodeFile(poster.posterHolder.getImagePath())));
        }
    }
}
