/*
 * Single party notice parsed from JSON and shown as a list item: it reports layout type 628, uses
 * the parsed notice id as its key and returns itself as the item content.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.ItemIdentifiable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.util.FormatUtil;

public class PartyNotice extends JsonModel implements LayoutItem, ItemIdentifiable {

    @JsonKey(name = "PNID") String noticeId;
    @JsonKey(name = "noticetime") String noticeTime;
    @JsonKey(name = "content") String content;
    @JsonKey(name = "title") String title;
    /**
     * Defaults to "0" so getPartyId returns "0" rather than null when the JSON has no PID.
     */
    @JsonKey(name = "PID") String partyId = "0";
    @JsonKey(name = "hosturid") String hostUrid;
    @JsonKey(name = "state") int state;

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public String getContentText() {
        return content;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHostUrid(String hostUrid) {
        this.hostUrid = hostUrid;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getTitle() {
        return title;
    }

    public String getHostUrid() {
        return hostUrid;
    }

    boolean isConfirmed() {
        // Only state 2 counts as confirmed; every other value, including the default 0, is not.
        return 2 == state;
    }

    @Override
    public int getKey() {
        // The key is the numeric form of the notice id string.
        return FormatUtil.parseInt(noticeId);
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 628;
    }

    @Override
    public Object getContent() {
        return this;
    }
}
