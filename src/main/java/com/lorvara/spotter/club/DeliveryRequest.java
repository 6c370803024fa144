/*
 * Describes a delivery call to the API host: four string fields, each tagged with a key through
 * LabeledField or NamedField, are filled by setters, and getPath appends the inherited query
 * string to the delivery endpoint.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.datacenter.ApiRequest;
import com.lorvara.spotter.datacenter.RemoteServer;

public class DeliveryRequest extends ApiRequest {

    @LabeledField(value = "prid")
    String productId;
    @LabeledField(value = "ctid")
    String categoryId;
    @LabeledField(value = "diid")
    String deliveryId;
    @NamedField(value = "goods")
    String goods;

    public DeliveryRequest() {
        super();
        // The request starts out marked valid, and none of the setters below change that flag.
        setValid(true);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    @Override
    public String getPath() {
        RemoteServer server = RemoteServer.getInstance();
        return server.getApiHost()+"/function/delivery?"+getQueryString();
    }
}
