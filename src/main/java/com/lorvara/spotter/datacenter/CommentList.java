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

    // the names that screens call these members by
    /** The request's mode (3: rates, else comments), set by the screen that asked. */
    int mode;

    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
    public ArrayList<Comment> getComments() { return getItems(); }
    public Comment getComment(int index) { return get(index); }
    public boolean removeComment(Comment comment) { return removeItem(comment); }
    /** The count shown: the larger of the total and the loaded count. */
    public void setCount(int count) { setTotal(count); }
}
