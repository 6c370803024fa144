/*
 * Post model built on ContentCollection that exposes the collection's header, item, contents and
 * photo items under post-oriented names. After parseJson, and after unparcelling through CREATOR,
 * buildPhotoLinks walks the contents once. That pass counts media entries into totalCount and
 * fills the header's photo and remark from the first matching entries. tagIds and groupIds start
 * as empty lists and carry no JsonKey, so they are set only through their setters.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostDetail extends ContentCollection {
    @JsonKey(key = "isfade")
    int fade;
    List<Integer> tagIds = new ArrayList<Integer>();
    List<Integer> groupIds = new ArrayList<Integer>();
    int photoCount;
    public int totalCount = 0;
    @JsonKey(key = "type")
    int type;

    public void setType(int type) {
        this.type = type;
    }

    // the note id; the server keeps a note under its stick's id
    public int getId() {
        return getNoId();
    }

    public int getStid() {
        return getNoId();
    }

    public SpotDetail getStick() {
        return getItem();
    }

    // the place the note was posted at
    public ContentHeader getSpot() {
        return getHeader();
    }

    /**
     * Returns null when there is no header as well as when the header has no photo.
     */
    public SpotPhoto getFirstPhoto() {
        return getHeader() == null ? null : getHeader().getPhoto();
    }

    public ArrayList<SpotPhoto> getImages() {
        return getPhotoItems();
    }

    public ArrayList<SpotPhoto> getMediaItems() {
        return getPhotoItems();
    }

    public void setTags(List<ContentItem> tags) {
        setContents(tags);
    }

    // puts the contents in weight order before they are sent (text -1 first)
    public void complete() {
        sortContents();
    }

    public void reset() {
        sortContents();
    }

    /**
     * Returns the JSON text of the whole object, not a single content field.
     */
    public String getContent() {
        return toJsonString();
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public void setFade(int fade) {
        this.fade = fade;
    }

    /**
     * Any non-zero isfade value counts as faded.
     */
    public boolean isFade() {
        return fade != 0;
    }

    /**
     * Types 2, 3 and 4 each add one to totalCount, and the first of them becomes the header's
     * photo if the header has none. A type 1 entry fills an empty header remark with its text. For
     * contents of type [1 "hi", 2, 3] on a fresh object, totalCount ends at 2, the photo comes
     * from the type-2 entry and the remark becomes "hi" if it was empty.
     */
    private void buildPhotoLinks() {
        for (int i = 0, n = getContents().size(); i < n; i++) {
            ContentItem itm = getContents().get(i);
            switch (itm.getType()) {
                case 2:
                case 3:
                case 4:
                    // Adds to the current total rather than resetting it, so a second run on the
                    // same object would count the media again. Both callers run it once on a fresh
                    // object.
                    setTotalCount(getTotalCount() + 1);
                    if (getHeader() != null && getHeader().getPhoto() == null) {
                        SpotPhoto spotPhoto = new SpotPhoto(itm);
                        getHeader().setPhoto(spotPhoto);
                    }
                    break;
                case 1:
                    if (getHeader() != null && !StringUtil.isNotEmpty(getHeader().getRemark())) {
                        getHeader().setRemark(itm.getContentText());
                    }
                    break;
            }
        }
    }

    @Override
    public void parseJson(JSONObject jobj) {
        super.parseJson(jobj);
        buildPhotoLinks();
    }

    public static final Parcelable.Creator<PostDetail> CREATOR = new Parcelable.Creator<PostDetail>() {
        @Override
        public PostDetail createFromParcel(Parcel source) {
            PostDetail itm = new PostDetail();
            itm.readFields(source);
            // Rebuilds the header photo, remark and count after readFields, exactly as parseJson
            // does after parsing.
            itm.buildPhotoLinks();
            return itm;
        }

        @Override
        public PostDetail[] newArray(int size) {
            return new PostDetail[size];
        }
    };
}
