/*
 * Holds one fee string, tagged with the JSON key fee and exposed only through a getter.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class FeeInfo extends JsonModel{

    @JsonKey(key = "fee")
    String fee;

    public String getFee() {
        return fee;
    }

}
