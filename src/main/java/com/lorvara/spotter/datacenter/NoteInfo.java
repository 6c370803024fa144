/*
 * Extends a note with local sync state, pending and done id lists, an image count and a fade flag.
 * After JSON parsing, applyContents walks the contents once to count images and give the header
 * its extra text and cover image. fetchInfo sends the note through RemoteServer, records the
 * returned code and text as the error state, and writes the note to the local database through
 * NoteUpdater with a sync flag that shows whether the code was 0.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.dao.NoteUpdater;
import com.lorvara.spotter.datacenter.parser.GroupStore;
import com.lorvara.spotter.datacenter.parser.ParsedContent;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * note 结构
 *
 */
public class NoteInfo extends NoteElement {
    int state;
    /**
     * The setters for both id lists store the given lists themselves, not copies.
     */
    List<Integer> pendingIds = new ArrayList<Integer>();
    List<Integer> doneIds = new ArrayList<Integer>();
    public int imageCount = 0;

    @JsonKey(key = "isfade")
    int fade;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public List<Integer> getPendingIds() {
        return pendingIds;
    }

    public void setPendingIds(List<Integer> pendingIds) {
        this.pendingIds = pendingIds;
    }

    public List<Integer> getDoneIds() {
        return doneIds;
    }

    public void setDoneIds(List<Integer> doneIds) {
        this.doneIds = doneIds;
    }

    public void setFade(int f) {
        fade = f;
    }

    /**
     * Maps true to 1 and false to 0; isFade treats any non-zero value as faded.
     */
    public void setFadeFlag(Boolean f) {
        if (f) {
            fade = 1;
        } else {
            fade = 0;
        }
    }

    public boolean isFade() {
        return fade != 0;
    }

    public static final Parcelable.Creator<NoteInfo> CREATOR = new NoteInfoCreator();

    /**
     * A note with noId 0 or below returns null without a request. A null parsed result sets error
     * code -1 and returns null with no database write. Otherwise returns the code as text and the
     * message, and updates the row with status 1 and sync 1 on code 0, or sync 0 on any other
     * code.
     */
    public String[] fetchInfo(LocoApplication app) {
        if (noId <= 0) {
            return null;
        }
        String[] ret = new String[2];
        ParsedContent result = GroupStore.parseResult(RemoteServer.getInstance().request(this));

        if (result == null) {
            setErrorCode(-1);
            return null;
        } else {
            ret[0] = Integer.toString(result.code);
            ret[1] = result.text;

            setErrorCode(result.code);
            setMessage(result.text);
            if(getErrorCode() == 0) {
                updateDb(app, 1, 1);
            } else {
                updateDb(app, 1, 0);
            }
            return ret;
        }
    }

    /**
     * Opens a new NoteUpdater on the app's database on each call and returns whatever its update
     * reports.
     */
    public int updateDb(LocoApplication app, int status, int sync) {
        NoteUpdater updater = new NoteUpdater(app.getDbHelper().getDatabase());
        return updater.update(this, status, sync);
    }

    // Counts images and fills the header's extra text and cover image from the contents
    final void applyContents() {
        int conSize = getContents().size();
        for (int j = 0; j < conSize; j++) {
            NoteContent conObj = this.getContents().get(j);
            // Type 1 items set the header's extra only while it is still empty, so the first
            // non-empty text wins; each type 2 item adds one to imageCount and the first becomes
            // the cover as a NoteImage. The count is added to, not reset, and all other types,
            // including 8, are ignored.
            switch (conObj.getType()) {
                case 1:
                    if (this.header != null && !StringUtil.isNotEmpty(getHeader().getExtra())) {
                        getHeader().setExtra(conObj.getContent());
                    }
                    break;
                case 2:
                    setImageCount(getImageCount() + 1);
                    if (this.header != null && getHeader().getImage() == null) {
                        NoteImage img = new NoteImage(conObj);
                        getHeader().setImage(img);
                    }
                    break;
            }
        }
    }

    /**
     * Runs after NoteElement.fromJson, which makes sure a header exists, so the contents can fill
     * it.
     */
    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        applyContents();
    }

    public NoteInfo() {
    }
}
