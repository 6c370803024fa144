package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.datacenter.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * A1, and the README's start command: the app starts from StartupActivity against the server
 * replacement, loads the config, opens the screen it leads to, and that screen is saved as
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTestBase {

    @Test
    public void startupLoadsConfigAndOpensLogin() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("host", "http://unset.invalid").commit();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return base.equals(AppPreferences.getHost(context));
            }
        });
        assertEquals(base, AppPreferences.getHost(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(LocoStartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        LocoStartActivity login = Robolectric.buildActivity(LocoStartActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("start: " + next.getComponent().getShortClassName() + ", screenshot " + png.getAbsolutePath());
    }
}
