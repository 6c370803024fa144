package com.lorvara.spotter.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.controller.FriendListActivity;
import com.lorvara.spotter.controller.GroupAddActivity;
import com.lorvara.spotter.controller.GroupListActivity;
import com.lorvara.spotter.controller.HelpCenterActivity;
import com.lorvara.spotter.controller.StartupActivity;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.SearchUserActivity;
import com.lorvara.spotter.controller.ShakeToSearchActivity;
import com.lorvara.spotter.controller.TraceActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.controller.UserRelationActivity;
import com.lorvara.spotter.controller.WrapFragmentActvitity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Group D: profiles, follows, search, chat, message centre, block and report, groups, help, push. */
public class SocialJobsTest extends ServerTestBase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is the given one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static void dump(View v, String in) {
        System.out.println("DBG " + in + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof android.widget.AdapterView ? " n=" + ((android.widget.AdapterView<?>) v).getCount() : "") + (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? " n=" + ((RecyclerView) v).getAdapter().getItemCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), in + " ");
    }

    /** Waits until the activity shows the text; returns its view. */
    static View shown(final Activity a, final String text) throws Exception {
        final View[] v = new View[1];
        waitUntil(() -> {
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (v[0] = withText(root, text)) != null;
        });
        if (v[0] == null) dump(a.getWindow().getDecorView(), "");
        assertTrue("shows " + text, v[0] != null);
        return v[0];
    }

    /** Lays the screen out and clicks the text, or the nearest view around it that takes clicks. */
    static void click(Activity a, String text) throws Exception {
        View v = shown(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** A second account that sends the first a chat message through the app's own request. */
    protected void message(String to, String text) throws Exception {
        com.lorvara.spotter.datacenter.SaveMessageRequest save = new com.lorvara.spotter.datacenter.SaveMessageRequest();
        save.setReceiverUrid(to);
        save.setContent(text);
        send(94, save, true);
    }

    protected WrapFragmentActvitity messageCentre(MainTabActivity main) throws Exception {
        main.findViewById(R.id.iv_message).performClick();
        return next(main, WrapFragmentActvitity.class);
    }

    @Test
    public void searchUserFollowAndOpenProfile() throws Exception {
        String cat = signIn("cat").getUrid();
        signIn("bob");
        follow(cat);
        signIn("ann");
        MainTabActivity main = startMain();
        WrapFragmentActvitity friends = friendsList(main);
        click(friends, friends.getString(R.string.addfriend));
        SearchUserActivity search = next(friends, SearchUserActivity.class);
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.str_inputname), ShadowToast.getTextOfLatestToast());
        TextView keyword = search.findViewById(R.id.input_keyword);
        keyword.setText("ca");
        search.findViewById(R.id.btn_search).performClick();
        shown(search, "cat(ID:cat)");
        keyword.setText("bo");
        search.findViewById(R.id.btn_search).performClick();
        View row = (View) shown(search, "bob(ID:bob)").getParent();
        while (row.findViewById(R.id.xbtnadd) == null) row = (View) row.getParent();
        row.findViewById(R.id.xbtnadd).performClick();
        waitUntil(() -> search.getString(R.string.str_addfriendok).equals(ShadowToast.getTextOfLatestToast()));
        click(search, "bob(ID:bob)");
        UserCenterActivity profile = next(search, UserCenterActivity.class);
        shown(profile, profile.getString(R.string.fans));
        assertTrue(withText(profile.findViewById(R.id.item_4), "1") != null);
        click(profile, profile.getString(R.string.follows));
        shown(profile, "cat");
        click(profile, profile.getString(R.string.fans));
        shown(profile, "ann");
    }

    @Test
    public void followsAndFansTabsThenUnfollow() throws Exception {
        String ann = signIn("ann").getUrid(), bob = signIn("bob").getUrid(), cat = signIn("cat").getUrid();
        signIn("dan");
        follow(ann);
        signIn("ann");
        follow(bob, cat);
        android.hardware.SensorManager sm = accelerometer();
        MainTabActivity main = startMain();
        WrapFragmentActvitity friends = friendsList(main);
        shown(friends, "bob");
        shown(friends, "cat");
        click(friends, friends.getString(R.string.addfriend));
        SearchUserActivity search = next(friends, SearchUserActivity.class);
        ((TextView) search.findViewById(R.id.input_keyword)).setText("bo");
        search.findViewById(R.id.btn_search).performClick();
        View row = (View) shown(search, "bob(ID:bob)").getParent();
        while (row.findViewById(R.id.xbtnadd) == null) row = (View) row.getParent();
        TextView unfollow = row.findViewById(R.id.xbtnadd);
        assertEquals(search.getString(R.string.str_followed), unfollow.getText().toString());
        unfollow.performClick();
        waitUntil(() -> search.getString(R.string.str_follow).equals(unfollow.getText().toString()));
        assertEquals(search.getString(R.string.str_follow), unfollow.getText().toString());
        search.finish();
        waitUntil(() -> shown(friends, "cat") != null && withText(friends.getWindow().getDecorView(), "bob") == null);
        assertTrue(withText(friends.getWindow().getDecorView(), "bob") == null);
        click(friends, friends.getString(R.string.fans) + "(1)");
        shown(friends, "dan");
    }

    /** The drawer's friends list. */
    private WrapFragmentActvitity friendsList(MainTabActivity main) throws Exception {
        main.findViewById(R.id.layout_friend).performClick();
        return next(main, WrapFragmentActvitity.class);
    }

    /** The device's accelerometer, which the shake screens listen to. */
    private android.hardware.SensorManager accelerometer() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        return sm;
    }

    private MainTabActivity main;
    private WrapFragmentActvitity centre;
    private String ann;

    /** bob writes to ann; ann opens his chat from her message centre (the app's start, then the centre's row). */
    private ChatActivity chatFromBob() throws Exception {
        ann = signIn("ann").getUrid();
        signIn("bob");
        message(ann, "hello ann");
        signIn("ann");
        centre = messageCentre(main = startMain());
        click(centre, "bob");
        ChatActivity chat = next(centre, ChatActivity.class);
        shown(chat, "hello ann");
        return chat;
    }

    @Test
    public void chatFromMessageCentreThenBlock() throws Exception {
        ChatActivity chat = chatFromBob();
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals(chat.getString(R.string.saveerr2), ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.edittext)).setText("hi bob");
        chat.findViewById(R.id.iv_send).performClick();
        Thread.sleep(1000);
        shown(chat, "hi bob");
        chat.findViewById(R.id.iv_more).performClick();
        UserRelationActivity relation = next(chat, UserRelationActivity.class);
        relation.findViewById(R.id.switch1).performClick();
        waitUntil(() -> relation.getString(R.string.str_optsuccess).equals(ShadowToast.getTextOfLatestToast()));
        signIn("bob");
        com.lorvara.spotter.datacenter.SaveMessageRequest save = new com.lorvara.spotter.datacenter.SaveMessageRequest();
        save.setReceiverUrid(ann);
        save.setContent("still there?");
        Object reply = send(94, save, true);
        assertTrue(((com.lorvara.callback.JsonModel) reply).hasError());
    }

    @Test
    public void lettersReadInTheChatClearTheBadge() throws Exception {
        ann = signIn("ann").getUrid();
        signIn("bob");
        message(ann, "hello ann");
        message(ann, "lunch today?");
        signIn("ann");
        centre = messageCentre(main = startMain());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new).getVisibility());
        click(centre, "bob");
        ChatActivity chat = next(centre, ChatActivity.class);
        shown(chat, "hello ann");
        shown(chat, "lunch today?");
        chat.finish();
        final MainTabActivity again = startMain(); // the badge as the app's next start finds it
        waitUntil(() -> again.findViewById(R.id.tv_new).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.tv_new).getVisibility());
    }

    @Test
    public void reportAUserWithAReason() throws Exception {
        ChatActivity chat = chatFromBob();
        chat.findViewById(R.id.iv_more).performClick();
        UserRelationActivity relation = next(chat, UserRelationActivity.class);
        for (int reason : new int[] {-1, 1, 2}) {
            click(relation, relation.getString(R.string.complain));
            android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView reasons = ask.findViewById(R.id.xlists);
            if (reason >= 0) reasons.performItemClick(null, reason, reason);
            ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (reason < 0) assertEquals(null, ShadowToast.getTextOfLatestToast()); // no reason: nothing is sent
            else waitUntil(() -> relation.getString(R.string.str_optsuccess).equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        relation.finish();
        chat.finish();
        centre = messageCentre(main);
        shown(centre, "report received: bob, Fake profile");
    }

    @Test
    public void emojisSentInChatShowToTheOtherSide() throws Exception {
        ChatActivity chat = chatFromBob();
        for (int e : new int[] {1, 4}) {
            chat.findViewById(R.id.iv_emoji).performClick();
            android.widget.GridView grid = shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
            grid.getAdapter().getView(e, null, grid).findViewById(R.id.imageview).performClick();
            Thread.sleep(500);
            idle();
        }
        signIn("bob");
        centre = messageCentre(startMain());
        click(centre, "ann");
        chat = next(centre, ChatActivity.class);
        shown(chat, "hello ann");
        assertEquals("[{\"name\":\"e02\"}, {\"name\":\"e05\"}]", shownMessages(chat, 17).toString());
    }

    /** The types of the chat messages that the chat shows, top to bottom. */
    static String types(ChatActivity chat) {
        com.lorvara.callback.ItemAdapter a = (com.lorvara.callback.ItemAdapter) ((RecyclerView) chat.findViewById(R.id.recyclerview)).getAdapter();
        java.util.List<Integer> got = new java.util.ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) if (a.getItem(i) instanceof com.lorvara.spotter.datacenter.ChatMessage) got.add(((com.lorvara.spotter.datacenter.ChatMessage) a.getItem(i)).getType());
        return got.toString();
    }

    /** The chat messages of the given type that the chat shows, by their content. */
    static java.util.List<String> shownMessages(ChatActivity chat, int type) {
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        java.util.List<String> got = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object m = ((com.lorvara.callback.ItemAdapter) list.getAdapter()).getItem(i);
            if (m instanceof com.lorvara.spotter.datacenter.ChatMessage && ((com.lorvara.spotter.datacenter.ChatMessage) m).getType() == type) got.add(((com.lorvara.spotter.datacenter.ChatMessage) m).getContentText());
        }
        return got;
    }

    @Test
    public void photosSentInChatAreUploadedFirst() throws Exception {
        com.lorvara.spotter.controller.PostJobsTest device = com.lorvara.spotter.controller.PostJobsTest.camera(context); // its camera photos, in the media store
        device.takePhoto(1, 31.2, 121.5);
        device.takePhoto(2, 31.2, 121.5);
        ChatActivity chat = chatFromBob();
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.CAMERA);
        for (boolean send : new boolean[] {false, true}) { // backed out of the picker first: nothing is sent
            chat.findViewById(R.id.iv_plus).performClick();
            final com.lorvara.spotter.controller.PhotoSelectorActivity picker = next(chat, com.lorvara.spotter.controller.PhotoSelectorActivity.class);
            final android.widget.GridView grid = picker.findViewById(R.id.gv_photos_ar);
            waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3); // the camera's cell, then the photos
            if (send) {
                for (int i = 1; i <= 2; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.xcbphoto).performClick();
                ((View) org.robolectric.util.ReflectionHelpers.getField(picker, "rightView")).performClick();
            } else picker.onBackPressed();
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        ChatActivity sent = chat;
        waitUntil(() -> { Thread.sleep(200); return shownMessages(sent, 16).size() == 2 && !shownMessages(sent, 16).toString().contains("cache"); });
        signIn("bob");
        centre = messageCentre(startMain());
        click(centre, "ann");
        chat = next(centre, ChatActivity.class);
        shown(chat, "hello ann");
        assertEquals(shownMessages(sent, 16), shownMessages(chat, 16)); // the uploaded files' addresses, 2 of them
        assertTrue(shownMessages(chat, 16).get(1).contains("file\\/get?fid="));
    }

    /** What the push service would hand the app's receiver. */
    void push(java.io.Serializable message) {
        context.sendBroadcast(new android.content.Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("key_message", message));
        idle();
    }

    @Test
    public void pushOpensTheChatItNames() throws Exception {
        String bob = signIn("bob").getUrid();
        String ann = signIn("ann").getUrid();
        com.xiaomi.mipush.sdk.MiPushCommandMessage registered = new com.xiaomi.mipush.sdk.MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(java.util.Arrays.asList("tok1"));
        push(registered);
        assertEquals("tok1", com.lorvara.spotter.datacenter.AppPreferences.getPushToken(context));
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        com.xiaomi.mipush.sdk.MiPushMessage m = new com.xiaomi.mipush.sdk.MiPushMessage();
        m.setContent("{\"type\":11,\"toURID\":" + bob + ",\"title\":\"hi\",\"user\":{\"urid\":\"" + bob + "\",\"nickname\":\"bob\"}}");
        push(m); // for another account: dropped
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        m.setContent(m.getContent().replace("\"toURID\":" + bob, "\"toURID\":" + ann));
        push(m);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("bob"));
        android.content.Intent open = shadowOf(n.contentIntent).getSavedIntent();
        StartupActivity startup = org.robolectric.Robolectric.buildActivity(StartupActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        MainTabActivity main = next(startup, MainTabActivity.class);
        ChatActivity chat = next(main, ChatActivity.class);
        shown(chat, "bob");
    }

    @Test
    public void helpCentreFeedbackBecomesAQuestion() throws Exception {
        signIn("ann");
        MainTabActivity main = startMain();
        WrapFragmentActvitity centre = messageCentre(main);
        click(centre, centre.getString(R.string.menu_help));
        HelpCenterActivity help = next(centre, HelpCenterActivity.class);
        click(help, help.getString(R.string.feedback));
        ChatActivity chat = next(help, ChatActivity.class);
        ((TextView) chat.findViewById(R.id.edittext)).setText("How do I find friends?");
        chat.findViewById(R.id.iv_send).performClick();
        Thread.sleep(1000);
        shown(chat, "How do I find friends?");
        HelpCenterActivity again = org.robolectric.Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        shown(again, "How do I find friends?");
    }

    /** ann follows the named accounts through the app's own request; the friend table syncs as the app syncs it. */
    protected void follow(String... urids) throws Exception {
        for (String u : urids) {
            com.lorvara.spotter.datacenter.FriendSetRequest f = new com.lorvara.spotter.datacenter.FriendSetRequest();
            f.setFriendUrid(u);
            f.setOperation(1);
            send(63, f, false);
        }
        com.lorvara.spotter.DataSync.fetchSupplementalData((com.lorvara.spotter.LocoApplication) context, null);
        waitUntil(() -> com.lorvara.spotter.datacenter.AppPreferences.isFriendsSynced(context));
    }

    @Test
    public void groupOfTwoFriendsFromTheContacts() throws Exception {
        String bob = signIn("bob").getUrid(), cat = signIn("cat").getUrid();
        signIn("dan");
        signIn("ann");
        follow(bob, cat);
        android.hardware.SensorManager sm = accelerometer();
        MainTabActivity main = startMain();
        WrapFragmentActvitity centre = messageCentre(main);
        click(centre, centre.getString(R.string.contacts));
        FriendListActivity contacts = next(centre, FriendListActivity.class);
        shown(contacts, "cat(ID:cat)");
        click(contacts, contacts.getString(R.string.title_group));
        GroupListActivity groups = next(contacts, GroupListActivity.class);
        groups.findViewById(R.id.iv_create).performClick();
        GroupAddActivity add = next(groups, GroupAddActivity.class);
        for (String name : new String[] {"bob(ID:bob)", "cat(ID:cat)"}) {
            View row = (View) shown(add, name).getParent();
            row.findViewById(R.id.checkbox).performClick();
        }
        add.findViewById(R.id.tv_right).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!add.isFinishing());
        ask.show();
        ((TextView) shadowOf(ask).getView()).setText("Book club");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(add::isFinishing);
        shadowOf(groups).receiveResult(new android.content.Intent(groups, GroupAddActivity.class), android.app.Activity.RESULT_OK, null);
        shown(groups, "Book club");
        shown(groups, "bob, cat");
    }

    com.lorvara.spotter.controller.PostJobsTest.MediaRows media;

    /** The phone's geotagged photos (lat, lng pairs in the media store), which the app's start writes into its footprints; then uploaded as the radar screen uploads them. */
    void photos(final double... latLng) throws Exception {
        if (media == null) media = org.robolectric.Robolectric.setupContentProvider(com.lorvara.spotter.controller.PostJobsTest.MediaRows.class, "media");
        media.rows.clear();
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE); // the user let the app read them
        for (int i = 0; i < latLng.length; i += 2) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("latitude", latLng[i]);
            v.put("longitude", latLng[i + 1]);
            media.rows.add(v);
        }
        startMain();
        final android.database.sqlite.SQLiteDatabase db = ((com.lorvara.spotter.LocoApplication) context).getDatabase();
        waitUntil(() -> { // the start's background work has written these photos' places
            String got = com.lorvara.spotter.datacenter.dao.PhotoTraceDao.getGeohashesFrom(db, 7);
            for (int i = 0; i < latLng.length; i += 2) if (!got.contains(com.lorvara.util.GeoHash.encode(latLng[i], latLng[i + 1]).substring(0, 7))) return false;
            return android.database.DatabaseUtils.queryNumEntries(db, "loco_PhotoTrace") == latLng.length / 2;
        });
        com.lorvara.spotter.datacenter.RecommendRequest upload = new com.lorvara.spotter.datacenter.RecommendRequest((com.lorvara.spotter.LocoApplication) context);
        upload.setAction(1);
        send(62, upload, true);
    }

    @Test
    public void nearbyPeopleByTheFootprintsTheyShare() throws Exception {
        signIn("bob");
        photos(39.9243, 116.3892, 39.9243, 116.4331); // wx4g0, wx4g1
        signIn("cat");
        photos(39.9243, 116.4331, 22.522, 114.0601); // wx4g1, ws105
        signIn("dan");
        photos(57.6343, 10.3931); // u4pru
        MainTabActivity main = startMain();
        WrapFragmentActvitity centre = messageCentre(main);
        click(centre, centre.getString(R.string.shake));
        final ShakeToSearchActivity alone = next(centre, ShakeToSearchActivity.class);
        waitUntil(() -> { // its searches run out with no one found
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            return alone.getString(R.string.shake_nodata_tip).equals(ShadowToast.getTextOfLatestToast());
        });
        alone.finish();
        signIn("ann");
        photos(39.9243, 116.3892, 39.9243, 116.4331);
        main = startMain();
        centre = messageCentre(main);
        click(centre, centre.getString(R.string.shake));
        ShakeToSearchActivity radar = next(centre, ShakeToSearchActivity.class);
        shown(radar, radar.getString(R.string.str_commons, "1"));
        View bob = (View) shown(radar, radar.getString(R.string.str_commons, "2")).getParent();
        android.widget.ExpandableListView list = radar.findViewById(R.id.listview);
        assertTrue(withText(bob, "bob") != null);
        list.performItemClick(bob, list.getPositionForView(bob), 0);
        TraceActivity trace = next(radar, TraceActivity.class);
        shown(trace, "wx4g1");
        shown(trace, "bob"); // whose footprints they are
    }

    /** The phone's address book: rows of display name, number, contact id. */
    public static class Contacts extends android.content.ContentProvider {
        static final android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"display_name", "data1", "contact_id"});

        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(rows.getColumnNames());
            for (rows.moveToPosition(-1); rows.moveToNext(); ) c.addRow(new Object[] {rows.getString(0), rows.getString(1), rows.getString(2)});
            return c;
        }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** An account opened as the app's SMS register opens one: the phone is its name. */
    void phoneAccount(String phone) throws Exception {
        com.lorvara.spotter.datacenter.SendMsgRequest sms = new com.lorvara.spotter.datacenter.SendMsgRequest();
        sms.setPhone(phone);
        sms.setType("register");
        com.lorvara.spotter.datacenter.SmsIdResult id = (com.lorvara.spotter.datacenter.SmsIdResult) send(48, sms, false);
        com.lorvara.spotter.datacenter.RegisterRequest r = new com.lorvara.spotter.datacenter.RegisterRequest();
        r.setUsername(phone);
        r.setPassword("x");
        r.setCode(server.smsCode(phone));
        r.setSmsId(id.getSmsId());
        send(45, r, false);
    }

    @Test
    public void friendsFoundByThePhoneContacts() throws Exception {
        phoneAccount("13800000011");
        phoneAccount("13800000012");
        signIn("ann");
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainTabActivity main = startMain();
        WrapFragmentActvitity friends = friendsList(main);
        click(friends, friends.getString(R.string.addfriend));
        SearchUserActivity search = next(friends, SearchUserActivity.class);
        search.findViewById(R.id.layout_tip).performClick();
        assertEquals(search.getString(R.string.permission_contacts_deny), ShadowToast.getTextOfLatestToast());
        Contacts.rows.addRow(new Object[] {"Bobby", "138 0000 0011", "1"});
        Contacts.rows.addRow(new Object[] {"Cathy", "138-0000-0012", "2"});
        Contacts.rows.addRow(new Object[] {"Zed", "13999999999", "3"});
        search.findViewById(R.id.layout_tip).performClick();
        shown(search, search.getString(R.string.fromcontacts, "Bobby"));
        shown(search, search.getString(R.string.fromcontacts, "Cathy"));
    }

    /** A post saved through the app's own request, as the post editor saves it; returns its id. */
    String post(String title) throws Exception {
        com.lorvara.spotter.datacenter.PostDetail note = new com.lorvara.spotter.datacenter.PostDetail();
        note.parseJson(new org.json.JSONObject().put("header", new org.json.JSONObject().put("title", title).put("landmark", title).put("lat", 39.9).put("lng", 116.4)));
        com.lorvara.spotter.datacenter.SaveNoteRequest save = new com.lorvara.spotter.datacenter.SaveNoteRequest();
        save.setNote(note);
        return "" + ((com.lorvara.spotter.datacenter.ShareResponse) send(18, save, true)).getShareTypeId();
    }

    /** A comment on the post, as StickDetailActivity sends it. */
    void comment(String stid, String author, String text) throws Exception {
        com.lorvara.spotter.datacenter.SaveCommentRequest c = new com.lorvara.spotter.datacenter.SaveCommentRequest();
        c.setTargetId(stid);
        c.setAurOrHostId(author);
        c.setContent(text);
        send(22, c, true);
    }

    @Test
    public void noticesOfCommentsAndSharedPlaces() throws Exception {
        String ann = signIn("ann").getUrid(), walk = post("Walk"), lake = post("Lake");
        signIn("bob");
        comment(walk, ann, "nice walk");
        com.lorvara.spotter.datacenter.AddressBookShareRequest share = new com.lorvara.spotter.datacenter.AddressBookShareRequest();
        share.setLocation(new com.lorvara.spotter.datacenter.SpotLocation2(39.9, 116.4, "Park"));
        share.setToUrids(ann);
        send(29, share, true);
        signIn("cat");
        comment(lake, ann, "cold lake");
        signIn("ann");
        WrapFragmentActvitity centre = messageCentre(startMain());
        click(centre, "cold lake");
        com.lorvara.spotter.controller.MessageActivity notes = next(centre, com.lorvara.spotter.controller.MessageActivity.class);
        shown(notes, notes.getString(R.string.notify_comment, "bob"));
        View row = shown(notes, notes.getString(R.string.notify_comment, "cat"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.tv_op1).performClick();
        waitUntil(() -> ((RecyclerView) notes.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        assertTrue(withText((View) shown(notes, notes.getString(R.string.notify_comment, "bob")).getParent().getParent(), notes.getString(R.string.notify_comment, "cat")) == null);
        click(centre, "Park");
        com.lorvara.spotter.controller.MessageActivity spots = next(centre, com.lorvara.spotter.controller.MessageActivity.class);
        shown(spots, "Park");
    }

    @Test
    public void footprintsOfWhomIFollow() throws Exception {
        String bob = signIn("bob").getUrid();
        post("Lake");
        String cat = signIn("cat").getUrid();
        post("Hill");
        signIn("dan");
        post("Moor");
        signIn("ann");
        follow(bob, cat);
        WrapFragmentActvitity centre = messageCentre(startMain());
        click(centre, centre.getString(R.string.friendstrace));
        com.lorvara.spotter.controller.TraceAllActivity all = next(centre, com.lorvara.spotter.controller.TraceAllActivity.class);
        shown(all, all.getString(R.string.fa_map_marker) + " Lake");
        shown(all, all.getString(R.string.fa_map_marker) + " Hill");
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.rc_tracelist)).getAdapter().getItemCount());
    }

    /** The trace tab of a friend's profile, reached from the friends list. */
    com.lorvara.spotter.controller.TraceFragment trace(WrapFragmentActvitity friends, String name) throws Exception {
        click(friends, name);
        UserCenterActivity profile = next(friends, UserCenterActivity.class);
        click(profile, profile.getString(R.string.trace));
        return (com.lorvara.spotter.controller.TraceFragment) profile.getSupportFragmentManager().findFragmentByTag(UserCenterActivity.traceFragmentTag);
    }

    @Test
    public void friendsFootprintsAndAHiddenTraceThatAShakeUnlocks() throws Exception {
        String bob = signIn("bob").getUrid();
        post("Lake");
        post("Hill");
        String cat = signIn("cat").getUrid();
        post("Moor");
        com.lorvara.spotter.datacenter.SettingRequest hide = new com.lorvara.spotter.datacenter.SettingRequest();
        hide.setTraceHidden(true);
        send(70, hide, false);
        signIn("ann");
        follow(bob, cat);
        android.hardware.SensorManager sm = accelerometer();
        MainTabActivity main = startMain();
        WrapFragmentActvitity friends = friendsList(main);
        com.lorvara.spotter.controller.TraceFragment t = trace(friends, "bob");
        RecyclerView rows = t.getView().findViewById(R.id.recyclerview);
        waitUntil(() -> rows.getAdapter().getItemCount() == 3); // a blank head, then Hill and Lake
        assertEquals(3, rows.getAdapter().getItemCount());
        java.lang.reflect.Field spots = t.getClass().getDeclaredField("spots"); // the globe's pins, from /user/info
        spots.setAccessible(true);
        waitUntil(() -> spots.get(t) != null);
        assertEquals(2, ((java.util.List<?>) spots.get(t)).size());
        t.getActivity().finish();
        com.lorvara.spotter.controller.TraceFragment hidden = trace(friends, "cat");
        View lock = hidden.getView().findViewById(R.id.layout_lock);
        waitUntil(() -> lock.getVisibility() == View.VISIBLE);
        RecyclerView locked = hidden.getView().findViewById(R.id.recyclerview);
        assertEquals(0, locked.getAdapter().getItemCount());
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder( // a shake: 30 m/s² beyond gravity
                sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), new float[] {30f, 0f, 9.8f}).build());
        idle();
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(2, locked.getAdapter().getItemCount());
    }

    @Test
    public void profilePostsTabListsThePostsOrTheEmptyHint() throws Exception {
        String bob = signIn("bob").getUrid();
        post("Lake");
        post("Hill");
        post("Bay");
        String cat = signIn("cat").getUrid();
        signIn("ann");
        follow(bob, cat);
        main = startMain();
        WrapFragmentActvitity friends = friendsList(main);
        for (String name : new String[] {"bob", "cat"}) {
            click(friends, name);
            UserCenterActivity profile = next(friends, UserCenterActivity.class);
            click(profile, profile.getString(R.string.posts));
            com.lorvara.spotter.controller.UserPostFragment f = (com.lorvara.spotter.controller.UserPostFragment) profile.getSupportFragmentManager().findFragmentByTag(UserCenterActivity.userPostFragmentTag);
            waitUntil(() -> f.getLoader() != null);
            idle();
            String got = ""; // the posts in the tab's tiles, by their places
            for (int i = 0; i < f.getAdapter().getItemCount(); i++)
                for (Object o : (java.util.List<?>) ((com.lorvara.callback.LayoutItem) f.getAdapter().getItem(i)).getContent()) got += ((com.lorvara.spotter.datacenter.SpotDetail) o).getStLandmark() + " ";
            assertEquals(name.equals("bob") ? "Bay Hill Lake " : "", got);
            assertEquals(name.equals("bob") ? View.GONE : View.VISIBLE, f.getView().findViewById(R.id.layout_empty).getVisibility());
            profile.finish();
        }
    }

    @Test
    public void partyInviteFromAPublicInvitationsChat() throws Exception {
        ann = signIn("ann").getUrid();
        signIn("bob");
        message(ann, "hello ann"); // the chat holds messages already
        com.lorvara.spotter.club.PartyDetail p = new com.lorvara.spotter.club.PartyDetail();
        p.parseJson(new org.json.JSONObject().put("title", "Picnic").put("userlimit", "10")
                .put("route", new org.json.JSONArray().put(new org.json.JSONObject().put("landmark", "Park").put("lat", 30.2).put("lng", 120.1))));
        com.lorvara.spotter.club.PartyCreateRequest create = new com.lorvara.spotter.club.PartyCreateRequest();
        create.setParty(p);
        com.lorvara.spotter.club.PartyInviteRequest invite = new com.lorvara.spotter.club.PartyInviteRequest();
        invite.setPartyId("" + ((com.lorvara.spotter.club.PartyDetail) send(130, create, true)).getPartyId());
        invite.setDescription("Who comes along?");
        send(137, invite, true); // bob's public invitation
        signIn("ann");
        main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        View row = shown(main, "Who comes along?");
        while (row.findViewById(R.id.itv_invite) == null) row = (View) row.getParent();
        row.findViewById(R.id.itv_invite).performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        shown(chat, "hello ann");
        chat.findViewById(R.id.iv_emoji).performClick();
        android.widget.GridView grid = shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.imageview).performClick();
        Thread.sleep(500);
        idle();
        assertEquals("[0, 17]", types(chat)); // each message sent shows at the bottom
        shown(chat, chat.getString(R.string.party_invite_ta)).performClick(); // the party card's invite
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return shownMessages(chat, 40).size() > 0; });
        assertEquals("[Picnic]", shownMessages(chat, 40).toString());
        assertEquals("[0, 17, 40]", types(chat));
        signIn("bob");
        centre = messageCentre(startMain());
        click(centre, "Picnic");
        ChatActivity got = next(centre, ChatActivity.class);
        waitUntil(() -> shownMessages(got, 40).size() > 0);
        assertEquals("[Picnic]", shownMessages(got, 40).toString());
    }

    @Test
    public void myTraceNamesMyPlacesFromUploadedGeoData() throws Exception {
        signIn("ann");
        double[][] at = {{48.8566, 2.3522}, {45.76, 4.835}, {31.21, 121.51}};
        String[] names = {"Rue de Rivoli, Paris", "Place Bellecour, Lyon"};
        for (int i = 0; i < 3; i++) {
            com.lorvara.spotter.datacenter.PostDetail note = new com.lorvara.spotter.datacenter.PostDetail(); // a post at a place with no name yet
            note.parseJson(new org.json.JSONObject().put("header", new org.json.JSONObject().put("title", "p" + i).put("landmark", "").put("lat", at[i][0]).put("lng", at[i][1])));
            com.lorvara.spotter.datacenter.SaveNoteRequest save = new com.lorvara.spotter.datacenter.SaveNoteRequest();
            save.setNote(note);
            send(18, save, true);
            if (i == 2) break;
            com.lorvara.spotter.datacenter.GeocodeResult found = new com.lorvara.spotter.datacenter.GeocodeResult(); // what a geocoder once found there, uploaded as LandmarkJob uploads it
            found.setLatitude(at[i][0] + 0.001);
            found.setLongitude(at[i][1]);
            found.setFormattedAddress(names[i]);
            com.lorvara.spotter.datacenter.RemoteServer.getInstance().getUploadGeoUrl(found);
        }
        // Google's geocoder can't be reached from here, so the places abroad are named by the uploaded geodata; Baidu's names the third
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("geocodeurl", base + "/unreachable").commit();
        main = startMain();
        main.findViewById(R.id.layout_trace).performClick();
        WrapFragmentActvitity trace = next(main, WrapFragmentActvitity.class);
        shown(trace, names[0]);
        shown(trace, names[1]);
        shown(trace, " River Walk, "); // Baidu's reverse answer (the nearest of its named places: a street), as the app joins number, street and city
        RecyclerView rows = trace.findViewById(R.id.recyclerview);
        assertEquals(4, rows.getAdapter().getItemCount()); // a blank head, then the three places
    }
}
