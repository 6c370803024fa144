/*
 * Holds one activity as parsed from JSON, where several keys accept an alternate name, such as
 * "description" or "content". It can travel in a Parcel through CREATOR and can be shown as a list
 * row through LayoutItem, NamedItem and HasLabel. The row's layout type is typeCode, 281 unless
 * setTypeCode changes it, and its order is fixed at 200.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

public class ActivityInfo extends ParcelableEntity implements LayoutItem, NamedItem, HasLabel {

    @JsonKey(name = "ACID")
    String activityId;

    @JsonKey(name = "title")
    String title;

    /**
     * Either the "description" key or the "content" key fills this field, so an activity gets its
     * text from whichever of the two the server sends.
     */
    @JsonKey(name = "description", alternate = "content")
    String content;

    @JsonKey(name = "img", alternate = "imgurl")
    String imgUrl;

    @JsonKey(name = "postnum")
    String postNum;

    @JsonKey(name = "usernum")
    String userNum;

    @JsonKey(name = "summary")
    String summary;

    @JsonKey(name = "locId")
    String locationId;

    @JsonKey(name = "landmark")
    String landmark;

    @JsonKey(name = "state")
    int state;

    /**
     * Kept as the raw string; getTypeValue turns it into an int on demand through
     * FormatUtil.parseInt.
     */
    @JsonKey(name = "stype", alternate = "type")
    String type;

    boolean enabled;

    boolean checked;

    /**
     * Becomes the layout type that getLayoutType reports, so a caller can draw the same activity
     * with a different row layout by calling setTypeCode.
     */
    int typeCode = 281;



    public ActivityInfo() {

    }

    public String getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return content;
    }

    @Override
    public String getImageUrl() {
        return imgUrl;
    }

    public String getPostNum() {
        return postNum;
    }

    public String getUserNum() {
        return userNum;
    }

    /**
     * summary serves as the HasLabel text and also as the getTag alias further down.
     */
    @Override
    public String getLabel() {
        return summary;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setEnabled(final boolean value) {
        enabled = value;
    }

    public int getState() {
        return state;
    }

    public void setChecked(final boolean value) {
        checked = value;
    }

    public int getTypeValue() {
        return FormatUtil.parseInt(type);
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    /**
     * createFromParcel starts from an empty instance and fills it with readFields, so each field
     * the base class writes comes back unchanged.
     */
    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(final Parcel in) {
            final ActivityInfo item = new ActivityInfo();
            item.readFields(in);
            return item;
        }

        @Override
        public ActivityInfo[] newArray(final int size) {
            return new ActivityInfo[size];
        }
    };

    @Override
    public int getOrder() {
        return 200;
    }

    public void setTypeCode(final int value) {
        typeCode = value;
    }

    @Override
    public int getLayoutType() {
        return typeCode;
    }

    /**
     * The row's content is the ActivityInfo object itself, so a view can read every getter from
     * it.
     */
    @Override
    public Object getContent() {
        return this;
    }

    // the names that screens call these members by
    public String getContentText() { return content; }
    public String getImgUrl() { return imgUrl; }
    public String getName() { return title; }
    public String getTag() { return summary; }
}
