package com.lorvara.spotter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Parcelable;

import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.ServerTestBase;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Every Activity that the manifest declares is created, started and resumed with its resources. */
public class ActivitiesTest extends ServerTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void everyDeclaredActivityOpens() throws Exception {
        AppPreferences.setToken(context, "t");
        AppPreferences.setUserId(context, "1");
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length > 80);
        List<String> failed = new ArrayList<>();
        // what the callers hand the screens that need it, and the position a phone would know
        User user = new User("1", "ann", "Ann");
        // a party as PartyManageActivity has it loaded: its id and its host
        PartyDetail party = new PartyDetail();
        party.parseJson(new JSONObject("{\"pid\":\"7\",\"hostinfo\":{\"urid\":\"2\",\"nickname\":\"Bo\"}}"));
        Intent extras = new Intent().putExtra("user", user).putExtra("party", party)
                .putParcelableArrayListExtra("sheet", new ArrayList<Parcelable>());
        File image = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        extras.putExtra("imageSrc", Uri.fromFile(image)).putExtra("imageDest", new File(context.getCacheDir(), "cut.png").toString());
        Location here = new Location("gps");
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        LocoLocation.getInstance(context).onLocationChanged(here);
        for (ActivityInfo info : activities) {
            try {
                Intent intent = new Intent(extras).setClassName(context, info.name);
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                String at = "";
                for (StackTraceElement frame : cause.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.lorvara")) {
                        at = " at " + frame;
                        break;
                    }
                }
                failed.add(info.name + ": " + cause + at);
                if (cause instanceof ClassCastException) cause.printStackTrace(System.out);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
