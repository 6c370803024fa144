/*
 * Reads privacy from JSON. Only the exact string "2" counts as restricted; null or any other value
 * does not.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class PrivacyResult extends JsonModel {
    @JsonKey(key = "privacy")
    String privacy;
    
    public boolean isPrivacyRestricted(){
        return "2".equals(this.privacy);
    }
}
