/*
 * Represents one element of a post, such as text, a photo, a GIF or a video, chosen by its type.
 * Weight orders the elements, and Integer.MIN_VALUE marks an element whose weight is not yet set.
 * The static factories turn photo-selector entries, or entries already in a SpotPhoto list, into
 * SpotPhoto and SpotVideo elements whose type, content, size and weight are filled in. toJson
 * writes the fields the server needs, and CREATOR re-wraps a parceled element into the subclass
 * that matches its type.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FileUtils;

/**
 * Uses the raw Comparable interface, so compareTo takes an Object and casts it; comparing against
 * anything other than a ContentItem throws ClassCastException.
 */
public class ContentItem extends ParcelableEntity implements LayoutItem, Comparable {

    @JsonKey(name = "type")
    int type = 1;

    /**
     * Integer.MIN_VALUE means "no weight yet"; ContentCollection.addContent swaps it for the
     * element's list position.
     */
    @JsonKey(name = "weight")
    int weight = Integer.MIN_VALUE;

    @JsonKey(name = "content")
    String content;

    @JsonKey(name = "info")
    String info;

    @JsonKey(name = "title")
    String title;

    @JsonKey(name = "ctime")
    long ctime;

    @JsonKey(name = "orisize")
    long orisize;


    public ContentItem() {

    }

    @Override
    public int compareTo(Object another) {
        return compareWeight((ContentItem) another);
    }


    /**
     * Constructor with specified post type, content, info and title
     */
    public ContentItem(int type, String content, String info, String title) {
        this.type = type;
        this.content = content;
        this.info = info;
        this.title = title;
    }

    /**
     * The type serves as both the order and the layout type. Elsewhere in this package 2 and 3 go
     * to SpotPhoto, 4 to SpotVideo, and -1 and -2 are checked by createFromList and CREATOR.
     */
    @Override
    public int getOrder() {
        return type;
    }

    @Override
    public int getLayoutType() {
        return type;
    }

    @Override
    public Object getContent() {
        return this;
    }



    public void setType(int type) {
        this.type = type;
    }


    public int getType() {
        return type;
    }

    public String getContentText() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCtime(long time) {
        ctime = time;
    }

    public long getCtime() {
        return ctime;
    }

    public void setOrisize(long orisize) {
        this.orisize = orisize;
    }

    public long getOrisize() {
        return orisize;
    }


    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }



    /**
     * Splits on commas. A null input gives null, and null keys give every piece. For each key it
     * takes the first piece that contains the key, anywhere in that piece, and keeps the text
     * after it. For example, "w=640,h=480" with keys "w=" and "h=" gives {"640", "480"}. A key
     * that matches no piece leaves a null slot.
     */
    public static String[] extractValues(String from, String... keys) {
        String[] values = null;
        if (from != null) {
            String[] items = from.split(",");
            if (items.length > 0) {
                if (keys == null) {
                    values = items;
                } else {
                    values = new String[keys.length];
                    int index = 0;
                    for (String k : keys) {
                        for (String item : items) {
                            int eqpos = item.indexOf(k);
                            if (eqpos >= 0) {
                                values[index] = item.substring(eqpos + k.length());
                                break;
                            }
                        }
                        index++;
                    }
                }
            }
        }
        return values;
    }

    /**
     * Looks up the selector entry at photoItem.pos and returns null when that position is outside
     * the list or either argument is null.
     */
    public static ContentItem createFromPhoto(PhotoItem photoItem, List<com.lorvara.photoselector.model.PhotoItem> items) {
        ContentItem item = null;
        if (photoItem != null && items != null && photoItem.pos >= 0 && photoItem.pos < items.size()) {
            item = createFromPhoto(photoItem, items.get(photoItem.pos));
        }
        return item;
    }

    public static ContentItem createFromPhotoList(PhotoItem photoItem, List<com.lorvara.photoselector.model.PhotoItem> items) {
        return createFromPhoto(photoItem, items);
    }

    /**
     * Returns null unless both items and the upload url are present. A video becomes type 4 with
     * its original size always set. A still image becomes type 3 for a GIF or type 2 otherwise,
     * and its size is set only when photoItem.selected is true. In every case content holds the
     * url and the weight is the selector position.
     */
    public static ContentItem createFromPhoto(PhotoItem photoItem, com.lorvara.photoselector.model.PhotoItem item) {
        ContentItem content = null;
        if (item != null && photoItem != null && photoItem.url != null) {
            if(item.isVideo()) {
                content = new SpotVideo(item);
                content.setContent(photoItem.url);
                content.setType(4);
                content.setOrisize(photoItem.getOriSizeBytes());
            }
            else {
                content = new SpotPhoto(item);
                content.setContent(photoItem.url);
                if (item.isGif()) {
                    content.setType(3);
                } else {
                    content.setType(2);
                }
                if (photoItem.selected) {
                    content.setOrisize(photoItem.getOriSizeBytes());
                }
            }
            content.setWeight(photoItem.pos);
        }
        return content;
    }


    /**
     * Reuses an entry from an existing list: order -1 becomes a photo of type 3 when its image URL
     * ends in ".gif" and of type 2 otherwise, and order -2 becomes a type 4 video. Any other
     * order, or an out-of-range position, gives null. The content is swapped for photoItem.url and
     * the weight is set to the position.
     */
    public static ContentItem createFromList(PhotoItem photoItem, List<SpotPhoto> items) {
        ContentItem item = null;
        if (photoItem != null && items != null && photoItem.pos >= 0 && photoItem.pos < items.size()) {
            SpotPhoto content = items.get(photoItem.pos);
            int order = content.getOrder();
            if (content != null && (order == -1 || order == -2)) {
                if (order == -1) {
                    item = new SpotPhoto(content);
                    item.setContent(photoItem.url);
                    item.setType(2);
                    if (content.getImageUrl().endsWith(".gif")) {
                        item.setType(3);
                    } else {
                        item.setType(2);
                    }
                } else {
                    item = new SpotVideo(content);
                    item.setContent(photoItem.url);
                    item.setType(4);
                }
                item.setWeight(photoItem.pos);
            }
        }
        return item;
    }

    /**
     * Unlike the other factories, this sets no type, content or weight. A photo's original size is
     * filled only when setOriSize is true, from the media record when one exists and from the file
     * length at the path otherwise; videos never get a size here.
     */
    public static ContentItem createFromPhotoFlag(com.lorvara.photoselector.model.PhotoItem item,
                                                  boolean setOriSize) {
        ContentItem content;
        if (item == null) {
            content = null;
        } else if(item.isVideo()) {
            content = new SpotVideo(item);
        } else {
            content = new SpotPhoto(item);
            if(setOriSize) {
                if(item.getMedia() != null)
                    content.setOrisize(item.getMedia().getSize());
                else content.setOrisize(FileUtils.fileLength(item.getPath()));
            }
        }
        return content;
    }

    /**
     * Compares with explicit tests instead of subtracting, because weights can be
     * Integer.MIN_VALUE. MIN_VALUE - 1 would overflow to a large positive number and reverse the
     * order.
     */
    public int compareWeight(ContentItem another) {
        return weight < another.weight ? -1 : (weight == another.weight ? 0 : 1);
    }

    /**
     * Convert to json format
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getOrder());
            json.put("content", getContentText());
            json.put("info", getInfo());
            if(getTitle() != null && !getTitle().trim().equals(""))
                json.put("title", getTitle());
            if(getCtime() > 0L)
                json.put("ctime", getCtime());
            if(getOrisize() > 0L)
                json.put("orisize", getOrisize());
        } catch (Exception ignore) {

        }
        return json;
    }

    public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(final Parcel in) {
            // Reads into a plain ContentItem first and then wraps it by type, so the element comes
            // back as a SpotPhoto for 2, 3 or -1 and as a SpotVideo for 4 or -2.
            ContentItem item = new ContentItem();
            item.readFields(in);
            switch(item.getOrder()) {
                case 2:
                case 3:
                case -1:
                    return new SpotPhoto(item);
                case 4:
                case -2:
                    return new SpotVideo(item);
                default:
                    return item;
            }
        }

        @Override
        public ContentItem[] newArray(final int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    // the names that screens call these members by
    public int getMediaType() { return type; }
    public int getViewType() { return type; }
    /** A post's elements are ordered by weight: text -1, images by their list position. */
    public void setOrder(int order) { setWeight(order); }
    public void setPosition(int position) { setWeight(position); }
    /** content holds the text of a text element and the path or url of a media element. */
    public void setText(String text) { setContent(text); }
    public void setPath(String path) { if (path != null && !path.isEmpty()) setContent(path); } // no path: a text element keeps its text
    public String getPath() { return content; }
    public String getImagePath() { return content; }
    public String getUrl() { return content; }
    public long getTakenTime() { return ctime; }
    public long getFileSize() { return orisize; }
}
