/*
 * Builds one request against the API host that either collects or deletes, chosen by op: 1 when
 * collecting, 2 otherwise, and -1 for a note deletion. getUrl picks the path from op and appends
 * getQueryString.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class NoteCollectRequest extends ApiRequest {
    @LabeledField(value = "stid")
    String stid;

    @LabeledField(value = "noids")
    String noIds;

    @LabeledField(value = "aurid")
    String aurId;

    @LabeledField(value = "op")
    int op;

    public void setStid(int stid) {
        this.stid = stid+"";
    }

    public void setAurId(int aurId){
        this.aurId = aurId+"";
    }

    public void setOpFlag(boolean collect){
        if (collect) {
            op=1;
        } else {
            op = 2;
        }
    }

    /**
     * Switches the request to note deletion: op becomes -1 and the id is wrapped in parentheses,
     * so 17 gives "(17)".
     */
    public void markDeleted(int noId){
        op = -1;
        this.noIds = "(" + noId + ")";
    }

    public int getOp(){
        return op;
    }


    @Override
    public String getUrl() {
        String baseUrl = null;
        // Every op other than -1, including the unset 0, goes to /stick/collect.
        switch (op) {
            case -1:
                baseUrl = RemoteServer.getInstance().getApiHost() + "/note/delete?";
                break;
            default:
                baseUrl = RemoteServer.getInstance().getApiHost() + "/stick/collect?";
                break;
        }
        return baseUrl + getQueryString();
    }
}
