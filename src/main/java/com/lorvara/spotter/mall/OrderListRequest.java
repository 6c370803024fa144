/*
 * Builds the paged, location-aware request for the goods order list, with the type sent as the
 * "type" parameter.
 */
package com.lorvara.spotter.mall;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class OrderListRequest extends PagedGeoRequest {
	@LabeledField(value="type")
	String type;
	
	public void setType(String type){
		this.type = type;
	}
	
	@Override
	public String getUrl() {
		return RemoteServer.getInstance().getApiHost()+"/goods/orderlist?"+getQueryString();
	}
	
}
