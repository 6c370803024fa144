/*
 * Describes a pay call for one order. payType and orderCode carry the labels paytype and
 * ordercode. orderType has no label and only chooses the endpoint path in getUrl.
 */
package com.lorvara.spotter.pay;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class PayRequest extends ApiRequest {

	@LabeledField(value = "paytype")
	int payType;

	@LabeledField(value = "ordercode")
	String orderCode;
	
	int orderType;


	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	
	@Override
	public String getUrl() {
		String url;
		// orderType 1 gives /goods/pay; any other value, including an unset 0, gives /party/pay.
		// Both add getQueryString() to the host from RemoteServer.
		switch (orderType) {
		case 1:
			url = RemoteServer.getInstance().getApiHost() + "/goods/pay?" + getQueryString();
			break;
		default:
			url = RemoteServer.getInstance().getApiHost() + "/party/pay?" + getQueryString();
			break;
		}
		return url;
	}
	
	
}
