// Stand-in for the QQ open SDK's Tencent entry point: no QQ client here, so sign-in and share never report success of
// their own accord; an activity result for the login request (11101) that carries the client's answer goes to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** No session is ever opened. */
	public boolean isSessionValid() {
		return false;
	}

	/** Opens nothing, so the listener hears nothing. */
	public int login(Activity activity, String scope, IUiListener listener) {
		return -1;
	}

	/** The params of the last share that the app handed over (what QQ would have been sent). */
	public static Bundle lastShare;

	/** Sends nothing, so the listener hears nothing. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
	}

	/** A result for the login request (11101) hands the listener the QQ client's answer that it carries (JSON text, extra "response"); else it is a cancel. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != 11101 || listener == null)
			return false;
		String answer = data == null ? null : data.getStringExtra("response");
		if (resultCode == Activity.RESULT_OK && answer != null) listener.onComplete(answer);
		else listener.onCancel();
		return true;
	}
}
