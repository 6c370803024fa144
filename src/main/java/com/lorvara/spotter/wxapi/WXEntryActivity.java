/*
 * Activity that receives SDK callbacks. onCreate and onNewIntent pass the intent to
 * WXApiManager.handleIntent, which calls back onReq or onResp on this activity. Auth and payment
 * responses become HandlerRegistry broadcasts, every other response type becomes a toast, and the
 * activity then finishes.
 */
package com.lorvara.spotter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvara.spotter.R;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WXApiManager.getInstance(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity instance is reused.
		setIntent(intent);
		WXApiManager.getInstance(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.debug("WXEntry", "onReq, req=" + req);
		// Only a get-message request opens this app's launch screen; all other request types are
		// ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			launchApp();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int type = resp.getType();
		Logger.debug("WXEntry", "type=" + type + ", resp.errCode=" + resp.errCode);

		if (ConstantsAPI.COMMAND_SENDAUTH == type) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only a successful auth is broadcast, as event 4402 carrying the SendAuth.Resp;
				// other auth results send nothing.
				HandlerRegistry.broadcast(4402, (SendAuth.Resp) resp);
				break;
			default:
				break;
			}
		} else if (ConstantsAPI.COMMAND_PAY_BY_WX == type) {
			switch (resp.errCode) {
			// 支付成功
			case BaseResp.ErrCode.ERR_OK:
				// Success broadcasts nothing. A cancel sends event 112 and any other error sends
				// event 111, both with Integer 2 as the object.
				break;
			// 用户取消支付
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				HandlerRegistry.broadcast(112, 2);
				break;
			default:
				HandlerRegistry.broadcast(111, 2);
			}
		} else {
			int resId = 0;
			switch (resp.errCode) {
			// 微信分享成功
			case BaseResp.ErrCode.ERR_OK:
				resId = R.string.share_success;
				break;
			// 用户取消
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				resId = R.string.share_cancel;
				break;
			// 微信不支持分享到朋友圈
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				resId = R.string.share_unsupport_timeline;
				break;
			default:
				resId = R.string.share_failure;
				break;
			}
			Toast.makeText(this, this.getResources().getString(resId), Toast.LENGTH_SHORT).show();
		}
		// Runs after every response, whichever branch handled it.
		finish();
	}

	private void launchApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
	}
}
