// Stand-in for the Weibo 3.x SDK's SsoHandler: no Weibo client here, so a sign-in never answers of its own accord;
// an activity result for its request (32973) that carries the client's answer goes to the listener, as the SDK's does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Opens nothing: the listener hears only what authorizeCallBack hands it. */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != 32973 || listener == null) return;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) listener.onComplete(data.getExtras());
		else listener.onCancel();
	}
}
