/*
 * User reply that also holds a list of AuthorDetail under "commons"; after the parent parses,
 * parseJson stores the list's size through setCommon.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonsResponse extends User {

    @JsonKey(key = "commons")
    ArrayList<AuthorDetail> commons;

    public ArrayList<AuthorDetail> getCommons() {
        return commons;
    }

    public int getCommonCount() {
        List<AuthorDetail> list = getCommons();
        // A missing list counts as 0.
        return list == null ? 0 : list.size();
    }

    /**
     * The list must be non-null and i within its range.
     */
    public SpotLocation2 getCommon(int i) {
        return getCommons().get(i);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        setCommon(getCommonCount());
    }

}
