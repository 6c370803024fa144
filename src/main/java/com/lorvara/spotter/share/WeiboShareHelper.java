/*
 * Wraps the Weibo share API in a lazily created singleton and turns share content into an intent
 * that starts WeiboEntryActivity. The first getInstance call creates and registers the API object.
 * handleResponse, sendRequest and isWeiboInstalled all depend on that object, while the static
 * shareToWeibo works without it.
 */
package com.lorvara.spotter.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lorvara.util.Logger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboShareHelper {

	private static WeiboShareHelper instance;
	/**
	 * Static and shared by every caller. It is created once, from the context given to the first
	 * getInstance call.
	 */
	private static IWeiboShareAPI shareApi;
	private WeiboShareHelper(){};

	public static WeiboShareHelper getInstance(Context context){
		if(instance==null){
			shareApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
			boolean result = shareApi.registerApp(); //将应用注册到微博客户端
			Logger.debug("WeiboAPI", "registerApp, result="+result);
			instance = new WeiboShareHelper();
		}
		return instance;
	}

	public static AuthInfo createAuthInfo(Context context){
		return new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.share.example/wblogin", null);
	}
	/**
	 * Uses shareApi without a null check, so getInstance must have run before this is called.
	 */
	public void handleResponse(Intent intent,IWeiboHandler.Response listener){
		shareApi.handleWeiboResponse(intent, listener);
	}
	/**
	 * Returns false without sending when the API is missing or the client is not installed.
	 */
	public boolean sendRequest(Activity activity,BaseRequest request ){
		if(shareApi!=null&&shareApi.isWeiboAppInstalled()){
			return shareApi.sendRequest(activity, request);
		}
		return false;
	}
	public boolean isWeiboInstalled(){
		if(shareApi==null)return false;
		return shareApi.isWeiboAppInstalled();
	}
	public static void shareToWeibo(Context context, String targetUrl, String title, String summary, Bitmap bitmap) {

		TextObject textObject = new TextObject();
		// The text defaults to spotter when there is no title, then appends a comma and the
		// summary, then a space and the link. For example, A, B and link u give "A,B u".
		String text = "spotter";
		if (title != null) {
			text = title;
		}
		if (summary != null) {
			text = text + "," + summary;
		}
		if (targetUrl != null)
			text = text + " " + targetUrl;
		textObject.text = text;
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		Intent intent = new Intent(context, WeiboEntryActivity.class);
		intent.putExtra("text", textObject);
		// The image extra is added only for a non-null bitmap, so WeiboEntryActivity then reads a
		// null image.
		if (bitmap != null)
			intent.putExtra("image", imageObject);
		context.startActivity(intent);
	}

}
