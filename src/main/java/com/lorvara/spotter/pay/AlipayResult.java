/*
 * Holds the resultStatus, memo and result entries of an Alipay payV2 result map, with a table of
 * status codes to display messages. The table is built once in a static block when the class
 * loads. The constructor copies each entry by key, leaving a field null when its key is absent.
 */
package com.lorvara.spotter.pay;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AlipayResult {

	public String resultStatus = null;
	public String memo = null;
	public String result = null;
	
	public boolean succeeded = false;
	/**
	 * Fifteen status codes, each mapped to a message; 4000 and 4006 share one text, as do 8000 and
	 * 6004.
	 */
	private final static Map<String,String> STATUS_MESSAGES=new HashMap<String,String>();
	
	static {
		String key = null;
		key="9000"; STATUS_MESSAGES.put(key, "订单支付成功");
		key="8000"; STATUS_MESSAGES.put(key, "正在处理中");
		key="4000"; STATUS_MESSAGES.put(key, "订单支付失败");
		key="4001"; STATUS_MESSAGES.put(key, "数据格式不正确");
		key="4003"; STATUS_MESSAGES.put(key, "该用户绑定的支付宝账户被冻结或不允许支付");
		key="4004"; STATUS_MESSAGES.put(key, "该用户已解除绑定");
		key="4005"; STATUS_MESSAGES.put(key, "绑定失败或没有绑定");
		key="4006"; STATUS_MESSAGES.put(key, "订单支付失败");
		key="4010"; STATUS_MESSAGES.put(key, "重新绑定账户");
		key="5000"; STATUS_MESSAGES.put(key, "重复请求");
		key="6000"; STATUS_MESSAGES.put(key, "支付服务正在进行升级操作");
		key="6001"; STATUS_MESSAGES.put(key, "用户中途取消支付操作"); //user cancelled
		key="6002"; STATUS_MESSAGES.put(key, "网络连接出错");
		key="6004"; STATUS_MESSAGES.put(key, "正在处理中");
		key="7001"; STATUS_MESSAGES.put(key, "网页支付失败");
		
	}
	
	/**
	 * A null map leaves all three fields null. Keys other than the three known ones are ignored,
	 * and TextUtils.equals returns false for a null key, so it matches none.
	 */
	public AlipayResult(Map<String, String> rawResult) {
		
		if (rawResult == null) {
			return;
		}

		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	@Override
	public String toString() {
		// A null field prints as the text null inside its braces.
		return "resultStatus={"+resultStatus+"};memo={"+memo+"};result={"+result+"}";
	}
	
}
