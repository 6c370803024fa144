package com.lorvara.spotter.controller;

import android.os.Handler;
import android.os.Message;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentItem;
import com.lorvara.util.HandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * ShowTakepartCommentActivity's UI handler. LOADED: a page of comments (arg1 the page; the first
 * page replaces the shown comments, which follow the take-part and its header row, and paging
 * goes on from it). SENT: the result of a post (arg1 the errno).
 */
class CommentUiHandler extends Handler {
	static final int LOADED = 6097, SENT = 6098;
	private final ShowTakepartCommentActivity activity;

	CommentUiHandler(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		ShowTakepartCommentActivity a = activity;
		if (msg.what == SENT) {
			a.progressDialog.dismiss();
			if (msg.arg1 != 0) {
				HandlerRegistry.showToast(a, a.getString(R.string.comment_fail));
				return;
			}
			a.commentEdit.setText("");
			a.setAtPerson(null, 0, false);
			return;
		}
		if (msg.what != LOADED || a.comments == null) return;
		List<Comment> page = (List<Comment>) msg.obj;
		if (page == null) {
			HandlerRegistry.showToast(a, a.getString(R.string.neterror));
			// The failed page is asked for again on the next scroll to the end.
			if (msg.arg1 == a.pendingLoad) a.pendingLoad--;
			return;
		}
		if (msg.arg1 == 1) {
			a.pendingLoad = 1;
			a.commentList = new ArrayList<Comment>();
			while (a.comments.size() > 2) a.comments.remove(2);
			if (a.comments.size() == 1) {
				CommentItem header = new CommentItem();
				header.setType(3);
				a.comments.add(header);
			}
		}
		a.hasMore = !page.isEmpty();
		for (Comment comment : page) {
			a.commentList.add(comment);
			CommentItem item = new CommentItem();
			item.setComment(comment);
			a.comments.add(item);
		}
		a.commentAdapter.setItems(a.comments);
		a.commentAdapter.notifyDataSetChanged();
	}
}
