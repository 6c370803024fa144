// Stand-in for Xiaomi push's PushMessageReceiver: the base of the app's receiver. With no push service here, a
// message or command result arrives only as a broadcast that a test sends with the object under "key_message".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object m = intent.getSerializableExtra("key_message");
		if (m instanceof MiPushMessage) onReceivePassThroughMessage(context, (MiPushMessage) m);
		else if (m instanceof MiPushCommandMessage) onReceiveRegisterResult(context, (MiPushCommandMessage) m);
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
