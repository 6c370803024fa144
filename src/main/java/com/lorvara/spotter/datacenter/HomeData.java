/*
 * JSON payload model. The inherited parser fills the annotated lists of hot and burst posts,
 * activities, banners and users, and the rankinfo banner. parseJson then builds extra items from
 * plain keys: two TypedItem titles, a Banner header for the hot posts, and a mixed hotSpots list
 * whose element class depends on each entry's type. getAllPosts merges the two post lists into one
 * new list.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData extends JsonModel {
    @JsonKey(key = "hotposts")
    ArrayList<SpotDetail> hotPosts;
    @JsonKey(key = "burstposts")
    ArrayList<SpotDetail> burstPosts;
    @JsonKey(key = "activitylist")
    ArrayList<ActivityInfo> activities;
    @JsonKey(key = "bannerlist")
    ArrayList<Banner> banners;
    @JsonKey(key = "rankinfo")
    Banner rankInfo;
    @JsonKey(key = "userlist")
    ArrayList<User> users;

    //parsed
    TypedItem bannerTitle;
    TypedItem activityTitle;
    /**
     * Stays null when hotspots is missing or empty; otherwise it holds the built items in array
     * order.
     */
    ArrayList<LayoutItem> hotSpots;
    Banner hotPostsHeader;

    public Banner getRankInfo() {
        return rankInfo;
    }

    public ArrayList<SpotDetail> getHotPosts() {
        return hotPosts;
    }

    /**
     * Hot posts come first, then burst posts, and a null list is skipped, so the result is never
     * null. With 2 hot and 3 burst posts it has 5 entries, with the hot ones at index 0 and 1.
     * Only the list is new; its elements are the stored objects.
     */
    public ArrayList<SpotDetail> getAllPosts() {
        ArrayList<SpotDetail> postList = new ArrayList<>();
        if (hotPosts != null) {
            postList.addAll(hotPosts);
        }
        if (burstPosts != null) {
            postList.addAll(burstPosts);
        }
        return postList;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public ArrayList<ActivityInfo> getActivities() {
        return activities;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public TypedItem getBannerTitle() {
        return bannerTitle;
    }

    public TypedItem getActivityTitle() {
        return activityTitle;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // Runs first so the annotated fields are set before the derived ones. optString yields an
        // empty string for a missing key, so both titles and the header are created on every
        // parse.
        super.parseJson(jobj);

        bannerTitle = new TypedItem(
                jobj.optString("bannertitle"), 5);
        activityTitle = new TypedItem(
                jobj.optString("activitytitle"), 5);

        hotPostsHeader = new Banner();
        hotPostsHeader.setTitle(jobj.optString("hotpoststitle"));
        hotPostsHeader.setImgUrl(jobj.optString("hotpostscover"));

        JSONArray sarr = jobj.optJSONArray("hotspots");
        if (sarr != null && sarr.length() > 0) {
            hotSpots = new ArrayList<LayoutItem>();
            for (int i = 0; i < sarr.length(); i++) {
                JSONObject sobj = sarr.optJSONObject(i);
                // Types 0 and 1 become SpotLocation2, 2 a Banner and 3 an ActivityInfo, and any
                // other type adds nothing. optInt gives 0 when type is absent, so such an entry
                // parses as a SpotLocation2.
                switch (sobj.optInt("type")) {
                    case 0:
                    case 1:
                        SpotLocation2 spot = new SpotLocation2();
                        spot.parseJson(sobj);
                        hotSpots.add(spot);
                        break;
                    case 2:
                        Banner banner = new Banner();
                        banner.parseJson(sobj);
                        hotSpots.add(banner);
                        break;
                    case 3:
                        ActivityInfo activity = new ActivityInfo();
                        activity.parseJson(sobj);
                        hotSpots.add(activity);
                        break;
                }
            }
        }
    }

    // the names that screens call these members by
    public ArrayList<SpotDetail> getSpotList() { return getAllPosts(); }
}
