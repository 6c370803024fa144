package com.lorvara.spotter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.util.StringUtil;

/**
 * Turns a link that a message carries into the screen that opens it: an app link
 * (spotterapp://...?action=stick|user&token=...) opens the stick or the user, a web link the web
 * view. Anything else gives null.
 */
public class LinkResolver {

    public static Intent resolve(Context context, String link) {
        if (!StringUtil.isNotEmpty(link)) return null;
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = new Intent(context, TBSWebViewActivity.class);
            intent.putExtra("uri", link);
            return intent;
        }
        return "spotterapp".equals(scheme) ? NotificationHelper.getDeepLinkIntent(context, uri) : null;
    }
}
