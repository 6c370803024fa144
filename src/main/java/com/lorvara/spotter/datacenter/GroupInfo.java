/*
 * A user entry that also carries a group's member count, last title, last join time and role.
 * State is not read from JSON: callers set it and then test it for 1 or 2.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.util.StringUtil;

public class GroupInfo extends User {

    @JsonKey(name = "num")
    int num;

    @JsonKey(name = "lasttitle")
    String lastTitle;

    @JsonKey(name = "lastjointime")
    String lastJoinTime;

    @JsonKey(name = "role")
    int role;

    public int getNum() {
        return num;
    }

    public String getLastJoinTime() {
        return lastJoinTime;
    }

    public String getLastTitle() {
        // A missing or empty title falls back to a fixed default text.
        return StringUtil.isNotEmpty(lastTitle) ? lastTitle : "活动";
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Set only through setState, and 0 until then, so both tests give false.
     */
    int state;

    public void setState(int state) {
        this.state = state;
    }

    public boolean isStateOne() {
        return state == 1;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

    @Override
    public int getLayoutType() {
        return 501;
    }
}
