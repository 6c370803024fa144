package com.lorvara.spotter.controller;

import android.text.Editable;
import android.text.TextWatcher;

/** Enables the send button only while the comment holds more than blanks. */
class CommentTextWatcher implements TextWatcher {
	private final ShowTakepartCommentActivity activity;

	CommentTextWatcher(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.commentButton.setEnabled(s.toString().trim().length() > 0);
	}
}
