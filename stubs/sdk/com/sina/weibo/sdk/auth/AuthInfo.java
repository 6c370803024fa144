// Stand-in for the Weibo 3.x SDK's AuthInfo: the app key, redirect URL and scope of a sign-in (unused, as no sign-in runs).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
