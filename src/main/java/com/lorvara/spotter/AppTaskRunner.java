package com.lorvara.spotter;

import android.content.Context;
import android.os.Handler;

/**
 * Runs screen work, such as building and showing a dialog, on the application's main thread.
 */
public class AppTaskRunner {

    public static void runWithApp(Context app, Runnable task) {
        new Handler(app.getMainLooper()).post(task);
    }
}
