/*
 * Sends a Weibo share from text and optional image extras placed in the launch intent by
 * WeiboShareHelper.shareToWeibo. It wraps them in a multi-message request and sends it through the
 * helper singleton. The activity finishes at once if sending fails. Otherwise it waits for Weibo's
 * reply, which arrives in onNewIntent and is routed by the helper to onResponse, which shows a
 * toast and finishes.
 */
package com.lorvara.spotter.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvara.spotter.R;
import com.lorvara.util.Logger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {


	String logTag = "WeiboEntryActivity";
	WeiboShareHelper shareHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, any response in the launch intent is handled first. The code below still
		// sends a new request in either case.
		shareHelper = WeiboShareHelper.getInstance(this);
		if (savedInstanceState != null) {
			shareHelper.handleResponse(getIntent(), this);
		}
		// The image extra is absent when shareToWeibo had no bitmap, so the image object can be
		// null here.
		boolean result = shareWeibo((TextObject) getIntent().getParcelableExtra("text"),
				(ImageObject) getIntent().getParcelableExtra("image"));
		Logger.debug(logTag, "share weibo, result="+result);
		if(!result){
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareHelper.handleResponse(intent,this);
	}



	public boolean shareWeibo(TextObject textObject, ImageObject imageObject) {
		
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		return shareHelper.sendRequest(this, request);
	}
	// 微博请求的回调
	@Override
	public void onResponse(BaseResponse baseResp) {
		// A null response skips the toast but still finishes, and an error code outside the three
		// cases finishes without a toast.
		if (baseResp!=null) {
			Logger.debug(logTag, "onResponse, baseResp.errCode=" + baseResp.errCode);
			switch (baseResp.errCode) {
				case WBConstants.ErrorCode.ERR_OK:
					Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
					break;
				case WBConstants.ErrorCode.ERR_CANCEL:
					Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
					break;
				case WBConstants.ErrorCode.ERR_FAIL:
					Toast.makeText(this, R.string.share_failure, Toast.LENGTH_SHORT).show();
					break;
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(logTag, "onActivityResult, requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
		// Only a cancelled result for request 765 finishes here. Other results leave the activity
		// waiting for onNewIntent.
		if (requestCode == 765 && resultCode == RESULT_CANCELED) {
			finish();
		}
	}
	
}
