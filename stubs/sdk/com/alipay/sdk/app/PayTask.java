// Stand-in for Alipay's PayTask: no Alipay client here, so every payment ends unpaid, as cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers the result map of a payment the user left: resultStatus 6001, nothing paid. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "cancelled");
		result.put("result", "");
		return result;
	}
}
