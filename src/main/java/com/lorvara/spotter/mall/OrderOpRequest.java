/*
 * Builds a request for an operation on one order, sending the order code and the op string as
 * parameters to the goods order-op path.
 */
package com.lorvara.spotter.mall;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class OrderOpRequest extends ApiRequest {
	@LabeledField(value = "ordercode")
	String orderCode;
	@LabeledField(value = "op")
	String op;
	
	/**
	 * Is never set in the code here; it only goes into the switch in getUrl, whose cases all
	 * break.
	 */
	int opFlag;
	
	public void setOrderCode(String orderCode){
		this.orderCode = orderCode;
	}

	public void setOp(String op){
		this.op = op;
	}

	@Override
	public String getUrl() {
		switch(opFlag){
			case 1:
			case 0:
			default:
				break;
		}
		// The URL is the same for every opFlag value.
		return RemoteServer.getInstance().getApiHost()+"/goods/orderop?"+getQueryString();
	}
	

}
