/*
 * Holds one promotional banner parsed from JSON: its title, image, text, the jump and jump-type
 * values, a link URL and party info. It is drawn as layout type 181. getOrder and getJumpType both
 * parse jumpType into an int, so the jump type also decides how banners are ordered. extra can
 * carry any object that a caller attaches; it is never read from JSON.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.util.FormatUtil;

public class Banner extends JsonModel implements LayoutItem, NamedItem {

    @JsonKey(name = "title")
    String title;
    @JsonKey(name = "imgurl")
    String imgUrl;
    @JsonKey(name = "content", alternate = "desc")
    String content;
    @JsonKey(name = "jump")
    String jump;
    @JsonKey(name = "jumptype")
    String jumpType;
    @JsonKey(name = "url", alternate = "linkurl")
    String url;
    @JsonKey(name = "partyinfo")
    String partyInfo;

    /**
     * Set only through setExtra, so each new or parsed Banner starts with extra as null.
     */
    Object extra;

    public Banner() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getImageUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentText() {
        return content;
    }

    public String getJump() {
        return jump;
    }

    public String getUrl() {
        return url;
    }

    public String getPartyInfo() {
        return partyInfo;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * The sort order comes from the jump-type string through FormatUtil.parseInt, the same value
     * getJumpType returns.
     */
    @Override
    public int getOrder() {
        return FormatUtil.parseInt(jumpType);
    }

    @Override
    public int getLayoutType() {
        return 181;
    }

    @Override
    public Object getContent() {
        return this;
    }

    // the names that screens call these members by
    public String getDescription() { return content; }
    public String getImgUrl() { return imgUrl; }
    public int getJumpType() { return FormatUtil.parseInt(jumpType); }
    public String getLink() { return url; }
}
