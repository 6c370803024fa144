/*
 * Builds the request that deletes a comment, with the mode choosing both the query field that
 * holds the id and the delete endpoint that is called.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.LabeledField;

public class DeleteCommentRequest extends ApiRequest {
    int mode = 1; //1: 刪除小帖留言
    //4: 刪除俱樂部留言

    @LabeledField(name = "cmid")
    String stickCommentId;

    @LabeledField(name = "pcid")
    String partyCommentId;

    Comment comment;

    /**
     * Set the mode before setComment or setCommentId, because the id is routed by the mode at that
     * moment; changing the mode afterwards moves the URL but not the id.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setComment(Comment comment) {
        this.comment = comment;

        // comment must not be null.
        setCommentId(this.comment.getCommentId());
    }

    public Comment getComment() {
        return comment;
    }

    public void setCommentId(String commentId) {
        // Mode 4 fills pcid; every other mode, the default 1 included, fills cmid.
        switch (mode) {
            case 4:
                partyCommentId = commentId;
                break;
            default:
                stickCommentId = commentId;
                break;
        }
    }

    @Override
    public String getUrl() {
        switch (mode) {
            case 4:
                return RemoteServer.getInstance().getApiHost() + "/party/delcomment?" + getQueryString();
            default:
                return RemoteServer.getInstance().getApiHost() + "/stick/delcomment?" + getQueryString();
        }
    }
}
