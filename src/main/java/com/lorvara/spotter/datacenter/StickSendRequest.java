/*
 * Builds the stick send call from a stick id, an acceptor urid and a recipient list. getPath adds
 * the inherited query string to the API host and the send route.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class StickSendRequest extends ApiRequest {
    
    /**
     * Both int fields stay 0 unless their setters are called.
     */
    @LabeledField(value = "stid")
    int stickId;
    @LabeledField(value = "aurid")
    int acceptorUrid;
    @NamedField(value = "to_urids")
    String toUrids;
    
    public void setStickId(int stickId) {
        this.stickId = stickId;
    }
    
    public void setAcceptorUrid(int acceptorUrid) {
        this.acceptorUrid = acceptorUrid;
    }
    
    public void setToUrids(String toUrids) {
        this.toUrids = toUrids;
    }
        
    @Override
    public String getPath() {
        return RemoteServer.getInstance().getApiHost() + "/stick/send?" + getQueryString();
    }

}
