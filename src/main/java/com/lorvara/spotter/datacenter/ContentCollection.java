/*
 * Collects the elements of one post: a header, a list of ContentItem entries, tags and counters,
 * filled from JSON or a Parcel. A SpotDetail set through setItem is shared with the header, and
 * whichever of setItem and setHeader runs second keeps the two in step. getPhotoItems picks the
 * media entries out of contents, and getImageUrls maps them to URLs. addContent and sortContents
 * keep entries ordered by weight. When the JSON has no "header" object, parseJson builds the
 * header from the collection's own top-level keys.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;

public class ContentCollection  extends ParcelableEntity {

    @JsonKey(name = "noid")
    protected int noId = 0;

    @JsonKey(name = "header")
    protected ContentHeader header;

    @JsonKey(name = "contents")
    protected ArrayList<ContentItem> contents = new ArrayList<ContentItem>();

    @JsonKey(name = "tags")
    protected ArrayList<Integer> tags = new ArrayList<Integer>();

    protected int position = 0;

    @JsonKey(name = "sticks")
    protected int sticks = 0;

    /**
     * The SpotDetail that owns this collection; it is not a JSON key, so it arrives only through
     * setItem or setHeader.
     */
    protected SpotDetail item;

    public int getNoId() {
        return noId;
    }

    /**
     * Copies the current item onto the new header, so a header set after setItem still knows its
     * SpotDetail; the header must not be null.
     */
    public void setHeader(ContentHeader header) {
        this.header = header;
        this.header.setItem(item);
    }

    public ContentHeader getHeader() {
        return header;
    }

    public void setItem(SpotDetail item) {
        this.item = item;
        if(this.header != null) {
            this.header.setItem(item);
        }
    }

    public SpotDetail getItem() {
        return item;
    }

    public ArrayList<ContentItem> getContents() {
        return contents;
    }

    /**
     * Builds a new list on each call. An entry that already is a SpotPhoto is added as it is;
     * orders 2 and 3 are wrapped in a new SpotPhoto, and order 4 in a SpotVideo. Any other order,
     * such as text, is left out. For example, types [1, 2, 4] yield a photo and then a video.
     */
    public ArrayList<SpotPhoto> getPhotoItems() {
        ArrayList<SpotPhoto> photoItems = new ArrayList<SpotPhoto>();
        if (contents != null) {
            for (ContentItem item : contents) {
                if (item instanceof SpotPhoto) {
                    photoItems.add((SpotPhoto) item);
                } else if (item.getOrder() == 2 ||
                        item.getOrder() == 3) {
                    photoItems.add(new SpotPhoto(item));
                } else if (item.getOrder() == 4) {
                    photoItems.add(new SpotVideo(item));
                }
            }
        }
        return photoItems;
    }

    public ArrayList<SpotPhoto> getPhotos() {
        return getPhotoItems();
    }

    public ArrayList<String> getImageUrls() {
        ArrayList<String> images = new ArrayList<String>();
        ArrayList<SpotPhoto> photoItems = getPhotoItems();
        if(photoItems != null) {
            for (SpotPhoto photoItem : photoItems) {
                images.add(photoItem.getImageUrl());
            }
        }
        return images;
    }

    /**
     * Refills the list it already holds instead of replacing it, so any list a caller got earlier
     * from getContents shows the new entries.
     */
    public void setContents(List<ContentItem> items) {
        contents.clear();
        contents.addAll(items);
    }


    /**
     * Writes only the contents as a JSON array, not the header or tags. If any item fails to
     * serialize, the error is printed and the method returns null instead of a partial array.
     */
    public String toJsonString() {
        String json = null;
        try {
            JSONArray array = new JSONArray();
            for (int index = 0; index < this.contents.size(); index++)
                array.put(this.contents.get(index).toJson());
            json = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A weight of Integer.MIN_VALUE is ContentItem's marker for "not set", and it is replaced by
     * the item's position at the end of the list. For example, with two items present a new
     * unweighted item gets weight 2, so sortContents keeps the order in which items were added.
     */
    public void addContent(ContentItem item) {
        if(item != null && item.weight == Integer.MIN_VALUE) {
            item.weight = contents.size();
        }
        contents.add(item);
    }

    /**
     * Set stick count of contents
     */
    public void setSticks(int sticks) {
        this.sticks = sticks;
    }

    /**
     * Sort contents by weight
     */
    public void sortContents() {
        // Sorts by ContentItem.compareTo, ascending by weight; Collections.sort is stable, so
        // items with equal weights keep their relative order.
        Collections.sort(contents);
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    /**
     * Restores the fields with readFields on a fresh collection, the same way the other Parcelable
     * entities in this package do.
     */
    public static final Parcelable.Creator<ContentCollection> CREATOR = new Parcelable.Creator<ContentCollection>() {
        @Override
        public ContentCollection createFromParcel(final Parcel in) {
            ContentCollection collection = new ContentCollection();
            collection.readFields(in);
            return collection;
        }

        @Override
        public ContentCollection[] newArray(final int size) {
            return new ContentCollection[size];
        }
    };

    @JsonKey(name = "collect_time")
    private long collectTime = 0;

    @JsonKey(name = "tp_time")
    private long tpTime = 0;

    /**
     * When the server sends no "header" object, the header is parsed from this same top-level
     * JSON, so keys such as "title", "lat" and "lng" beside "contents" fill it. That header gets
     * no SpotDetail until setItem is called.
     */
    @Override
    public void parseJson(final JSONObject json) {
        super.parseJson(json);
        if(header == null) {
            header = new ContentHeader();
            header.parseJson(json);
        }
    }

}
