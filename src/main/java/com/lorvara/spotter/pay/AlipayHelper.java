/*
 * Starts an Alipay payment and reports the outcome to the handler given at construction. pay
 * parses the order JSON, then on a new thread runs PayTask.payV2 with its payurl field. It wraps
 * the returned map in AlipayResult and picks a message code from resultStatus. Because the work
 * runs on its own thread, pay returns at once and results arrive only as handler messages.
 */
package com.lorvara.spotter.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {
private final String TAG="AlipayHelper";
	
	private Activity activity;
	private Handler handler;
	
	public AlipayHelper(Activity activity, Handler handler){
		this.activity=activity;
		this.handler=handler;
	}

	public void pay(final String orderJson) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				//Alipay
				try {
					JSONObject jsonObject = new JSONObject(orderJson);
					PayTask payTask = new PayTask(activity);
					// The argument must be JSON with a payurl field; invalid JSON throws here and
					// is reported as 111.
					Map<String, String> result = payTask.payV2(jsonObject.optString("payurl"), true);
					Logger.debug(TAG, "Alipay, result="+result);
					AlipayResult alipayResult = new AlipayResult(result);
					// Codes are matched as substrings. A map without resultStatus leaves it null,
					// so contains throws and the catch reports 111.
					if(alipayResult.resultStatus.contains("9000") || alipayResult.resultStatus.contains("8000")) {
						// success or still processing: nothing to report
                    }else if (alipayResult.resultStatus.contains("6001")) {
						HandlerRegistry.sendEmpty(handler, 112);
                    }else if (alipayResult.resultStatus.contains("4000") || alipayResult.resultStatus.contains("6002")) {
						HandlerRegistry.sendEmpty(handler, 111);
					}else{
						HandlerRegistry.sendEmpty(handler, -1);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					HandlerRegistry.sendEmpty(handler, 111);
					
				}
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
