/*
 * Builds the takepart request for a stick, sending stid and aurid as labeled fields and the
 * content as a named field.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;

public class TakePartRequest extends ApiRequest {
    @LabeledField(name = "stid")
    String stickId;

    @LabeledField(name = "aurid")
    String aurId;

    @NamedField(name = "contents")
    String content;

    public void setStickId(String stickId) {
        this.stickId = stickId;
    }

    public void setAurId(String aurId) {
        this.aurId = aurId;
    }

    /**
     * The content is sent as given, whereas SaveCommentRequest first wraps its text into a JSON
     * array.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getUrl() {
        return RemoteServer.getInstance().getApiHost() + "/stick/takepart?" + getQueryString();
    }
}
