package com.lorvara.spotter;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.controller.MainTabActivity;
import com.lorvara.spotter.controller.StartupActivity;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.LoginRequest;
import com.lorvara.spotter.datacenter.RegisterRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.stubserver.StubServer;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the server replacement on a free port and points the app's host settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;
    protected String base;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // The app's CrashHandler ends the process on an uncaught exception: here that process is the
        // whole test run, so a background thread's exception is printed instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // No chat is open at the app's start (an earlier test's open chat leaves this static set).
        ChatActivity.activeUserId = null;
        // The screens of earlier tests (the registry is static) hear no broadcasts of this one.
        Field handlers = HandlerRegistry.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        if (handlers.get(null) != null) ((Map<?, ?>) handlers.get(null)).clear();
        // FileProvider keeps the folders it resolved in a static map; each test has folders of its own.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new StubServer();
        base = "http://127.0.0.1:" + server.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("host", base).putString("imghost", base)
                .putString("configurl", base + "/function/config")
                // the geocoders that the code names are settings too: none is called from a test
                .putString("geocodeurl", base + "/maps/api/geocode/json").putString("geocodeurlchina", base + "/maps/api/geocode/json")
                .putString("baidugeocodeurl", base + "/geocoder/v2/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the callback got its reply (Volley delivers on the main thread). */
    protected static void waitFor(final Reply reply) throws InterruptedException {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply.code != null;
            }
        });
    }

    /** Runs the main looper until the condition holds, for ten seconds at most; fails if it never does. */
    protected static void waitUntil(Callable<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("the awaited condition never held");
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a request through the app's RequestHelper (GET, or POST as the screens that post it) and waits for the model. */
    protected static Object send(int code, ApiRequest request, boolean post) throws InterruptedException {
        Reply reply = new Reply();
        if (post) {
            RequestHelper.postRequest(code, request, reply);
        } else {
            RequestHelper.getRequest(code, request, reply);
        }
        waitFor(reply);
        assertEquals("reply to request " + code, Integer.valueOf(code), reply.code);
        return reply.item;
    }

    /**
     * An account registered and logged in through the app's own requests, stored as LocoStartActivity
     * stores a login; returns the server's user.
     */
    protected User signIn(String name) throws Exception {
        RegisterRequest register = new RegisterRequest();
        register.setType(1);
        register.setUsername(name);
        register.setPassword(FormatUtil.md5Hex("secret".getBytes()));
        register.setEmail(name + "@example.org");
        send(45, register, false);
        LoginRequest login = new LoginRequest();
        login.setAccount(name);
        login.setPassword(FormatUtil.md5Hex("secret".getBytes()));
        User user = (User) send(42, login, true);
        assertFalse(user.getErrorMessage(), user.isError());
        AppPreferences.setToken(context, user.getToken());
        AppPreferences.setUserId(context, user.getUserId());
        AppPreferences.setAccountType(context, 0);
        RemoteServer.getInstance().buildCommonParams();
        return user;
    }

    /** The app's start for a logged-in user: StartupActivity, then the MainTabActivity that it opens. */
    protected MainTabActivity startMain() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(startup, MainTabActivity.class);
    }

    /**
     * Waits for the screen to start its next screen of this app, which must be the given one; returns it running.
     * What the system was asked for meanwhile (a permission request, a chooser) is no screen of the app's: passed over.
     */
    protected <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                do next[0] = shadowOf(from).getNextStartedActivity();
                while (next[0] != null && (next[0].getComponent() == null || !from.getPackageName().equals(next[0].getComponent().getPackageName())));
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, next[0]).setup();
        controllers.put(screen.get(), screen);
        return screen.get();
    }

    /** The screens that next() started, to pause and resume one as a user leaves it and comes back. */
    protected final Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /** Publishes a release as the server's operator does: version, notes, forced flag and the package. */
    protected void publish(String ver, int force, byte[] pkg) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "/function/publish?desc=Faster&ver=" + ver + "&force=" + force).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(pkg);
        c.getInputStream().close();
    }

    /** Records what RequestHelper hands its callback: a result (code, model) or an error (code). */
    public static class Reply implements ItemEventListener {
        public Integer code;
        public Object item;

        public void onItemEvent(int event) {
        }

        public void onItemEvent(int event, Object obj) {
            code = event;
        }

        public void onItemEvent(int event, Object obj, Object obj2) {
            code = event;
            item = obj;
        }
    }
}
