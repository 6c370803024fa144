/*
 * Parcelable tag that can hold nested sub tags, carry a checked state and sort by numeric id. Its
 * id and name form the key that TagSelectionResponse matches on, and getOrder parses the type text
 * as a number. The alias getters at the end forward to the same fields.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.NamedItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class TagItem extends ParcelableEntity 
	implements LayoutItem, NamedItem, Checkable, HasLabel, Comparable {

    /**
     * Id, name and type are kept as text and parsed to int only where a number is needed.
     */
    @JsonKey(key = "id", altKey = "TID", fallbackKey = "PTNID")
    private String tagId;

    @JsonKey(key = "name", altKey = "key", fallbackKey = "tagname")
    private String tagName;

    @JsonKey(key = "type")
    private String tagType;

    @JsonKey(key = "img")
    String imageUrl;

    @JsonKey(key = "list", altKey = "result")
    private ArrayList<TagItem> subTags;

    /**
     * Backs isChecked and isSelected; false until set.
     */
    private boolean selected = false;
    private boolean expanded = false;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not a TagItem.
        return compareByTagId((TagItem) another);
    }

    public TagItem() {
    }

    /**
     * Fills only id and name; type, image and sub tags stay null.
     */
    public TagItem(String tagId, String tagName) {
        setTagId(tagId);
        setTagName(tagName);
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getOrder() {
        // The type text as a number, e.g. "3" gives order 3.
        return FormatUtil.parseInt(tagType);
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    
    public String getLabel2() {
		return imageUrl;
	}
    
    public String getLabel() {
    	return getTagName();
    }

	public ArrayList<TagItem> getSubTags() {
        return subTags;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean value) {
        selected = value;
    }

    public String getTagKey() {
        // Joins id and name with a comma, e.g. "7,Hiking"; a null part becomes "null".
        return tagId + "," + tagName;
    }

    @Override
    public int getLayoutType() {
        // Every tag uses layout 22.
        return 22;
    }

    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public String toString() {
        StringBuffer sbInfo = new StringBuffer();
        // Sub tags are printed recursively inside "sons=[...]", each in braces.
        sbInfo.append(super.toString() + getTagKey());
        if (subTags != null && subTags.size() > 0) {
            sbInfo.append("sons=[");
            for (TagItem subTag : subTags) {
                sbInfo.append("{" + subTag + "}");
            }
            sbInfo.append("]");
        }
        return sbInfo.toString();
    }
    
    public int compareByTagId(TagItem item) {
        // Numeric difference: ids "12" and "5" give 7, so "12" sorts after "5", although as text
        // it would sort first.
        return FormatUtil.parseInt(getTagId()) 
                - FormatUtil.parseInt(item.getTagId());
    }

	public static final Parcelable.Creator<TagItem> CREATOR = new Parcelable.Creator<TagItem>() {
		public TagItem createFromParcel(Parcel source) {
			// A blank item is filled from the parcel by readFields.
			TagItem item = new TagItem();
			item.readFields(source);
			return item;
		}

		public TagItem[] newArray(int size) {
			return new TagItem[size];
		}
	};
	
	@Override
	public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}

	// the names that screens call these members by
	public String getId() { return tagId; }
	public String getName() { return tagName; }
	public int getType() { return FormatUtil.parseInt(tagType); }
	public void setType(String type) { setTagType(type); }
	public boolean isSelected() { return isChecked(); }
	public void setSelected(boolean selected) { setChecked(selected); }
	/** The "all" entry of a tag strip carries no id. */
	public boolean isAllTag() { return tagId == null || tagId.isEmpty() || "0".equals(tagId); }
}
