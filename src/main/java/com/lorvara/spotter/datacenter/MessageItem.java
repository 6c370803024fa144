/*
 * Models one message or notice read from JSON, where the annotated fields accept alternate keys so
 * two reply shapes fill the same fields, e.g. MSID or NTID. parseJson runs the annotated parse
 * first, then builds the sender from whichever id, name and nickname keys are present, and adds a
 * relation and a location when their keys exist. The numeric type from getOrder drives both the
 * predicates, which match type 11 plus a subtype, and getLayoutType, which picks between two
 * layouts.
 */
package com.lorvara.spotter.datacenter;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.util.FormatUtil;

public class MessageItem extends JsonModel implements LayoutItem {
    @JsonKey(key = "MSID", altKey = "NTID")
    private String msId;

    /**
     * The id is kept as the JSON string and parsed through FormatUtil.parseInt on every call.
     */
    public int getMsId() {
        return FormatUtil.parseInt(msId);
    }

    /**
     * The type string parsed to an int. The predicates and getLayoutType both use this value.
     */
    @Override
    public int getOrder() {
        return FormatUtil.parseInt(msgType);
    }

    @JsonKey(key = "type", altKey = "Type")
    private String msgType;

    /**
     * Stored back as text, e.g. 11 becomes "11", so getOrder parses it the same way as parsed
     * JSON.
     */
    public void setMsgType(int msgType) {
        this.msgType = "" + msgType;
    }

    @JsonKey(key = "stype")
    int subType;

    public int getSubType() {
        return subType;
    }

    @JsonKey(key = "time", altKey = "CreatedTime")
    private String createdTime;

    /**
     * The timestamp is kept as the JSON string and parsed as a long on each call.
     */
    public long getCreatedTime() {
        return FormatUtil.parseLong(createdTime);
    }

    @JsonKey(key = "state")
    private int state;

    public void setCreatedTime(long createdTime) {
        this.createdTime = "" + createdTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private boolean read = false;

    User fromUser;

    /**
     * Returns "" only while no sender exists. After parseJson a sender object is always present,
     * even if its id key was missing.
     */
    public String getFromUserId() {
        if (fromUser != null) return fromUser.getUrid();
        else return "";
    }

    public User getFromUser() {
        return fromUser;
    }

    /**
     * Read from "content", "Content" or "str1", following the annotation's key order.
     */
    @JsonKey(key = "content", altKey = "Content", fallbackKey = "str1")
    String content;

    public String getContentText() {
        return content;
    }

    Object payload;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    LocationInfo location;

    public LocationInfo getLocation() {
        return location;
    }

    /**
     * Type 11 with subtype 1. Example: type 11 with subtype 7 fails here but passes
     * isFriendAction.
     */
    public boolean isSystemNotice() {
        return 11 == getOrder() && getSubType() == 1;
    }

    public boolean isFriendAction() {
        return 11 == getOrder() && (getSubType() == 2 || getSubType() == 7);
    }

    public boolean isPraise() {
        return 11 == getOrder() && getSubType() == 16;
    }

    public boolean isCommentReply() {
        return 11 == getOrder() && getSubType() == 17;
    }

    public boolean isRateAction() {
        return 11 == getOrder() && getSubType() == 18;
    }

    public boolean isVisitAction() {
        return 11 == getOrder() && getSubType() == 30;
    }

    public boolean isAnotherAction() {
        return 11 == getOrder() && getSubType() == 31;
    }

    RelationInfo relation;

    public RelationInfo getRelation() {
        return relation;
    }

    public void setRelation(RelationInfo relation) {
        this.relation = relation;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // A new sender replaces any earlier one on every parse. Relation and location, by
        // contrast, are only assigned when their keys exist.
        fromUser = new User();
        if (jsonObject != null) {
            // In each pair below the first key wins when both are present, e.g. fromURID over
            // RURID.
            if (jsonObject.has("fromURID")) {
                fromUser.setUrid(jsonObject.optString("fromURID"));
            } else if (jsonObject.has("RURID")) {
                fromUser.setUrid(jsonObject.optString("RURID"));
            }
            if (jsonObject.has("fromUsername")) {
                fromUser.setUsername(jsonObject.optString("fromUsername"));
            } else if (jsonObject.has("RUser")) {
                fromUser.setUsername(jsonObject.optString("RUser"));
            }
            if (jsonObject.has("Rnickname")) {
                fromUser.setNickname(jsonObject.optString("Rnickname"));
            } else if (jsonObject.has("Fnickname")) {
                fromUser.setNickname(jsonObject.optString("Fnickname"));
            }

            if (jsonObject != null && jsonObject.has("relation")) {
                relation = new RelationInfo();
                relation.setRelation(jsonObject.optString("relation"));
            }

            // Only "lat" is checked. If "lng" is missing, optDouble returns NaN for the longitude.
            if (jsonObject != null && jsonObject.has("lat")) {
                location = new LocationInfo();
                location.setLatitude(jsonObject.optDouble("lat"));
                location.setLongitude(jsonObject.optDouble("lng"));
            }
        }
    }

    @Override
    public int getLayoutType() {
        // Example: types 2, 3, 5, 6 and 13 give layout 410, while type 11 or a type that fails to
        // parse gives 411.
        switch (getOrder()) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 13:
                return 410;
            default:
                return 411;
        }
    }

    @Override
    public Object getContent() {
        return this;
    }

    // the names that screens call these members by
    public int getMsgType() { return getOrder(); }
}
