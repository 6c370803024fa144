/*
 * Singleton that creates and registers one static SDK API object on the first getInstance call,
 * then routes sharing, app opening and callback intents through it. getInstance must run before
 * the other methods, since api is only set there; the Context from that first call is kept for
 * toasts, and later contexts are ignored. Both share methods build a WXMediaMessage with a JPEG
 * thumbnail from BitmapCompressor, pick the chat or timeline scene and send it. A null bitmap, an
 * oversized thumbnail or missing timeline support shows a toast and returns without sending.
 */
package com.lorvara.spotter.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lorvara.spotter.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiManager {
	private static WXApiManager instance = null;

	private Context context;
	/**
	 * This is static, so it outlives the instance. It stays null until the first getInstance call,
	 * which sendRequest and handleIntent check for.
	 */
	private static IWXAPI api = null;

	private WXApiManager(Context context) {
		this.context = context;
	}

	/**
	 * The API is created and registered only while no instance exists, so the app id is registered
	 * once per process.
	 */
	public static WXApiManager getInstance(Context context) {
		if (instance == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");
			instance = new WXApiManager(context);
		}
		return instance;
	}

	/**
	 * Returns false instead of throwing when no API has been created yet.
	 */
	public boolean sendRequest(BaseReq req) {
		if (api != null) {
			return api.sendReq(req);
		} else {
			return false;
		}
	}

	public void shareImage(boolean sendToTimeline, Bitmap bmp) {
		try {
			if (bmp == null) {
				Toast.makeText(context, context.getResources().getString(R.string.share_failure), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The thumbnail is 600 px high, and its width is scaled to keep the aspect ratio:
			// 1200x800 becomes 900x600.
			int THUMB_SIZE = 600;
			int realHeight = bmp.getHeight();
			int realWidth = bmp.getWidth();
			int realWidthNew = realWidth * THUMB_SIZE / realHeight;
			WXImageObject imgObj = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, realWidthNew, THUMB_SIZE, true);
			// The source bitmap is recycled here, so callers must not use it after shareImage.
			bmp.recycle();

			byte[] thumbData = BitmapCompressor.compressToJpeg(thumbBmp, true);
			// This repeats the compressor's 32 KB target, because compressToJpeg can hand back
			// larger data once its quality steps run out.
			if (thumbData.length / 1024 >= 32) {
				Toast.makeText(context, context.getResources().getString(R.string.share_failure_bigpic),
						Toast.LENGTH_SHORT).show();
				return;
			}
			msg.thumbData = thumbData;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// false sends to a chat session; true sends to the timeline only when the installed
			// app's API level allows it.
			if (!sendToTimeline) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				if (!isTimelineSupported()) {
					Toast.makeText(context, context.getResources().getString(R.string.share_unsupport_timeline),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
			}
			// The boolean from sendReq is not checked here.
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as shareImage, but the thumbnail is optional and is not rescaled; a null thumb
	 * sends the page without thumbData.
	 */
	public void shareWebpage(boolean sendToTimeline, String url, String title, String description, Bitmap thumb) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				byte[] thumbData = BitmapCompressor.compressToJpeg(thumb, true);
				if (thumbData.length / 1024 >= 32) {
					Toast.makeText(context, context.getResources().getString(R.string.share_failure_bigpic),
							Toast.LENGTH_SHORT).show();
					return;
				}
				msg.thumbData = thumbData;
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (!sendToTimeline) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				if (!isTimelineSupported()) {
					Toast.makeText(context, context.getResources().getString(R.string.share_unsupport_timeline),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
			}
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each id is the type prefix plus the current milliseconds, so "img" gives "img" followed by
	 * digits; calls in the same millisecond get the same id.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public boolean openApp() {
		return api.openWXApp();
	}

	/**
	 * 微信版本是否支持分享到朋友圈
	 */
	public boolean isTimelineSupported() {
		// Timeline sharing needs an app API level of at least 0x21020001; any lower value returns
		// false.
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= 0x21020001) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any exception from the SDK is swallowed and reported as not installed.
	 */
	public boolean isInstalled() {
		boolean isInstalled = false;
		try {
			isInstalled = api.isWXAppInstalled();
		} catch (Exception e) {
		}
		return isInstalled;
	}

	/**
	 * Does nothing until getInstance has created the API.
	 */
	public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		if (api != null) {
			api.handleIntent(intent, eventHandler);
		}
	}
}
