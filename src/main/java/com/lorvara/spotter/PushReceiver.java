package com.lorvara.spotter;

import android.content.Context;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.TokenRequest;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

/**
 * Xiaomi push receiver that LocoUtils.startPush registers for: keeps the token (sent to the server when
 * signed in, as LocoStartActivity does at login) and hands messages to NotificationHelper.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		try {
			NotificationHelper.handlePushMessage(new JSONObject(message.getContent()), context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0) {
			AppPreferences.setXmToken(context, message.getCommandArguments().get(0));
			if (AppPreferences.isLoggedIn(context)) {
				TokenRequest request = new TokenRequest();
				request.setPushType("xm");
				request.setToken(AppPreferences.getPushToken(context));
				RequestHelper.getRequest(-1, request, null);
			}
		}
	}
}
