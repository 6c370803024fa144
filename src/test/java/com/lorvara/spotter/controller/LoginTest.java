package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.lorvara.spotter.R;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.AppPreferences;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A2, A3, A5, A6, A7: the ways into the app from the login screen that StartupActivity opens. */
public class LoginTest extends ServerTestBase {
    private LocoStartActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LocoStartActivity.class).setup().get();
    }

    private static void type(Object field, String text) {
        ((LocoEditable) field).getEditText().setText(text);
    }

    /**
     * Taps the button that asks for an SMS code and waits until the screen holds the server's reply
     * (its field {@code replyField}); returns the new code, as the phone would receive it.
     */
    private String requestCode(android.view.View button, final String phone, final Object screen, String replyField) throws Exception {
        final String before = server.smsCode(phone);
        final java.lang.reflect.Field reply = screen.getClass().getDeclaredField(replyField);
        reply.setAccessible(true);
        reply.set(screen, null);
        button.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return reply.get(screen) != null;
            }
        });
        assertFalse(server.smsCode(phone).equals(before));
        return server.smsCode(phone);
    }

    @Test
    public void accountLoginOpensHomeFeed() throws Exception {
        signIn("ann");
        AppPreferences.clearUser(context);
        type(login.findViewById(R.id.xetuser), "ann");
        type(login.findViewById(R.id.xetpwd), "secret");
        login.findViewById(R.id.xbtnlogin).performClick();
        MainTabActivity main = next(login, MainTabActivity.class);
        assertTrue(AppPreferences.isLoggedIn(context));
        assertEquals(0, AppPreferences.getLoginType(context));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager tabs = main.findViewById(R.id.viewpager);
        assertEquals(4, tabs.getAdapter().getCount());
    }

    @Test
    public void emptyAccountOrWrongPasswordStaysOnLogin() throws Exception {
        login.findViewById(R.id.xbtnlogin).performClick();
        assertEquals(login.getString(R.string.alert_noaccount), ShadowToast.getTextOfLatestToast());

        signIn("bob");
        AppPreferences.clearUser(context);
        type(login.findViewById(R.id.xetuser), "bob");
        type(login.findViewById(R.id.xetpwd), "wrong");
        login.findViewById(R.id.xbtnlogin).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.loginerr1).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(login.getString(R.string.loginerr1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPreferences.isLoggedIn(context));
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        type(login.findViewById(R.id.xetuser), "13800000001");
        String code = requestCode(login.findViewById(R.id.tv_phone_code_login), "13800000001", login, "smsCodeInfo");
        type(login.findViewById(R.id.xetpwd), code);
        login.findViewById(R.id.xbtnlogin).performClick();
        next(login, MainTabActivity.class);
        assertTrue(AppPreferences.isLoggedIn(context));
    }

    @Test
    public void guestLogin() throws Exception {
        login.findViewById(R.id.itv_anonymous).performClick();
        next(login, MainTabActivity.class);
        assertEquals(1, AppPreferences.getLoginType(context));
    }

    /** Opens a phone dialog (register or reset) from the login screen, fills it as a user would and sends it. */
    private void phoneDialog(int opener, String phone, String password, int submit) throws Exception {
        login.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.et_phone), phone);
        type(dialog.findViewById(R.id.et_checkcode), requestCode(dialog.findViewById(R.id.tv_checkcode), phone, dialog, "response"));
        type(dialog.findViewById(R.id.et_pwd), password);
        dialog.findViewById(submit).performClick();
    }

    @Test
    public void registerByPhoneThroughDialog() throws Exception {
        phoneDialog(R.id.xbtnRegister, "13800000002", "secret", R.id.xbtnRegister);
        // a new account chooses its tags on top of the main screen (the newest start comes first)
        next(login, UserTagChooseAcitivty.class);
        next(login, MainTabActivity.class);
        assertTrue(AppPreferences.isLoggedIn(context));
    }

    @Test
    public void resetPasswordThroughDialogThenLogin() throws Exception {
        phoneDialog(R.id.xbtnRegister, "13800000003", "old", R.id.xbtnRegister);
        next(login, UserTagChooseAcitivty.class);
        next(login, MainTabActivity.class);
        AppPreferences.clearUser(context);

        login = Robolectric.buildActivity(LocoStartActivity.class).setup().get();
        phoneDialog(R.id.xforgetpwd, "13800000003", "new", R.id.xbtnreset);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.pwdreset_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(login.getString(R.string.pwdreset_success), ShadowToast.getTextOfLatestToast());

        type(login.findViewById(R.id.xetuser), "13800000003");
        type(login.findViewById(R.id.xetpwd), "new");
        login.findViewById(R.id.xbtnlogin).performClick();
        next(login, MainTabActivity.class);
    }
}
