/*
 * Stateless static helpers used across the app: they register and unregister push with
 * MiPushClient, format distances, show or hide TextViews, and load fonts. They also fit text sizes
 * to a width, capture the window below the status bar, and check foreground state. Failures in
 * push, font and capture calls are caught inside, so callers get no exception.
 */
package com.lorvara.spotter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class LocoUtils {

	/**
	 * Any exception from registration is printed and swallowed.
	 */
	public static void startPush(Context context) {
		try {
			Logger.debug("LocoUtils", "startPushService");
			MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopPush(Context context) {
		try {
			Logger.debug("LocoUtils", "stopPushService");
			MiPushClient.unregisterPush(context);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Example: 850.7 becomes "850" plus the meter string (truncated, not rounded); 1234 becomes
     * format1Decimal(1.234) plus the kilometer string.
     */
    public static String formatDistance(Context context, double distance) {
        String distance_format;
        if(distance < 1000)
            distance_format = String.format("%d", (int)distance) + context.getString(R.string.str_meter);
        else
            distance_format = FormatUtil.format1Decimal(distance/1000.0) + context.getString(R.string.str_kilometer);
        return distance_format;
    }

    public static void setTextOrHide(TextView view, String text) {
        if(view == null)
            return;

        // Empty or null text hides the view with GONE and leaves its old text in place.
        if(StringUtil.isNotEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A missing or unreadable font asset throws inside createFromAsset; it is swallowed and the
     * view keeps its current typeface.
     */
    public static void setFont(TextView view, String fontPath) {
        if(view == null || fontPath == null)
            return;

        try {
            Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
            view.setTypeface(typeface);
        }
        catch (Exception e) {}
    }

    /**
     * Tries sizes from max down to min and returns the first whose measured width fits; if none
     * fits it returns min. The paint is left set to the last size tried, e.g. min 10, max 20, fit
     * at 16 leaves the paint at 16.
     */
    public static int fitTextSize(String text, Paint paint, int min, int max, int width) {
        int size = min;
        for(int i = max; i >= min; i--) {
            paint.setTextSize(i);
            if( paint.measureText(text) <= width) {
                size = i;
                break;
            }
        }
        return size;
    }

    public static Bitmap captureScreen(Activity context) {
        Bitmap bmp = null;
        try {
            View view = context.getWindow().getDecorView();
            view.buildDrawingCache();
            Bitmap cache = view.getDrawingCache();
            Rect frame = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame is the status bar height; e.g. a 1080x1920 cache with
            // top 72 yields a 1080x1848 bitmap taken from y=72 down.
            int statusBarHeight = frame.top;
            bmp = Bitmap.createBitmap(cache, 0, statusBarHeight, cache.getWidth(), cache.getHeight()-statusBarHeight);
            // The cropped bitmap is created before the cache is released and recycled; any
            // failure, including out of memory, returns null.
            view.destroyDrawingCache();
            if(cache != null) {
                cache.recycle();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch(OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return bmp;
    }

    /**
     * True whenever LocoApplication reports the app is not in the foreground.
     */
    public static boolean isNotLoggedIn() {
        return !LocoApplication.isForeground();
    }
}
