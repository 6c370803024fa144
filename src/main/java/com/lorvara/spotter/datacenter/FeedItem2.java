/*
 * One feed entry: a User with feed id, content id, time, type and description, shown as a list
 * row. Its type picks both the row layout and the order, and the list holding it can attach a date
 * header span.
 */
package com.lorvara.spotter.datacenter;

import android.text.Spannable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;

public class FeedItem2 extends User implements LayoutItem {

    @JsonKey(key = "AFID")
    int afId;
    @JsonKey(key = "contentID")
    String contentId;
    @JsonKey(key = "time", altKey = "actime")
    String actTime;
    @JsonKey(key = "type")
    int type;
    @JsonKey(key = "description")
    String description;

    /**
     * Date header text; it stays null unless setSpanned is called.
     */
    Spannable spanned;
    SpotDetail extra;

    public int getAfId() {
        return afId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDescription() {
        return description;
    }

    public String getActTime() {
        return actTime;
    }

    public void setExtra(SpotDetail note) {
        extra = note;
    }

    public Object getExtra() {
        return extra;
    }

    public void setSpanned(Spannable value) {
        this.spanned = value;
    }

    public Spannable getSpanned() {
        return spanned;
    }

    @Override
    public int getOrder() {
        return type;
    }

    @Override
    public int getLayoutType() {
        int layoutType = type;
        // Type 1 maps to layout 500, and any other type, including 0, maps to 502.
        switch (type) {
        case 1:
            layoutType = 500;
            break;
        default:
            layoutType = 502;
        }
        return layoutType;
    }

    @Override
    public Object getContent() {
        return this;
    }

    // the names that screens call these members by
    public String getUserName() { return getDisplayName(); }
}
