/*
 * Parses an activity's page: the activity itself under "activityinfo", its SpotDetail notes under
 * "notes" and a list of map points under "spots". parseJson fills the points first and then hands
 * the whole object to PagedList for the notes. The object is also a LayoutItem, with order 0 and
 * layout type 282, so the whole response can sit in a list as a single row.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;
import com.lorvara.util.LatLng2;

@RegisterItem(itemClass = SpotDetail.class, listKey = "notes")
public class ActivityListResponse extends PagedList<SpotDetail> implements LayoutItem {

    public ActivityListResponse() {

    }

    public boolean[] getFlags() {
        return flags;
    }

    /**
     * A one-element array rather than a plain boolean, so a holder that calls getFlags can flip
     * flags[0] in place and every other reader sees the change.
     */
    boolean[] flags;
    {
        flags = new boolean[] {false};
    }

    @JsonKey(name = "activityinfo")
    ActivityInfo activityInfo;

    /**
     * Stays null when the response has no "spots" array or it is empty, so callers must check for
     * null before iterating.
     */
    ArrayList<LatLng2> spots;

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public ArrayList<SpotDetail> getNotes() {
        return getItems();
    }

    public ArrayList<LatLng2> getSpots() {
        return spots;
    }

    /**
     * The loaded count here is the stid of the last note, not a number of items, so it can serve
     * as the position to load after. For example, notes whose stids end in 57 give 57. An empty
     * list gives 0.
     */
    @Override
    public int getLoadedCount() {
        final int size = getItemCount();
        return size <= 0 ? 0 : getItem(size - 1).getStid();
    }

    public boolean isSpotsEnabled() {
        return spotsEnabled;
    }

    boolean spotsEnabled;

    @Override
    public void parseJson(JSONObject json) {
        // Points are read by hand because PagedList only fills the registered "notes" list.
        // optDouble gives NaN for a missing "lat" or "lng".
        JSONArray array = json.optJSONArray("spots");
        if(array != null && array.length() > 0) {
            spots = new ArrayList<LatLng2>();
            for(int index = 0; index < array.length(); index ++) {
                JSONObject spotJson = array.optJSONObject(index);
                LatLng2 spot = new LatLng2(spotJson.optDouble("lat"), spotJson.optDouble("lng"));
                spots.add(spot);
            }
        }
        // Runs after the points are read, so the notes, the activity and other keyed fields are
        // filled by the base parser.
        super.parseJson(json);
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 282;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
