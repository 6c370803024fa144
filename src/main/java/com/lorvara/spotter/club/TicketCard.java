/*
 * Holds one ticket card parsed from JSON: front-side text and image, plus the back-side header,
 * title, QR string and image. The linked PartyDetail and owning User carry no JsonKey and are
 * attached afterwards through setParty and setOwner.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.User;

public class TicketCard extends JsonModel {
    @JsonKey(key = "code")
    String code;

    @JsonKey(key = "title")
    String title;

    @JsonKey(key = "landmark")
    String landmark;

    /**
     * desc is declared with key frontdesc and altKey desc. backHeader and backTitle below follow
     * the same pattern, and backHeader's altKey is the same "title" key that title reads.
     */
    @JsonKey(key = "frontdesc", altKey = "desc")
    String desc;

    @JsonKey(key = "validstr")
    String validStr;//有效日期

    @JsonKey(key = "frontimg")
    SpotPhoto frontImg;

    @JsonKey(key = "backheader", altKey = "title")
    String backHeader;

    @JsonKey(key = "ticketname", altKey = "backtitle")
    String backTitle;

    @JsonKey(key = "qrstr")
    String qrStr;

    @JsonKey(key = "backimg")
    SpotPhoto backImg;

    PartyDetail party; //与卡片关联的活动信息
    User owner;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public void setParty(PartyDetail party) {
        this.party = party;
    }

    public PartyDetail getParty() {
        return party;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public User getOwner() {
        return owner;
    }

    public String getBackHeader() {
        return backHeader;
    }

    public String getBackTitle() {
        return backTitle;
    }

    public String getValidStr() {
        return validStr;
    }

    public SpotPhoto getFrontImg() {
        return frontImg;
    }

    public SpotPhoto getBackImg() {
        return backImg;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getQrStr() {
        return qrStr;
    }
}
