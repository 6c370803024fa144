/*
 * A trade entry parsed from JSON through its JsonKey fields: amount, title, location id, sender,
 * time and source. Its type serves both as the list order and as getTradeType, and every record
 * uses layout 486.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.spotter.datacenter.User;

//486
public class TradeRecord extends JsonModel implements LayoutItem {
    @JsonKey(key = "UFID")
    int ufid;

    @JsonKey(key = "type")
    int type;

    @JsonKey(key = "amount")
    String amount;

    @JsonKey(key = "title")
    String title;

    @JsonKey(key = "LocID")
    String locId;

    @JsonKey(key = "fromurid")
    String fromUrId;

    @JsonKey(key = "fromnickname")
    String fromNickname;

    @JsonKey(key = "createdtime")
    String createdTime;

    @JsonKey(key = "from")
    int from;

    public int getUfid() {
        return ufid;
    }

    @Override
    public int getOrder() {
        return type;
    }

    @Override
    public int getLayoutType() {
        return 486;
    }

    @Override
    public Object getContent() {
        return this;
    }

    public int getTradeType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    public void setFromUrId(String fromUrId) {
        this.fromUrId = fromUrId;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getLocId() {
        return locId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public User toUserInfo() {
        // Builds a new User from the sender's urid and nickname on each call; the two setters let
        // a caller replace those values first.
        return new User(fromUrId, fromNickname);
    }
}
