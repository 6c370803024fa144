/*
 * Builds the request that saves a note, copying its header, JSON contents and sharing settings
 * into named fields when the note is set. The endpoint depends on whether the note fades, and with
 * no note set getUrl gives no URL. The other setters fill pid, acid, weather_state and muid
 * independently of the note. stick starts at 1, and no setter here changes it.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.NamedField;
import com.lorvara.util.FormatUtil;

public class SaveNoteRequest extends ApiRequest {
    @NamedField(name = "title")
    String title;
    @NamedField(name = "contents")
    String contents;
    @NamedField(name = "lat")
    String lat;
    @NamedField(name = "lng")
    String lng;
    @NamedField(name = "landmark")
    String landmark;
    @NamedField(name = "share")
    String share;
    @NamedField(name = "f_urids")
    String fUrids;
    @NamedField(name = "groups")
    String groups;
    @NamedField(name = "stick")
    int stick = 1;

    @NamedField(name = "weather_state")
    String weatherState;

    @NamedField(name = "acid")
    String acid;

    @NamedField(name = "muid")
    String muid;

    @NamedField(name = "pid")
    String partyId;

    PostDetail note;

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setAcid(String acid) {
        this.acid = acid;
    }

    public void setWeatherState(int weatherState) {
        this.weatherState = "" + weatherState;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setNote(PostDetail note) {
        // A null note is ignored, leaving any earlier note and its copied fields in place.
        if (note != null) {
            this.note = note;

            /** save basic data */
            ContentHeader header = note.getHeader();
            if (header != null) {
                title = header.getTitle();
                // Coordinates are stored as text through concatenation.
                lat = "" + header.getLat();
                lng = "" + header.getLng();
                landmark = header.getLandmark();
            }
            contents = note.toJsonString();

            /** save grouping data */
            switch (note.getPhotoCount()) {
                case 1:
                    share = "1";
                    fUrids = FormatUtil.joinIntegers(note.getTagIds());
                    break;
                case 4:
                    share = "1";
                    groups = FormatUtil.joinIntegers(note.getGroupIds());
                    break;
                case 0:
                case 2:
                case 3:
                    share = "" + note.getPhotoCount();
                    break;
            }
        }
    }

    @Override
    public String getUrl() {
        // With no note this returns null, so setNote must run before the URL is built.
        return note == null ? null : (note.isFade() ?
                RemoteServer.getInstance().getApiHost() + "/note/savefade?" + getQueryString() :
                RemoteServer.getInstance().getApiHost() + "/note/save?" + getQueryString());
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
