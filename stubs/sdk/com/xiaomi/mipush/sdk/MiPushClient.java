// Stand-in for Xiaomi's MiPushClient: there is no push service here, so nothing registers and no push arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}
}
