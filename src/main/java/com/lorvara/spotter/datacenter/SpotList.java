/*
 * Holds a paged list of chat messages plus the relation read from the same reply. Ids are taken
 * from the items: the last positive one serves as the loaded count, the first one as the first id,
 * and findById does a linear search.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import org.json.JSONObject;

import com.lorvara.callback.PagedList;
import com.lorvara.callback.RegisterItem;

@RegisterItem(value = ChatMessage.class, group = "datas")
public class SpotList extends PagedList<ChatMessage> {
    RelationInfo relation;

    public SpotList() {
        // Calls setLast(true) at construction, before any data is loaded.
        setLast(true);
    }

    public ArrayList<ChatMessage> getMessages() {
        return getItems();
    }

    public RelationInfo getRelation() {
        return relation;
    }

    // Message id of the last item that has a positive id
    @Override
    public int getLoadedCount() {
        int count = this.size();
        if (count > 0) {
            // Scans from the end and skips ids of 0 or below, e.g. ids [5, 9, 0, -1] give 9 and
            // ids [0, -2] give 0.
            for (int i = count - 1; i >= 0; i--) {
                if (get(i).getMessageId() > 0) {
                    return get(i).getMessageId();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns the first item's id even when that id is 0 or negative.
     */
    public int getFirstId() {
        return size() > 0 ? get(0).getMessageId() : 0;
    }

    /**
     * A linear scan that returns the first item with a matching id, or null when none matches or
     * the list is empty.
     */
    public ChatMessage findById(int id) {
        if (size() > 0) {
            for (ChatMessage item : this.getItems()) {
                if (item.getMessageId() == id) {
                    return item;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // The relation is replaced only when the reply has the key, so an earlier one stays
        // otherwise.
        if (jsonObject != null && jsonObject.has("relation")) {
            relation = new RelationInfo();
            relation.setRelation(jsonObject.optString("relation"));
        }
    }
}
