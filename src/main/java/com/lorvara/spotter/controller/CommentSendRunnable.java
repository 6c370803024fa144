package com.lorvara.spotter.controller;

import com.lorvara.spotter.datacenter.SaveCommentRequest;
import com.lorvara.spotter.http.HttpUtil;

import org.json.JSONObject;

/** Posts the typed comment on the take-part (comment type 2), then reloads the first page. */
class CommentSendRunnable implements Runnable {
	private final ShowTakepartCommentActivity activity;

	CommentSendRunnable(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ShowTakepartCommentActivity a = activity;
		int errno = -1;
		try {
			SaveCommentRequest request = new SaveCommentRequest();
			request.setType(2);
			request.setTargetId("" + a.takePart.getTpId());
			request.setAurOrHostId("" + a.takePart.getTakerId());
			request.setContent(a.commentEdit.getText().toString().trim());
			errno = new JSONObject(HttpUtil.post(request.getRequestUrl(), request.getParams())).optInt("errno", -1);
		} catch (Exception e) {
		}
		a.uiHandler.obtainMessage(CommentUiHandler.SENT, errno, 0).sendToTarget();
		if (errno == 0) CommentLoadRunnable.loadPage(a, 1);
	}
}
