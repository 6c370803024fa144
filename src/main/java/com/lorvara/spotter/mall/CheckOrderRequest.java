/*
 * Builds the URL for an order check by order code. The set type picks the path: goods orders or
 * party orders.
 */
package com.lorvara.spotter.mall;

import com.lorvara.callback.LabeledField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class CheckOrderRequest extends ApiRequest {
    @LabeledField(value = "ordercode")
	String orderCode;

    /**
     * Chooses the path in getUrl.
     */
    int type;

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /*
    * @param type 1 for goods orders, any other value for party orders
    * */
    public void setType(int type) {
        this.type = type;
    }

    @Override
	public String getUrl() {
        String url = null;
        // Only 1 picks the goods path; 0, and any other value such as 2, falls through to the
        // party path, so the party URL is the result when setType was never called.
        switch (type){
            case 1 :
                url = RemoteServer.getInstance().getApiHost()+"/goods/checkorder?"+getQueryString();
                break;
            case 0 :
            default:
                url = RemoteServer.getInstance().getApiHost()+"/party/checkorder?"+getQueryString();
                break;
        }
        return url;
	}

}
