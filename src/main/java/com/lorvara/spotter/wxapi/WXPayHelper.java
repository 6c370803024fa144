/*
 * Starts a payment on a new thread. The JSON order is parsed into a PayReq, a fresh API object is
 * created and registered under the order's appid and stored in the static payApi, and the request
 * is sent. When sending fails, event 111 is broadcast with arg1 2, and arg2 is 1 if the app is not
 * installed, otherwise 0.
 */
package com.lorvara.spotter.wxapi;

import android.content.Context;

import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayHelper {
	Context context;

	public WXPayHelper(Context context) {
		this.context = context;
	}

	public void pay(final String json) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					PayReq req = new PayReq();
					fillPayReq(req, json);
					payApi = WXAPIFactory.createWXAPI(context, req.appId);
					payApi.registerApp(req.appId);
					boolean result = payApi.sendReq(req);
					if (!result) {
						if (!payApi.isWXAppInstalled()) {
							HandlerRegistry.broadcastWithArgs(111, 2, 1);
						} else {
							HandlerRegistry.broadcastWithArgs(111, 2, 0);
						}
					}
					Logger.debug(TAG, "sendReq, result=" + result);
				} catch (Exception e) {
				}
			}
		};
		new Thread(runnable).start();
	}

	static String TAG = "WXPayUtil";
	public static IWXAPI payApi;

	/**
	 * Missing keys become empty strings through optString; invalid JSON leaves the request fields
	 * unset.
	 */
	private static void fillPayReq(PayReq req, String json) {
		Logger.debug(TAG, json);
		if (req != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				req.appId = jsonObj.optString("appid");
				req.nonceStr = jsonObj.optString("noncestr");
				req.packageValue = jsonObj.optString("package");
				req.partnerId = jsonObj.optString("partnerid");
				req.prepayId = jsonObj.optString("prepayid");
				req.timeStamp = jsonObj.optString("timestamp");
				req.sign = jsonObj.optString("sign");
			} catch (Exception e) {
			}
		}
	}
}
