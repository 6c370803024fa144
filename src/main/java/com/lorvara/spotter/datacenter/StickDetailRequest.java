/*
 * Builds a POST request for a single stick, for a stick reached through a share, or for an album
 * detail, chosen by type (default 1). Some setters reroute their value according to the type in
 * force when they are called, so setType or setUser must come first.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class StickDetailRequest extends ApiRequest {
    @LabeledField(value = "id")
    String itemId;

    @LabeledField(value = "stid")
    String stId;

    @LabeledField(value = "aurid")
    String aurId;

    @LabeledField(value = "token")
    String token;

    @LabeledField(value = "type")
    int type=1;

    User user;

    @LabeledField(value= "source")
    String source;

    public StickDetailRequest(){
        setUsePost(true);
    }

    public void setType(int type){
        this.type = type;
    }

    public void setItemId(String itemId){
        this.itemId = itemId;
        // With type 3 the id goes out as token and itemId is cleared, so "abc" becomes token
        // "abc". With type 4 it is also sent as stid.
        if (type == 3) {
            token = itemId;
            this.itemId = null;
        }
        if (type == 4) {
            stId = itemId;
        }
    }

    public String getItemId(){ return itemId;}

    public void setStId(String stid) {
        this.stId = stid;
    }

    public void setAurId(String aurId){
        this.aurId = aurId;
    }

    public void setUser(User user){
        this.user = user;
        // A non-null user sets aurId from its id and switches to type 4; a null user changes only
        // the stored field.
        if (user != null) {
            this.aurId = user.getUrid();
            setType(4);
        }
    }

    public User getUser(){
        return user;
    }

    public void setSource(String source){
        this.source = source;
        // Under type 4 the value is sent as aurId instead, replacing any id that setUser put
        // there.
        if (type == 4) {
            aurId = source;
            this.source=null;
        }
    }

    @Override
    public String getUrl() {
        String baseUrl = null;
        switch (type) {
            case 3:
                baseUrl = RemoteServer.getInstance().getApiHost() + "/stick/fromshare?";
                break;
            case 4:
                baseUrl =RemoteServer.getInstance().getApiHost() + "/album/detail?";
                break;
            default:
                baseUrl =RemoteServer.getInstance().getApiHost() + "/stick/findone?";
                break;
        }
        return baseUrl + getQueryString();
    }
}
