/*
 * JSON model holding the shareinfo object and the stid integer, read through JsonKey and returned
 * by getters.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class ShareResponse extends JsonModel {
    @JsonKey(key = "shareinfo")
    ShareContent shareInfo;
    @JsonKey(key = "stid")
    int shareTypeId;

    public ShareContent getShareInfo() {
        return shareInfo;
    }

    public int getShareTypeId() {
        return shareTypeId;
    }
}
