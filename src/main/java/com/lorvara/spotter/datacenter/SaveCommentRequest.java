/*
 * Builds the request that posts a comment on a stick or a party, wrapping plain text into the
 * contents JSON array. The type picks both the endpoint and the fields that receive the target and
 * owner ids, so setType must come before setTargetId and setAurOrHostId. The request reports
 * itself as not retryable.
 */
package com.lorvara.spotter.datacenter;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class SaveCommentRequest extends BaseLocationRequest {
    int type = 1;

    @LabeledField(name = "stid") String stickId;

    @LabeledField(name = "aurid") String aurId;
    @LabeledField(name = "hosturid") String hostUrid;

    @LabeledField(name = "aturid") String atUrid;

    @LabeledField(name = "pid") String partyId;

    @NamedField(name = "contents") String contentJson;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Type 4 fills pid; any other type, the default 1 included, fills stid.
     */
    public void setTargetId(String targetId) { //stickId or partyId
        switch (type) {
            case 4:
                partyId = targetId;
                break;
            default:
                stickId = targetId;
                break;
        }
    }

    public void setAurOrHostId(String aurOrHostId) { //type 4: hosturid, 其他: aurid
        switch (type) {
            case 4:
                hostUrid = aurOrHostId;
                break;
            default:
                aurId = aurOrHostId;
                break;
        }
    }

    public void setAtUrid(String atUrid) {
        this.atUrid = atUrid;
    }

    public void setContent(String content) {
        try {
            // The text becomes a one-element array: for "hi", the array holds one object with type
            // "1", content "hi" and an empty info.
            JSONArray contentArray = new JSONArray();
            JSONObject jsonContent = new JSONObject();
            jsonContent.put("type", "1");
            jsonContent.put("content", content);
            jsonContent.put("info", "");
            contentArray.put(jsonContent);
            contentJson = contentArray.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public String getUrl() {
        switch (type) {
            case 4:
                return RemoteServer.getInstance().getApiHost() + "/party/savecomment?" + getQueryString();
            default:
                return RemoteServer.getInstance().getApiHost() + "/stick/savecomment?" + getQueryString();
        }
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
