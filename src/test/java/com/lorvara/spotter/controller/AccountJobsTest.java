package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A4, A8-A13: third-party login, onboarding tags, phone, profile, settings, update, verification. */
public class AccountJobsTest extends ServerTestBase {

    private static void type(Object field, String text) {
        ((LocoEditable) field).getEditText().setText(text);
    }

    private void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private org.robolectric.android.controller.ActivityController<LocoStartActivity> last;

    /** A login screen (the one before is gone, as after a login). */
    private LocoStartActivity loginScreen() {
        if (last != null) last.destroy();
        drain();
        return (last = Robolectric.buildActivity(LocoStartActivity.class).setup()).get();
    }

    /** Forgets the screens that earlier steps started and the test did not follow. */
    private void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** WeChat's answer to the login button, as its SDK hands it to WXEntryActivity. */
    private LocoStartActivity weChatLogin(String openId) {
        LocoStartActivity login = loginScreen();
        login.findViewById(R.id.itv_mm).performClick();
        assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getPackageName().startsWith("com.tencent.mm")); // WeChat's own screen
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "code-" + openId;
        resp.url = openId;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        return login;
    }

    @Test
    public void thirdPartyLoginKeepsOneAccountPerService() throws Exception {
        LocoStartActivity login = weChatLogin("wx-openid-1");
        next(login, UserTagChooseAcitivty.class); // a new account chooses its tags first
        next(next(login, MainTabActivity.class), BindPhoneActivity.class); // and, without a phone, binds one
        String first = AppPreferences.getUrid(context);
        assertEquals(2, AppPreferences.getLoginType(context));
        AppPreferences.clearUser(context);

        login = weChatLogin("wx-openid-1"); // the same WeChat user comes back to the same account
        next(login, MainTabActivity.class);
        assertEquals(first, AppPreferences.getUrid(context));
        AppPreferences.clearUser(context);

        login = loginScreen();
        login.findViewById(R.id.itv_qq).performClick();
        login.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("response", "{\"openid\":\"qq-1\",\"access_token\":\"t\"}")); // QQ's answer
        next(login, UserTagChooseAcitivty.class);
        assertNotEquals(first, AppPreferences.getUrid(context));

        // Weibo: an answer without a valid token stays on the login screen with the app's message
        drain();
        login.findViewById(R.id.itv_weibo).performClick();
        login.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-1").putExtra("access_token", "t"));
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        login.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-1")
                .putExtra("access_token", "t").putExtra("expires_in", "3600"));
        next(login, UserTagChooseAcitivty.class);
    }

    /** Facebook's login page ends by sending the SDK's web dialog to this address; the SDK's screen hands its result back. */
    private LocoStartActivity facebookLogin(String redirect) throws Exception {
        LocoStartActivity login = loginScreen();
        login.findViewById(R.id.itv_facebook).performClick();
        org.robolectric.android.controller.ActivityController<com.facebook.FacebookActivity> fb = Robolectric.buildActivity(
                com.facebook.FacebookActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        drain();
        shadowOf(fb.get()).setCallingActivity(login.getComponentName());
        fb.setup();
        android.webkit.WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // the SDK's web dialog
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        back(fb.get(), login);
        return login;
    }

    private static android.webkit.WebView webView(View v) {
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            if (webView(((android.view.ViewGroup) v).getChildAt(i)) != null) return webView(((android.view.ViewGroup) v).getChildAt(i));
        return v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
    }

    private static String facebookUser(String id) {
        return "fbconnect://success#access_token=t-" + id + "&expires_in=3600&signed_request=sig."
                + android.util.Base64.encodeToString(("{\"user_id\":\"" + id + "\"}").getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }

    @Test
    public void facebookLoginKeepsOneAccountPerUser() throws Exception {
        next(facebookLogin(facebookUser("fb-1")), UserTagChooseAcitivty.class);
        String first = AppPreferences.getUrid(context);
        AppPreferences.clearUser(context);
        next(facebookLogin(facebookUser("fb-1")), MainTabActivity.class);
        assertEquals(first, AppPreferences.getUrid(context));
        AppPreferences.clearUser(context);
        for (String no : new String[] {"fbconnect://cancel", facebookUser("fb-2")}) { // closed, or another user while fb-1 is Facebook's: the app says nothing, stays
            assertEquals(null, shadowOf(facebookLogin(no)).getNextStartedActivity());
            assertFalse(AppPreferences.isLoggedIn(context));
        }
        com.facebook.login.LoginManager.getInstance().logOut(); // fb-2's own phone
        next(facebookLogin(facebookUser("fb-2")), UserTagChooseAcitivty.class);
        assertNotEquals(first, AppPreferences.getUrid(context));
    }

    @Test
    public void newUserChoosesGenderTagsAndInviteCode() throws Exception {
        server.tag("cycling"); // the operator's catalogue
        server.tag("photography");
        final UserTagChooseAcitivty tags = next(weChatLogin("wx-a"), UserTagChooseAcitivty.class);
        waitUntil(() -> tags.allTags != null);
        tags.femaleView.performClick();
        assertEquals("photography", tags.allTags.get(1).getTagName());
        tags.tagsView.clickChild(1);
        tags.tagsView.clickChild(tags.allTags.size() - 1); // "add a tag of my own"
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.edittext)).setText("hiking");
        custom.findViewById(R.id.tv_confirm).performClick();
        tags.nextButton.performClick();
        waitUntil(() -> tags.isFinishing());
        assertEquals("2", AppPreferences.getGender(context));
        String chosen = "";
        for (TagItem t : ((com.lorvara.spotter.datacenter.User) send(41, new com.lorvara.spotter.datacenter.ProfileRequest(), false)).getTags()) chosen += t.getTagName() + ";";
        assertEquals("photography;hiking;", chosen);
        String code = ((com.lorvara.spotter.datacenter.InviteInfo) send(69, new com.lorvara.spotter.datacenter.InviteCodeRequest(), false)).getInviteCode(); // as the invite QR shows it
        AppPreferences.clearUser(context);

        // the next new user sees the tag in the list and enters the first user's invite code
        final UserTagChooseAcitivty second = next(weChatLogin("wx-b"), UserTagChooseAcitivty.class);
        waitUntil(() -> second.allTags != null);
        assertEquals("hiking", second.allTags.get(2).getTagName());
        assertEquals(0, second.inviteLayout.getVisibility());
        second.inviteCodeEdit.setText("NOCODE"); // a wrong code: refused, the screen stays (it shows no message of its own)
        second.nextButton.performClick();
        final long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertFalse(second.isFinishing());
        second.inviteCodeEdit.setText(code);
        second.nextButton.performClick();
        waitUntil(second::isFinishing);
        assertFalse(((com.lorvara.spotter.datacenter.TagSelectionResponse) send(146, new com.lorvara.spotter.datacenter.TagListRequest(), false)).isNeedInvite());
    }

    @Test
    public void newUserBindsPhone() throws Exception {
        LocoStartActivity login = weChatLogin("wx-phone");
        next(login, UserTagChooseAcitivty.class);
        MainTabActivity main = next(login, MainTabActivity.class);
        final BindPhoneActivity bind = next(main, BindPhoneActivity.class);
        bind.confirmButton.performClick();
        assertEquals(bind.getString(R.string.alert_noPhone), ShadowToast.getTextOfLatestToast());
        type(bind.phoneInput, "13900000001");
        bind.requestCodeButton.performClick();
        waitUntil(() -> bind.checkCodeResult != null);
        type(bind.checkCodeInput, "000000".equals(server.smsCode("13900000001")) ? "111111" : "000000");
        bind.confirmButton.performClick();
        waitToast("wrong verification code");
        type(bind.checkCodeInput, server.smsCode("13900000001"));
        bind.confirmButton.performClick();
        waitToast(bind.getString(R.string.str_optsuccess));
        assertTrue(bind.isFinishing());
    }

    /** The drawer's settings button, as the signed-in user taps it. */
    private SettingActivity openSettings(MainTabActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_right_top).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void editNicknameAndPassword() throws Exception {
        signIn("ann");
        final SettingActivity settings = openSettings(startMain());
        settings.nicknameEdit.setText("Annie"); // saved 2.5 s after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        waitUntil(() -> "Annie".equals(AppPreferences.getNickname(context)));
        assertEquals("Annie", settings.nicknameEdit.getText().toString());

        settings.editPasswordLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.xbtnreset).performClick();
        assertEquals(settings.getString(R.string.fullreginfo), ShadowToast.getTextOfLatestToast());
        type(dialog.findViewById(R.id.xetoldpwd), "wrong");
        type(dialog.findViewById(R.id.xetnewpwd), "fresh");
        type(dialog.findViewById(R.id.xetrenewpwd), "fresh");
        dialog.findViewById(R.id.xbtnreset).performClick();
        waitToast("wrong password");
        type(dialog.findViewById(R.id.xetoldpwd), "secret");
        dialog.findViewById(R.id.xbtnreset).performClick();
        waitToast(settings.getString(R.string.modifysuccess));
        com.lorvara.spotter.datacenter.LoginRequest login = new com.lorvara.spotter.datacenter.LoginRequest();
        login.setAccount("ann");
        login.setPassword(com.lorvara.util.FormatUtil.md5Hex("fresh".getBytes()));
        assertFalse(((com.lorvara.callback.JsonModel) send(42, login, true)).isError());
    }

    @Test
    public void privacyInviteQrCacheAndLogout() throws Exception {
        signIn("bea");
        MainTabActivity main = startMain();
        final SettingActivity settings = openSettings(main);
        waitUntil(() -> !AppPreferences.isTraceHidden(context)); // the server's setting (/user/getsetting) arrives after onCreate
        assertFalse(AppPreferences.isTraceHidden(context));
        settings.findViewById(R.id.switch2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppPreferences.setTraceHidden(context, false);
        final SettingActivity again = openSettings(main);
        waitUntil(() -> AppPreferences.isTraceHidden(context)); // the server kept the choice

        again.inviteQrLayout.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_code) != null);
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_code)).getText().toString();
        assertEquals(6, code.length());

        again.findViewById(R.id.xrlclear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) again.findViewById(R.id.xtvclear)).getText().toString().endsWith("(0.0 MB)"));

        again.logoutView.performClick();
        assertFalse(AppPreferences.isLoggedIn(context));
        next(main, LocoStartActivity.class);
    }

    @Test
    public void updateOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(getClass().getResource("update.apk").toURI()));
        publish("3.4.0", 0, apk);
        signIn("cat");
        startMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.contentview)).getText().toString().endsWith("3.4.0\nFaster"));
        assertTrue(shadowOf(offer).isCancelable());
        offer.cancel();

        publish("3.4.0", 1, apk); // now forced: the offer can't be put off
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted"); // a device with storage to download to
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // 4 MB free
        final MainTabActivity main = startMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> MainTabActivity.downloadJob.isCompleted()); // the package that the server answered
        assertEquals(apk.length, MainTabActivity.downloadJob.getTotalSize());
        final Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType()); // the package handed to the installer
        assertEquals("com.lorvara.spotter.fileprovider", install[0].getData().getAuthority());
    }

    @Test
    public void guestTurnsIntoAccountFromSettings() throws Exception {
        LocoStartActivity login = loginScreen();
        login.findViewById(R.id.itv_anonymous).performClick();
        final SettingActivity settings = openSettings(next(login, MainTabActivity.class));
        settings.editNicknameView.performClick(); // a guest is asked to make an account first
        Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.xbtnRegister).performClick();
        assertEquals(settings.getString(R.string.fullreginfo), ShadowToast.getTextOfLatestToast());
        type(bind.findViewById(R.id.xetuser), "dan");
        type(bind.findViewById(R.id.xetpwd), "secret");
        type(bind.findViewById(R.id.xetemail), "dan-at-example");
        bind.findViewById(R.id.xbtnRegister).performClick();
        assertEquals(settings.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        type(bind.findViewById(R.id.xetemail), "dan@example.org");
        bind.findViewById(R.id.xbtnRegister).performClick();
        waitUntil(() -> AppPreferences.getLoginType(context) == 0);
        assertEquals("dan", AppPreferences.getUsername(context));
        waitUntil(() -> "Spotter ID:dan".equals(settings.accountText.getText().toString()));
    }

    /** The drawer's verification row, once the drawer knows the account's level. */
    private VerifyChooseActivity openVerify(final MainTabActivity main) throws Exception {
        waitUntil(() -> main.userFragment.user != null);
        main.findViewById(R.id.layout_vip).performClick();
        return next(main, VerifyChooseActivity.class);
    }

    @Test
    public void verificationSubmittedThenPending() throws Exception {
        PostJobsTest device = PostJobsTest.camera(context); // its camera photos, entered in the media store
        device.takePhoto(1, 31.2, 121.5);
        device.takePhoto(2, 31.2, 121.5);
        for (int type = 1; type <= 2; type++) { // a person, then a team
            signIn("vip" + type);
            ShadowToast.reset();
            MainTabActivity main = startMain();
            VerifyChooseActivity choose = openVerify(main);
            (type == 1 ? choose.personLayout : choose.orgLayout).performClick();
            final VerifyActivity form = next(choose, VerifyActivity.class);
            if (type == 1) {
                form.confirmButton.performClick();
                assertEquals("请先阅读并同意认证服务协议", ShadowToast.getTextOfLatestToast());
                form.agreeCheckBox.setChecked(true);
                form.confirmButton.performClick();
                assertEquals("请上传证件正面照片", ShadowToast.getTextOfLatestToast());
                form.protocolView.performClick();
                assertEquals("file:///android_asset/vip.html", shadowOf(form).getNextStartedActivity().getStringExtra("uri"));
            }
            form.agreeCheckBox.setChecked(true);
            for (int side = 1; side <= 2; side++) { // the card's two sides
                (side == 1 ? form.plusView1 : form.plusView2).performClick();
                final PhotoSelectorActivity selector = next(form, PhotoSelectorActivity.class);
                waitUntil(() -> selector.photoSelectorFragment.getGridAdapter().getCount() == 3); // the camera's cell, then the photos
                android.widget.GridView grid = selector.findViewById(R.id.gv_photos_ar);
                grid.getAdapter().getView(side, null, grid).findViewById(R.id.xcbphoto).performClick();
                selector.rightView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.GONE, (side == 1 ? form.plusView1 : form.plusView2).getVisibility());
            }
            for (int i = 0; i < form.contentLayout.getChildCount(); i++)
                ((EditText) form.contentLayout.getChildAt(i).findViewById(R.id.et_content)).setText("field " + i);
            form.confirmButton.performClick();
            waitUntil(form::isFinishing);
            assertEquals("提交成功，待审核！", ShadowToast.getTextOfLatestToast());

            MainTabActivity again = startMain(); // the profile now carries the pending request, kept as the user's reply
            waitUntil(() -> !AppPreferences.getValue(context, "verify_reply@" + AppPreferences.getUrid(context)).isEmpty());
            final VerifyChooseActivity pending = openVerify(again);
            waitUntil(() -> pending.stateLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, pending.stateLayout.getVisibility());
            assertEquals(type == 1 ? "你申请了个人VIP认证，正在等候审核" : "你申请了团队认证，正在等候审核", pending.stateText.getText().toString());
            assertTrue(pending.descriptionText.getText().toString().endsWith("waiting for review"));
        }
    }

    /** A photo of one colour, as a camera app leaves it on the device. */
    private java.io.File photo(String name, int color) throws Exception {
        java.io.File f = new java.io.File(context.getExternalFilesDir(null), name + ".png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the item of the source chooser that SelectPictureActivity shows: 0 camera, 1 album. */
    private Intent chooseSource(SelectPictureActivity select, int item) {
        android.support.v7.widget.RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(item).performClick();
        return shadowOf(select).getNextStartedActivity();
    }

    /** Hands the screen's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void changeAvatar() throws Exception {
        String urid = signIn("fay").getUrid();
        MainTabActivity main = startMain();
        SettingActivity settings = openSettings(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState("mounted"); // a device with storage
        settings.editAvatarView.performClick();
        SelectPictureActivity select = next(settings, SelectPictureActivity.class);
        shadowOf(select).receiveResult(chooseSource(select, 0), Activity.RESULT_CANCELED, null); // the camera took none
        assertEquals(null, shadowOf(select).getNextStartedActivity());
        for (int color : new int[] {0xffff0000, 0xff0000ff}) {
            settings = color == 0xffff0000 ? settings : openSettings(main); // one change a visit: the crop's file name is fixed
            settings.editAvatarView.performClick();
            select = next(settings, SelectPictureActivity.class);
            shadowOf(select).receiveResult(chooseSource(select, 1), Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(photo("p" + color, color))));
            CutPictureActivity cut = next(select, CutPictureActivity.class);
            cut.findViewById(R.id.cutpicture).performClick();
            back(cut, select);
            back(select, settings);
            final int c = color & 0xf0f0f0; // the server keeps the picture (a JPEG now) at the avatar URL that profiles show
            final String url = com.lorvara.spotter.datacenter.RemoteServer.getInstance().getUserAvatarUrl(Integer.parseInt(urid));
            final SettingActivity shown = settings; // the app sets its result on the main thread after the server has the picture
            waitUntil(() -> {
                android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                return b != null && (b.getPixel(200, 200) & 0xf0f0f0) == c && shadowOf(shown).getResultCode() == Activity.RESULT_OK;
            });
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(new java.net.URL(url).openStream());
            assertEquals(c, b.getPixel(200, 200) & 0xf0f0f0);
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            back(settings, main); // the drawer shows the new avatar
            View drawer = main.getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName()).getView();
            final android.widget.ImageView avatar = drawer.findViewById(drawer.findViewById(R.id.img_user) != null ? R.id.img_user : R.id.imageview);
            waitUntil(() -> middle(avatar) == c);
            assertEquals(c, middle(avatar));
        }
    }

    /** The colour in the middle of what the image view shows (its high bits), drawn 100 px square. */
    static int middle(android.widget.ImageView v) {
        if (v.getDrawable() == null) return -1;
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        v.getDrawable().setBounds(0, 0, 100, 100);
        v.getDrawable().draw(new android.graphics.Canvas(b));
        return b.getPixel(50, 50) & 0xf0f0f0;
    }
}
