/*
 * A reply that holds friend entries and an activation flag.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

import java.util.ArrayList;

public class FriendsResponse extends JsonModel {

    @JsonKey(name = "activate")
    String activated;

    @JsonKey(name = "friends")
    ArrayList<CommonsResponse> friends;

    public boolean isActivated() {
        // Only the exact string 1 counts as activated.
        return "1".equals(activated);
    }

    public ArrayList<CommonsResponse> getFriends() {
        return friends;
    }
}
