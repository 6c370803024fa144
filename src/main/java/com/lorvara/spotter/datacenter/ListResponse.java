/*
 * Parses a response made of a state code, a count under "num" and a single ChatMessage under
 * "data". All three fields come only from JSON, since none has a setter.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class ListResponse extends JsonModel {

    public ListResponse() {

    }

    @JsonKey(name = "state")
    int state;

    public int getState() {
        return state;
    }

    @JsonKey(name = "num")
    int num;

    public int getNum() {
        return num;
    }

    @JsonKey(name = "data")
    ChatMessage data;

    public ChatMessage getData() {
        return data;
    }
}
