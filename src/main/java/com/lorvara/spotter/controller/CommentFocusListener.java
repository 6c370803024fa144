package com.lorvara.spotter.controller;

import android.view.View;

/** Shows the send button while the comment field has the focus or holds text. */
class CommentFocusListener implements View.OnFocusChangeListener {
	private final ShowTakepartCommentActivity activity;

	CommentFocusListener(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		boolean show = hasFocus || activity.commentEdit.getText().length() > 0;
		activity.commentButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
