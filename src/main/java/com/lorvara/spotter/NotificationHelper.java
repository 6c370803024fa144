/*
 * Turns push JSON payloads into system notifications and builds intents for deep links, help and
 * party screens. handlePushMessage checks the type and the recipient id, builds a User, a title
 * and a SpotLocation2 from the payload, and passes them to showNotification. Its return value
 * tells the caller whether to acknowledge the push. Each notification opens StartupActivity, with
 * the target screen passed as the "invokeClass" extra next to that screen's own extras. All
 * notifications share one notify id, so a new one replaces the one already showing.
 */
package com.lorvara.spotter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.controller.HelpCenterActivity;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.controller.StartupActivity;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class NotificationHelper {

    public static Uri getFileUri(Context context, Intent intent, File photoFile) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context, "com.lorvara.spotter.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(photoFile);
        }
        return fileUri;
    }

    /**
     * Only type 1 maps to a screen; any other type returns null.
     */
    public static Intent getHelpIntent(Context context, int notifyType) {
        Intent intent = null;
        switch (notifyType) {
            case 1:
                intent = new Intent(context, HelpCenterActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Types 124 and 134 open PartyActivity; when arg is not a PartyDetail the intent carries no
     * party extras. Other types return null.
     */
    public static Intent getPartyIntent(Context context, int notifyType, Object arg) {
        Intent intent = null;
        switch (notifyType) {
            case 124:
            case 134: {
                intent = new Intent(context, PartyActivity.class);
                if (arg instanceof PartyDetail) {
                    intent.putExtra("partyId", "" + ((PartyDetail) arg).getPartyId());
                    intent.putExtra("organizerId", ((PartyDetail) arg).getHostInfo().getId());
                }
                break;
            }
        }
        return intent;
    }

    /**
     * Example: "?action=stick&token=42&source=x" opens StickDetailActivity with Id "42" and
     * fromType 3; action "user" opens UserCenterActivity for that id. Any other action, or an
     * empty token, returns null.
     */
    public static Intent getDeepLinkIntent(Context context, Uri uri) {
        Intent intent = null;
        if(uri != null) {
            String action = uri.getQueryParameter("action");
            String id = uri.getQueryParameter("token");
            String source = uri.getQueryParameter("source");
            if("stick".equals(action) && StringUtil.isNotEmpty(id)) {
                intent = new Intent(context, StickDetailActivity.class);
                intent.putExtra("needFlyto", true);
                intent.putExtra("fromType", 3);
                intent.putExtra("Id", id);
                intent.putExtra("source", source);
            } else if("user".equals(action) && StringUtil.isNotEmpty(id)) {
                intent = new Intent(context, UserCenterActivity.class);
                intent.putExtra("user", new User(id, ""));
            }
        }
        return intent;
    }

    private static boolean showNotification(Context context, int notifyType, User user, String title, SpotLocation2 spot, int stickId, String id) {
        LocoApplication app = (LocoApplication) context.getApplicationContext();
        // NEW_TASK is needed because a start from a non-Activity context must begin a new task.
        Intent invokeIntent = new Intent(context, StartupActivity.class);
        invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        invokeIntent.putExtra("pservice", "push");
        // The spot and stick id are attached for every type, even those whose target screen does
        // not use them.
        invokeIntent.putExtra("spot", spot);
        invokeIntent.putExtra("notifyId", "" + stickId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
        switch (notifyType) {
            case 1:
                // Type 1 text combines the sender's display name with the spot landmark.
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(user.getDisplayName() + " " + app.getString(R.string.str_notify1) + spot.getLandmark());
                invokeIntent.putExtra("invokeClass", SpotDetailActivity.class);
                break;
            case 3:
            case 13:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.notify_spot, spot.getLandmark()));
                invokeIntent.putExtra("invokeClass", SpotDetailActivity.class);
                break;
            case 2:
            case 22:
                // Types 2 and 22 differ only in the string resource; both open the stick detail.
                if(2 == notifyType)
                    builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.notify_comment, user.getDisplayName()));
                else
                    builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.notify_comment_reply, user.getDisplayName()));
                invokeIntent.putExtra("invokeClass", StickDetailActivity.class);
                invokeIntent.putExtra("fromType", 1);
                invokeIntent.putExtra("Id", "" + stickId);
                invokeIntent.putExtra("needFlyto", true);
                break;
            case 5:
                // The title is wrapped in single quotes in the text.
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText("'" + title + "' " + app.getString(R.string.str_notify52));
                invokeIntent.putExtra("invokeClass", StickDetailActivity.class);
                invokeIntent.putExtra("fromType", 1);
                invokeIntent.putExtra("Id", "" + stickId);
                invokeIntent.putExtra("needFlyto", true);
                break;
            case 7:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(user.getDisplayName() + " " + app.getString(R.string.str_notify7) + ":" + title);
                invokeIntent.putExtra("invokeClass", StickDetailActivity.class);
                invokeIntent.putExtra("fromType", 1);
                invokeIntent.putExtra("Id", "" + stickId);
                invokeIntent.putExtra("needFlyto", true);
                break;
            case 11:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.str_notify_letter, user.getDisplayName(), title));
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                invokeIntent.putExtra("user", user);
                // chat with this user is open: refresh it instead of notifying
                if (StringUtil.isNotEmpty(ChatActivity.activeUserId) && ChatActivity.activeUserId.equals(user.getUrid())) {
                    // No notification is posted and false is returned, so the caller does not
                    // acknowledge this push.
                    HandlerRegistry.broadcast(4406, user.getUrid());
                    return false;
                }
                break;
            case 14:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.notify_unlock));
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                // The user with id "0" and name "system" stands for the system message sheet,
                // opened with sheetType 100.
                invokeIntent.putExtra("user", new User("0", "system"));
                invokeIntent.putExtra("sheetType", 100);
                break;
            case 15:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.notify_followed, user.getDisplayName()));
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                invokeIntent.putExtra("user", new User("0", "system"));
                invokeIntent.putExtra("sheetType", 100);
                break;
            case 8:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(app.getString(R.string.str_notify_mission));
                invokeIntent.putExtra("invokeClass", MissionActivity.class);
                invokeIntent.putExtra("missionId", id);
                break;
            case 18:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(user.getDisplayName() + app.getString(R.string.giveyoua, title));
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                invokeIntent.putExtra("user", user);
                break;
            case 100:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(title);
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                invokeIntent.putExtra("user", new User("0", "system"));
                invokeIntent.putExtra("sheetType", 100);
                break;
            case 40:
                builder.setContentTitle(app.getString(R.string.str_pushtitle)).setContentText(title);
                invokeIntent.putExtra("invokeClass", ChatActivity.class);
                // Party messages use an empty id with name "party" and sheetType 40.
                invokeIntent.putExtra("user", new User("", "party"));
                invokeIntent.putExtra("sheetType", 40);
                // An unmatched type sets no title or text, but the notification is still posted.
                break;
        }
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only the
        // latest notification's extras reach StartupActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, invokeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification when it is tapped; the vibrate pattern is no delay,
        // 500 ms on, 500 ms off.
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setAutoCancel(true).setVibrate(new long[]{0, 500, 500}).
                setDefaults(Notification.DEFAULT_ALL);

        Notification n = builder.build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id R.string.service_start makes every push replace the previous notification
        // rather than stacking.
        mNotificationManager.notify(R.string.service_start, n);
        return true;
    }

	/**
	 * Returns whether the push should be acknowledged: true for posted notifications and for types
	 * that are not handled here, false otherwise.
	 */
	public static boolean handlePushMessage(JSONObject payload, Context context) {
		boolean needAck = false;
		// A null payload, or one without "type", is never acknowledged.
		if(payload == null)
			return needAck;

		if(payload.has("type")) {
			int notifyType = payload.optInt("type");
			LocoApplication app = (LocoApplication) context.getApplicationContext();
			switch(notifyType) {
                case 11:
                case 15:
                case 18:
                case 7:
                case 2:
                case 22:
                case 5:
                case 1:
                case 3:
                case 14:
                case 100:
                case 40:
                    try {
                        // A missing toURID reads as 0; any mismatch with the stored urid drops the
                        // push without acknowledging it.
                        int toURID = payload.optInt("toURID");
                        if(toURID != FormatUtil.parseInt(AppPreferences.getUrid(app)))
                            return needAck;

                        User user = new User();
                        JSONObject jUser = payload.optJSONObject("user");
                        // A nested "user" object takes precedence; otherwise only username and
                        // nickname are read from the top level.
                        if(jUser != null) {
                            user.fillFromJson(jUser);
                        }
                        else {
                            user.setUsername(payload.optString("username"));
                            user.setNickname(payload.optString("nickname"));
                        }
                        String title = payload.optString("title");
                        // For type 18 the displayed text uses the "code" field instead of "title".
                        if(notifyType == 18) {
                            title = payload.optString("code");
                        }

                        SpotLocation2 spot = new SpotLocation2();
                        int stickId = 0;
                        // Without "loc" the spot stays empty and stickId stays 0.
                        JSONObject loc = payload.optJSONObject("loc");
                        if(loc != null) {
                            spot.setLatitude(loc.optDouble("lat"));
                            spot.setLongitude(loc.optDouble("lng"));
                            spot.setLandmark(loc.optString("landmark"));
                            stickId = loc.optInt("ntid");
                        }

                        if(showNotification(context, notifyType, user, title, spot, stickId, payload.optString("id"))) {
                            needAck = true;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Types not handled here are acknowledged without showing anything.
                    needAck = true;
                    break;
			}
		}
		else {
			return false;
		}
		
		return needAck;
	}

}
