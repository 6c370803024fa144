/*
 * Comment screen for the take-part the application holds as selected. It shows that entry as the
 * list header and, when it has comments, loads them on a worker thread. onCreate sets up a
 * translucent window and a custom action bar, then builds views, the UI handler, the adapter and
 * listeners in that order, and calls loadComments last. The loader thread creates workHandler, and
 * the UI thread waits for it before posting the first load message. Listeners and handlers receive
 * this activity and work through package-visible fields such as comments, pendingLoad, sortMode
 * and hasMore.
 */
package com.lorvara.spotter.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.CommentAdapter;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentItem;
import com.lorvara.spotter.datacenter.TakePart;
import com.lorvara.spotter.util.DisplayUtil;
import com.lorvara.spotter.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowTakepartCommentActivity extends Activity {

	LocoApplication app;

	TextView titleView;
	ProgressDialog progressDialog;
	ImageView backButton;

	private RecyclerView noteList;

	ImageView commentButton, deleteButton;

	EditText commentEdit;

	private TextView atPersonView;
	private ImageView cancelButton;
	private RelativeLayout framework;

	private RelativeLayout tabsLayout;

	Handler workHandler;

	Handler uiHandler;
	private Thread loadThread;

	List<CommentItem> comments;
	List<Comment> commentList;
	CommentAdapter commentAdapter;

	private GestureDetector gestureDetector;
	private ActionBar actionBar;
	private View actionBarView;

	TakePart takePart = null;
	int pendingLoad = 0;
	int sortMode = -1;
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_showtakepartcomment);
		
		// 透明状态栏和导航栏
		if (!DisplayUtil.isFullScreen(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			StatusBarHelper statusBarHelper = new StatusBarHelper(this);
			statusBarHelper.setTranslucentStatus(true);
			statusBarHelper.setTintEnabled(true);
			statusBarHelper.setTintColor(getResources()
					.getColor(R.color.black));
		}

		app = (LocoApplication) getApplication();
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			// initViews looks up the back button, map button and title in this custom bar, so the
			// bar must be inflated first.
			actionBarView = getLayoutInflater().inflate(R.layout.action_bar_showstick, null);
			actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL
							| Gravity.RIGHT));
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// May be null; in that case the title is not set and no comments are loaded.
		takePart = app.getSelectedTakePart();

		initViews();

		// initHandler must run before updateAdapter, since the adapter is constructed with
		// uiHandler.
		initHandler();
		updateAdapter();
		initListeners();

		// Runs last because it fills commentAdapter, which updateAdapter creates.
		loadComments();
	}

	protected void initViews() {
		backButton = (ImageView) actionBarView.findViewById(R.id.xivback);
		// The back button is hidden here and shown again near the end of this method.
		backButton.setVisibility(View.INVISIBLE);
		mapButton = (ImageView) actionBarView.findViewById(R.id.xmapview);
		mapButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) actionBarView.findViewById(R.id.xtvtitle);
		noteList = (RecyclerView) findViewById(R.id.xrcshownote);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				ShowTakepartCommentActivity.this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		noteList.setLayoutManager(mLayoutManager);
		
		commentButton = (ImageView) findViewById(R.id.xbtncmt);
		commentButton.setVisibility(View.GONE);
		commentButton.setEnabled(false);

		deleteButton = (ImageView) findViewById(R.id.xbtndel);
		deleteButton.setVisibility(View.GONE);

		backButton.setVisibility(View.VISIBLE);
		
		commentEdit = (EditText) findViewById(R.id.xetcomment);
		atPersonView = (TextView) findViewById(R.id.xtvatperson);
		cancelButton = (ImageView) findViewById(R.id.xivcancel);
		framework = (RelativeLayout) findViewById(R.id.xrl_framework2);

		tabsLayout = (RelativeLayout) findViewById(R.id.main_tabs);
	}
	
	/**
	 * Sets the title to the comment label plus the take-part's comment count. The adapter is
	 * created only once, so repeated calls keep the same adapter and its items.
	 */
	public void updateAdapter() {
		if (takePart != null) {
			titleView.setText(getString(R.string.comment_title) + " " + takePart.getCommentNum());
		}

		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(ShowTakepartCommentActivity.this, app, null, uiHandler);
		}

		noteList.setAdapter(commentAdapter);
	}

	private void initListeners() {
		progressDialog = new ProgressDialog(ShowTakepartCommentActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new CommentCancelListener(
				ShowTakepartCommentActivity.this));

		commentEdit.setOnFocusChangeListener(new CommentFocusListener(
				ShowTakepartCommentActivity.this));
		commentEdit.addTextChangedListener(new CommentTextWatcher(
				ShowTakepartCommentActivity.this));

		backButton.setOnTouchListener(new CommentBackTouchListener(
				ShowTakepartCommentActivity.this));
		cancelButton.setOnTouchListener(new CommentCancelTouchListener(
				ShowTakepartCommentActivity.this));
		commentButton.setOnTouchListener(new CommentTouchListener(
				ShowTakepartCommentActivity.this));
		deleteButton.setOnTouchListener(new CommentDeleteTouchListener(
				ShowTakepartCommentActivity.this));

		noteList.addOnScrollListener(new CommentScrollListener(ShowTakepartCommentActivity.this, noteList));
		
		// dispatchTouchEvent feeds every touch to this detector.
		gestureDetector = new GestureDetector(ShowTakepartCommentActivity.this,	new CommentGestureListener(
				ShowTakepartCommentActivity.this));
	}

	private void initHandler() {
		uiHandler = new CommentUiHandler(ShowTakepartCommentActivity.this);
	}

	String commentTag, atPersonName = "", atPersonId = "";
	private ImageView mapButton;

	private int atUserId = 0;

	// 设置评论@对象
	public void setAtPerson(String userName, int userId, boolean isReply) {
		if (isReply) {
			if (userId == 0 ||	userName == null || userName.trim().equals("")) {
				return;
			}
			atPersonView.setText("@" + userName);
			atPersonView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);

			atUserId = userId;
		} else {
			atPersonView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the list from scratch: a header item for the take-part and, when it has comments, a
	 * type 3 item after it; the loader thread fetches the actual comments.
	 */
	final void loadComments() {
		if (takePart != null) {
			comments = new ArrayList<CommentItem>();
			CommentItem item = new CommentItem();
			item.setTakePart(takePart);
			comments.add(item);

			if (takePart.getCommentNum() > 0) {
				item = new CommentItem();
				item.setType(3);
				comments.add(item);

				// Set before the thread starts, so the loader sees load state 1 and sort mode 1.
				pendingLoad = 1;
				sortMode = 1;
				loadThread = new Thread(loadRunnable);
				loadThread.start();

				// 等待加载线程创建好Handler
				while (workHandler == null) {
					// The UI thread polls every 100 ms until the loader thread has assigned
					// workHandler; a message sent before that would have no target.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The first LOAD message goes to the worker's handler, so loading runs on that
				// thread.
				Message.obtain(workHandler, CommentLoadRunnable.LOAD)
						.sendToTarget();
			}

			// The list is handed to the adapter before any comments arrive, so the header shows at
			// once.
			commentAdapter.setItems(comments);
		}
	}

	// 加载点评的Runnable
	private Runnable loadRunnable = new CommentLoadRunnable(
			ShowTakepartCommentActivity.this);
	Runnable updateRunnable = new CommentSendRunnable(
			ShowTakepartCommentActivity.this);

	@Override
	protected void onDestroy() {
		// Quitting the worker's looper ends the loader thread's message loop.
		if (workHandler != null) {
			workHandler.getLooper().quit();
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the normal view hierarchy first and then to the gesture detector;
		// the method returns true either way.
		super.dispatchTouchEvent(ev);
		if (gestureDetector != null && ev != null
				&& gestureDetector.onTouchEvent(ev)) {
			return true;
		}

		return true;
	}
}
