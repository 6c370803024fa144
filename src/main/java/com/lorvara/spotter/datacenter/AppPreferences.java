/*
 * Wraps the app's default SharedPreferences in static getters and setters, each reading or writing
 * a few keys and committing at once. Many keys are a fixed prefix plus a suffix. The user id and
 * login id take the server suffix from getServer. Profile fields, sync flags, message state and
 * the attend flag take the current user id from getUrid. So getUrid drives many reads, and
 * changing the server or the user moves every such value to another key set. Login state is the
 * pair of user id and login id, whose default and cleared value is "0".
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

public class AppPreferences {
    /**
     * The device language, set by LocoApplication at start; screens and the common params read
     * it under these three names.
     */
    public static String sharedCache;
    public static String LOCALE;
    public static String tag;

    /**
     * A missing key reads as "", so an unset value and a stored empty string look the same to
     * callers.
     */
    public static String getValue(Context ctx, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString(key, "");
    }

    /**
     * commit() writes to disk on the calling thread before it returns; every setter in this class
     * commits the same way.
     */
    public static void setValue(Context ctx, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The int id becomes the key suffix, e.g. 7 gives "FirstShow_7". This overload always consumes
     * the first showing, so only the first call for an id returns true.
     */
    public static boolean isFirstShow(Context ctx, int itemid) {
        return isFirstShow(ctx, "" + itemid, true);
    }

    /**
     * Reads the flag, which is true when never stored. When nextTime is set it then writes false,
     * so a second call returns false. With a null context it returns true and stores nothing, so
     * every such call counts as a first showing.
     */
    public static boolean isFirstShow(Context ctx, String itemid, boolean nextTime) {
        if (ctx != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean bFirst = preferences.getBoolean("FirstShow_" + itemid, true);
            if (nextTime) {
                Editor editor = preferences.edit();
                editor.putBoolean("FirstShow_" + itemid, false);
                editor.commit();
            }
            return bFirst;
        } else {
            return true;
        }
    }

    /**
     * Uses the same "FirstShow_" key as isFirstShow, so passing true makes the item count as not
     * yet shown again.
     */
    public static void setFirstShow(Context ctx, int itemid, boolean bFirst) {
        if (ctx != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = preferences.edit();
            editor.putBoolean("FirstShow_" + itemid, bFirst);
            editor.commit();
        }
    }

    /**
     * Defaults to false when nothing is stored, but a null context returns true without reading
     * anything.
     */
    public static boolean hasPermission(Context ctx, int permId) {
        if (ctx != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            return preferences.getBoolean("permission_" + permId, false);
        } else {
            return true;
        }
    }

    public static void setPermission(Context ctx, int permId, boolean bGranted) {
        if (ctx != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = preferences.edit();
            editor.putBoolean("permission_" + permId, bGranted);
            editor.commit();
        }
    }

    /**
     * The key is "Urid" plus the server suffix, e.g. "Urid" or "Urid@a". The default "0" is the
     * same value clearUser writes, and isLoggedIn treats it as no user.
     */
    public static String getUrid(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("Urid" + AppPreferences.getServer(ctx), "0");
    }

    /**
     * Many per-user keys below append this value, so the user id must be stored before that user's
     * profile fields are written, or they land under the previous id.
     */
    public static void setUrid(Context ctx, String urid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("Urid" + AppPreferences.getServer(ctx), urid);
        editor.commit();
    }

    /**
     * Same value as getUrid, under another name.
     */
    public static String getCurrentUserId(Context ctx) {
        return getUrid(ctx);
    }

    /** The login reply's urid, sent as urid in the common params. */
    public static void setUserId(Context ctx, String urid) {
        setUrid(ctx, urid);
    }

    /** The login reply's token, sent as login_id in the common params. */
    public static void setToken(Context ctx, String token) {
        setLoginId(ctx, token);
    }

    /**
     * Stored as a plain key through setValue, with neither the server suffix nor the user id, so
     * every user on the device shares it.
     */
    public static void setSessionId(Context ctx, String sessionId) {
        setValue(ctx, "SessionId", sessionId);
    }

    /** The account last signed in with, offered again on the login screen. */
    public static String getAccount(Context ctx) {
        // Reads "username@" plus the current user id. After clearUser the id is "0", so this reads
        // the "username@0" slot.
        return getUsername(ctx);
    }

    /** 0 password, SMS or registration, 1 guest, 2 third-party, as the login type. */
    public static void setAccountType(Context ctx, int type) {
        // The type is stored once for the whole device, not per user or server.
        setLoginType(ctx, type);
    }

    /**
     * Returns the stored login type, which is 0 when nothing was stored.
     */
    public static int getAccountState(Context ctx) {
        return getLoginType(ctx);
    }

    public static void setLoginType(Context ctx, int type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putInt("LoginType", type);
        editor.commit();
    }

    /**
     * The default 0 matches the password, SMS or registration login type.
     */
    public static int getLoginType(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt("LoginType", 0);
    }

    /**
     * Keyed like getUrid, with the server suffix, and defaults to "0" so that isLoggedIn fails
     * until a token is stored.
     */
    public static String getLoginId(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("Login_id" + AppPreferences.getServer(ctx), "0");
    }

    public static void setLoginId(Context ctx, String login_id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("Login_id" + AppPreferences.getServer(ctx), login_id);
        editor.commit();
    }

    /**
     * Per-user key, e.g. user id "42" reads "username@42". A user with no stored name reads "".
     */
    public static String getUsername(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("username@" + getUrid(ctx), "");
    }

    public static void setUsername(Context ctx, String username) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("username@" + getUrid(ctx), username);
        editor.commit();
    }

    /**
     * Same per-user pattern as getUsername. Nicknames stored under another user id are not seen
     * here.
     */
    public static String getNickname(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("nickname@" + getUrid(ctx), "");
    }

    public static void setNickname(Context ctx, String nickname) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("nickname@" + getUrid(ctx), nickname);
        editor.commit();
    }

    /**
     * Per-user key "gender@" plus the user id. The value is stored as given, with no mapping.
     */
    public static String getGender(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("gender@" + getUrid(ctx), "");
    }

    public static void setGender(Context ctx, String gender) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("gender@" + getUrid(ctx), gender);
        editor.commit();
    }

    /**
     * Returns the raw JSON text stored for the current user, or "" when none is stored. Parsing is
     * left to the caller.
     */
    public static String getUserJson(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("userjson@" + getUrid(ctx), "");
    }

    /**
     * Writes the whole JSON to the debug log before storing it under the current user id.
     */
    public static void setUserJson(Context ctx, String json) {
        Logger.debug("LocoConfig", "set userAccount, Json=" + json);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("userjson@" + getUrid(ctx), json);
        editor.commit();
    }

    /**
     * The key prefix is "phone*@" exactly. Any rename must keep that text, or stored numbers stop
     * being found.
     */
    public static String getPhone(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("phone*@" + getUrid(ctx), "");
    }

    public static void setPhone(Context ctx, String phone) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("phone*@" + getUrid(ctx), phone);
        editor.commit();
    }

    /**
     * Per-user key with prefix "utype@". The uvtype getter below uses a different prefix, so the
     * two values never overwrite each other.
     */
    public static String getUserType(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("utype@" + getUrid(ctx), "");
    }

    public static void setUserType(Context ctx, String type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("utype@" + getUrid(ctx), type);
        editor.commit();
    }

    public static String getUvType(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("uvtype@" + getUrid(ctx), "");
    }

    public static void setUvType(Context ctx, String type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("uvtype@" + getUrid(ctx), type);
        editor.commit();
    }

    /**
     * The order matters. The username is cleared under the current user id before that id is reset
     * to "0". Swapped, it would blank "username@0" and leave the old name in place. The login id
     * is reset through its own server-suffixed key.
     */
    public static void clearUser(Context ctx) {
        setUsername(ctx, "");
        setUrid(ctx, "0");
        setLoginId(ctx, "0");
    }

    /**
     * Both ids must be neither "0" nor "". Example: user id "42" with login id "0" gives false.
     * The user id is read from storage twice on each call.
     */
    public static boolean isLoggedIn(Context ctx) {
        return !"0".equals(getUrid(ctx)) && !"0".equals(getLoginId(ctx)) && !"".equals(getUrid(ctx)) && !"".equals(getLoginId(ctx));
    }

    /**
     * Per-user flag that defaults to true, so a user id with nothing stored starts hidden.
     */
    public static boolean isTraceHidden(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("TraceHide" + AppPreferences.getUrid(ctx), true);
    }

    public static void setTraceHidden(Context ctx, boolean hidden) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putBoolean("TraceHide" + AppPreferences.getUrid(ctx), hidden);
        editor.commit();
    }

    /**
     * A device-wide flag that defaults to true and is not tied to any user.
     */
    public static boolean isNotifyEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("isnotify", true);
    }

    public static void setNotifyEnabled(Context ctx, boolean bEnabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putBoolean("isnotify", bEnabled);
        editor.commit();
    }

    /**
     * Returns latitude, longitude and save time as strings, defaulting to "0", "0" and "1". The
     * owner number picks the slot, e.g. owner 2 reads "lat2", "lng2" and "latlngtime2".
     */
    public static String[] getLocation(Context ctx, int owner) {
        String[] loc = new String[3];
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        loc[0] = preferences.getString("lat" + owner, "0");
        loc[1] = preferences.getString("lng" + owner, "0");
        loc[2] = preferences.getString("latlngtime" + owner, "1");
        return loc;
    }

    /**
     * The doubles are stored as their string form, e.g. 31.5 becomes "31.5", together with the
     * current time in milliseconds. All three keys go out in one commit.
     */
    public static void setLocation(Context ctx, double latitude, double longitude, int owner) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("lat" + owner, "" + latitude);
        editor.putString("lng" + owner, "" + longitude);
        editor.putString("latlngtime" + owner, "" + System.currentTimeMillis());
        editor.commit();
    }

    /**
     * The built-in address is used only until setHost or saveSystemConfig stores one.
     */
    public static String getHost(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("host", "http://api.app.example:8000");
    }

    public static void setHost(Context ctx, String host) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("host", host);
        editor.commit();
    }

    /** Where StartupActivity fetches the system config; a setting so that runs can point it elsewhere. */
    public static String getConfigUrl(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("configurl", "https://www.app-server.example/function/config");
    }

    public static String getServer(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("server", "");
    }

    /**
     * Switching the flag does not copy stored ids. It only changes which key set getUrid and
     * getLoginId read, and a set that was never written reads "0", so isLoggedIn turns false.
     */
    public static void setServer(Context ctx, boolean bReleased) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("server", bReleased ? "" : "@a");
        editor.commit();
    }

    /**
     * Per-user flag, so each user id starts unsynced. The key text includes its number, and
     * changing that text makes every stored flag read as false again.
     */
    public static void setGroupSynced(Context ctx, boolean isSync) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putBoolean("IsGroupsyned3_" + AppPreferences.getUrid(ctx), isSync);
        editor.commit();
    }

    public static boolean isGroupSynced(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean("IsGroupsyned3_" + AppPreferences.getUrid(ctx), false);
    }

    /**
     * Per-user flag with the same pattern as the group flag. It defaults to false for any user id
     * not yet marked.
     */
    public static void setFriendsSynced(Context ctx, boolean isSync) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putBoolean("isFriendsSyned4_" + AppPreferences.getUrid(ctx), isSync);
        editor.commit();
    }

    public static boolean isFriendsSynced(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean("isFriendsSyned4_" + AppPreferences.getUrid(ctx), false);
    }

    /**
     * Per-user spot sync flag. Its key has no underscore before the user id, unlike the two flags
     * above.
     */
    public static void setSpotsSynced(Context ctx, boolean isSync) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putBoolean("isSpotsSyned" + AppPreferences.getUrid(ctx), isSync);
        editor.commit();
    }

    public static boolean isSpotsSynced(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean("isSpotsSyned" + AppPreferences.getUrid(ctx), false);
    }

    /**
     * Stored device-wide, not under the user id.
     */
    public static void setGalleryReportToken(Context ctx, String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("GalleryReportToken", token);
        editor.commit();
    }

    /**
     * A null config changes nothing. The system account and fade limit are always overwritten,
     * with the limit normalised by its setter. The host and image host are written only when
     * non-empty, so a config without them keeps the previous values.
     */
    public static void saveSystemConfig(Context ctx, SystemConfig config) {
        if (config != null) {
            setSystemAccount(ctx, config.getSystemUrid());
            setFadeTimeLimit(ctx, config.getFadeTime());
            if (StringUtil.isNotEmpty(config.getHost())) {
                setHost(ctx, config.getHost());
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = preferences.edit();
            if (StringUtil.isNotEmpty(config.getImageHost())) {
                editor.putString("imghost", config.getImageHost());
            }
            editor.commit();
        }
    }

    /**
     * Device-wide, and "" until a system config has been saved.
     */
    public static String getSystemAccount(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString("SystemAccount", "");
    }

    public static void setSystemAccount(Context ctx, String urid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putString("SystemAccount", urid);
        editor.commit();
    }

    /**
     * Returns 24 when unset. Values stored through setFadeTimeLimit are always positive.
     */
    public static int getFadeTimeLimit(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt("FadeTimeLimit", 24);
    }

    /**
     * Zero or negative limits become 24, e.g. -3 stores 24 while 12 stores 12.
     */
    public static void setFadeTimeLimit(Context ctx, int limit) {
        if (limit <= 0) {
            limit = 24;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = preferences.edit();
        editor.putInt("FadeTimeLimit", limit);
        editor.commit();
    }

    /**
     * Same result as isVersionOutdated.
     */
    public static boolean isUpgradeRequired(Context ctx) {
        return AppPreferences.isVersionOutdated(ctx);
    }

    /**
     * True when either the current user's attend flag is set or isUpgradeRequired is true.
     */
    public static boolean shouldPrompt(Context ctx) {
        return isUserAttend(ctx) || AppPreferences.isUpgradeRequired(ctx);
    }

    /**
     * Per-user flag defaulting to false, read under the current user id at call time.
     */
    public static boolean isUserAttend(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean("UserAttend" + AppPreferences.getUrid(ctx), false);
    }

    /**
     * Same as setUserAttend.
     */
    public static void setPartyAttended(Context ctx, boolean bAttend) {
        setUserAttend(ctx, bAttend);
    }

    public static void setUserAttend(Context ctx, boolean bAttend) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = pref.edit();
        editor.putBoolean("UserAttend" + AppPreferences.getUrid(ctx), bAttend);
        editor.commit();
    }

    /**
     * Compares the built-in "3.3.0" with the stored VersionName and returns true only when
     * VersionInfo.compareVersion gives a positive number. When nothing is stored the comparison
     * uses "1.0", while getVersionName returns "" for the same case.
     */
    public static boolean isVersionOutdated(Context ctx) {
        String curVersion = "3.3.0";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String controlVersion = settings.getString("VersionName", "1.0");
        int code = VersionInfo.compareVersion(curVersion, controlVersion);
        return code > 0;
    }

    public static void setVersionName(Context ctx, String version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putString("VersionName", version);
        editor.commit();
    }

    public static String getVersionName(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("VersionName", "");
    }

    /**
     * One flag per version text, e.g. "3.4.0" reads "force_3.4.0". The default is false.
     */
    public static boolean isForced(Context ctx, String versionName) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("force_" + versionName, false);
    }

    public static void setForced(Context ctx, String versionName, boolean bForced) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putBoolean("force_" + versionName, bForced);
        editor.commit();
    }

    /**
     * Per-user string, "" until set. The numeric state below uses a separate key.
     */
    public static String getMessageState(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("MessageState" + AppPreferences.getUrid(ctx), "");
    }

    public static void setMessageState(Context ctx, String msState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putString("MessageState" + AppPreferences.getUrid(ctx), msState);
        editor.commit();
    }

    /**
     * Per-user int, 0 until set.
     */
    public static int getMessageStateNum(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getInt("MessageStateNum" + AppPreferences.getUrid(ctx), 0);
    }

    public static void setMessageStateNum(Context ctx, int msState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putInt("MessageStateNum" + AppPreferences.getUrid(ctx), msState);
        editor.commit();
    }

    /**
     * Per-user int, 0 until set. It is stored as given, with no check against other ids.
     */
    public static int getMessageId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("MessageID" + AppPreferences.getUrid(ctx), 0);
    }

    public static void setMessageId(Context ctx, int msId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putInt("MessageID" + AppPreferences.getUrid(ctx), msId);
        editor.commit();
    }

    /**
     * Stored device-wide, so it is neither keyed by nor cleared with the user.
     */
    public static String getXmToken(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("XMToken", "");
    }

    /** The push service's token, which is the Xiaomi push token. */
    public static String getPushToken(Context ctx) {
        return getXmToken(ctx);
    }

    public static void setXmToken(Context ctx, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor editor = prefs.edit();
        editor.putString("XMToken", token);
        editor.commit();
    }
}
