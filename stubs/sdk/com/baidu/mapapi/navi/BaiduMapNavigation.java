// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the route to the Baidu Map app when one is installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

	/** Throws when no app takes the route, as the SDK does without the Baidu Map app. */
	public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination="
				+ option.end.latitude + "," + option.end.longitude));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null)
			throw new IllegalStateException("Baidu Map app is not installed");
		context.startActivity(intent);
		return true;
	}
}
