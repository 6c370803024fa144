package com.lorvara.spotter.datacenter;

import java.util.ArrayList;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.PagedList;

public class CommentList extends PagedList<Comment> {
    @JsonKey(name = "comments", alternate = "result")
    ArrayList<Comment> comments;

    @Override
    public ArrayList<Comment> getItems() {
        // Hands the parsed list to the base class on every call before returning it.
        setItems(comments);
        return comments;
    }
}
