/*
 * Reads the SMSID value from a JSON reply into smsId, which can then only be read.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class SmsIdResult extends JsonModel {
    
    @JsonKey(key = "SMSID")
    String smsId;
    
    public String getSmsId() {
        return smsId;
    }
}
