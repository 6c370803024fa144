/*
 * Reply with a list of selectable tags, a second list built from "sextags", and a needinvite flag.
 * parseJson adds the sextags list after the parent parses, selectTag checks the entry matching a
 * given tag, and addResult appends entries.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagSelectionResponse extends JsonModel {

    @JsonKey(key = "result")
    private ArrayList<TagItem> results;
    private ArrayList<TagItem> sexTags;

    @JsonKey(key = "needinvite")
    int needInvite;

    public ArrayList<TagItem> getResults() {
        return results;
    }

    public ArrayList<TagItem> getSexTags() {
        return sexTags;
    }

    public boolean isNeedInvite() {
    	// Only the value 1 means true.
    	return needInvite == 1;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json != null) {
            // Each entry's "sex" value becomes the tag id and "tagname" its name; with no array or
            // an empty one, sexTags is not assigned.
            JSONArray tags = json.optJSONArray("sextags");
            if (tags != null && tags.length() > 0) {
                sexTags = new ArrayList<TagItem>();
                TagItem tag;
                JSONObject item;
                for (int i = 0; i < tags.length(); i++) {
                    item = tags.optJSONObject(i);
                    tag = new TagItem(item.optString("sex"), item.optString("tagname"));
                    sexTags.add(tag);
                }
            }
        }
    }

    public boolean selectTag(TagItem item) {
        if (item == null) {
            return false;
        }

        if (results != null) {
            String key = item.getTagKey();
            int count = results.size();
            for (int i = 0; i < count; i++) {
                // Matching uses id and name together, so the same id with another name does not
                // match; only the first match is checked.
                if (key.equals(results.get(i).getTagKey())) {
                    results.get(i).setChecked(true);
                    return true;
                }
            }
        }
        return false;
    }
    
    public void addResult(TagItem item) {
    	if(item != null) {
    		// The list is created on first use.
    		if(results == null) {
    			results = new ArrayList<TagItem>();
    		}
    		
    		results.add(item);
    	}
    }
}
