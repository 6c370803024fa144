package com.lorvara.spotter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the server replacement on a free port and points the app's host settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;
    protected String base;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        base = "http://127.0.0.1:" + server.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("host", base).putString("imghost", base)
                .putString("configurl", base + "/function/config").commit();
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

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
