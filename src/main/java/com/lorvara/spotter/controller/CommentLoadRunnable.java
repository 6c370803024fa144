package com.lorvara.spotter.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvara.spotter.datacenter.CommentList;
import com.lorvara.spotter.datacenter.GetCommentRequest;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.http.HttpUtil;

import org.json.JSONObject;

/**
 * ShowTakepartCommentActivity's loader thread: a looper whose handler fetches the page
 * pendingLoad of the take-part's comments on LOAD and hands it to the UI handler.
 */
class CommentLoadRunnable implements Runnable {
	static final int LOAD = 6096;
	private final ShowTakepartCommentActivity activity;

	CommentLoadRunnable(ShowTakepartCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Looper.prepare();
		activity.workHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LOAD) loadPage(activity, activity.pendingLoad);
			}
		};
		Looper.loop();
	}

	/** Blocking: fetches one page (from 1) and posts it as CommentUiHandler.LOADED, arg1 the page. */
	static void loadPage(ShowTakepartCommentActivity a, int page) {
		TakePart takePart = a.takePart;
		CommentList list = null;
		try {
			GetCommentRequest request = new GetCommentRequest();
			request.setMode(2);
			request.setThreadId("" + takePart.getTpId());
			request.setTargetId("" + takePart.getTakerId());
			request.setPage(page);
			list = new CommentList();
			list.parseJson(new JSONObject(HttpUtil.get(request.getRequestUrl())));
			if (list.hasError()) list = null;
		} catch (Exception e) {
			list = null;
		}
		a.uiHandler.obtainMessage(CommentUiHandler.LOADED, page, 0, list == null ? null : list.getItems()).sendToTarget();
	}
}
