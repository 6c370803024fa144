/*
 * Paged list response for vote items; it copies the response-level state onto every item.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;

import java.util.ArrayList;

public class VoteItemListResponse extends PagedList<VoteItem> {
    @JsonKey(key = "state")
    int state;

    @JsonKey(key = "votenum")
    int voteNum;

    @JsonKey(key = "result")
    ArrayList<VoteItem> results;

    public int getState() {
        return state;
    }

    public int getVoteNum() {
        return voteNum;
    }

    @Override
    public ArrayList<VoteItem> getItems() {
        // Each call registers results with the PagedList and re-stamps every VoteItem with the
        // list's state, overriding any state the item parsed itself. A null results is returned as
        // null.
        setItems(results);

        int itemState = getState();
        if (results != null) {
            for (VoteItem vote : results) {
                vote.setState(itemState);
            }
        }
        return results;
    }
}
