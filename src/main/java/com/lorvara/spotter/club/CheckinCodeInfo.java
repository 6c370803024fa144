/*
 * Holds a check-in code reply: the user's own code, the check-in code and an integer type, filled
 * from the JSON keys mycode, checkincode and type named on each field.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class CheckinCodeInfo extends JsonModel {

    @JsonKey(value = "mycode")
    String myCode;
    @JsonKey(value = "checkincode")
    String checkinCode;
    @JsonKey(value = "type")
    int type;

    public int getType() {
        return type;
    }

    public String getMyCode() {
        return myCode;
    }

    public String getCheckinCode() {
        return checkinCode;
    }
}
