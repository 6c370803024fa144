/*
 * One coupon from the server, with its code, validity text, title, detail, description, image and
 * background image read from the matching JSON keys, offered as a list item.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;

public class Coupon extends JsonModel implements LayoutItem {
    @JsonKey(value = "code")
    String code;
    @JsonKey(value = "validstr")
    String validStr;
    @JsonKey(value = "title")
    String title;
    @JsonKey(value = "detail")
    String detail;
    @JsonKey(value = "desc")
    String desc;
    @JsonKey(value = "img")
    String img;
    @JsonKey(value = "backimg")
    String backImg;

    public String getCode() {
        return code;
    }

    public String getValidStr() {
        return validStr;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getBackImg() {
        return backImg;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        // A fixed layout type shared by every coupon, while getOrder always returns 0 and
        // getContent returns the coupon itself.
        return 670;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
