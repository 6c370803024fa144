/*
 * Two-column grid of the take-parts for the selected stick, loaded page by page over the network.
 * onCreate leaves at once when no stick or stick info is selected. Otherwise it decides whether
 * the current user owns the stick, builds views, adapter, listeners and a handler registered under
 * key 12, then requests page 1. Results arrive in onDataLoadSucess, where a first result or a
 * source-1 result replaces the held list and any other result is merged into it. dataChanged, set
 * by markChanged and removeItem, makes back navigation return RESULT_OK.
 */
package com.lorvara.spotter.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.lorvara.spotter.NetworkManager;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TakepartImageAdapter;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.StickInfo;
import com.lorvara.spotter.datacenter.TakePartList;
import com.lorvara.spotter.datacenter.TakePartsRequest;
import com.lorvara.spotter.datacenter.base.DataCallback;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class ShowtakepartActivity extends BaseActivity implements DataCallback {

	private RecyclerView recyclerView;
	private com.lorvara.spotter.assembly.TakepartImageAdapter adapter;

	private StickInfo stickInfo = null;
	private Handler uiHandler;

	private GestureDetector gestureDetector;
	View touchArea; // the title: a tap scrolls the list to the top
	private int memberCount = 0, capacity = 0;
	/**
	 * Passed to the adapter, so it must be decided before initAdapter.
	 */
	private boolean isOwner = false;
	TakePartList takePartInfo;
	TakePartsRequest requestParams;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_showtakepart);

		if (app.getSelectedStick() == null) {
			finish();
			return;
		}

		stickInfo = app.getSelectedStick().getStickInfo();
		if (stickInfo == null) {
			finish();
			return;
		}

		// A stick with user id 0 never counts as owned, even if the current user id also parses to
		// 0.
		if (stickInfo.getUserId() != 0 
				&& stickInfo.getUserId() == FormatUtil.parseInt(AppPreferences.getCurrentUserId(this))) {
			isOwner = true;
		}

		// initViews must run first: it sets recyclerView and touchArea, which initAdapter and
		// initListeners use.
		initViews();
		initAdapter();
		initListeners();
		initHandler();

		// Position to scroll to when data arrives; -1 when the extra is absent.
		scrollIndex = getIntent().getIntExtra("index", -1);
		requestParams = new TakePartsRequest();
		requestParams.setStid(stickInfo.getSpotId() + "");
		requestParams.setAurId(stickInfo.getUserId() + "");
		requestParams.setPage(1);

		// Request type 23 (the take-part sheet) is matched by case 23 in onDataLoadSucess.
		NetworkManager.request(23,
				requestParams, ShowtakepartActivity.this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		touchArea = titleView;

		recyclerView = (RecyclerView) findViewById(R.id.xrcshownote);
		GridLayoutManager mLayoutManager = new GridLayoutManager(
				ShowtakepartActivity.this, 2);
		recyclerView.setLayoutManager(mLayoutManager);
	}

	public void initAdapter() {
		adapter = new TakepartImageAdapter(ShowtakepartActivity.this, isOwner);
		adapter.setItemClickListener(new TakePartItemListener(ShowtakepartActivity.this));
		recyclerView.setAdapter(adapter);
	}

	boolean dataChanged = false;

	public void markChanged() {
		dataChanged = true;
	}

	/**
	 * Any exception while removing or refreshing is swallowed, and dataChanged is set either way.
	 */
	public void removeItem(int index) {
		try {
			if (takePartInfo != null) {
				takePartInfo.removeItem(index);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		dataChanged = true;
	}

	private void initListeners() {
		progressDialog = new ProgressDialog(ShowtakepartActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new TakePartCancelListener(
						ShowtakepartActivity.this));

		touchArea.setOnTouchListener(new TakePartTouchListener(
				ShowtakepartActivity.this));
		recyclerView.addOnScrollListener(new TakePartScrollListener(ShowtakepartActivity.this, recyclerView));

		gestureDetector = new GestureDetector(ShowtakepartActivity.this,
				new TakePartGestureListener(ShowtakepartActivity.this));
	}

	private void initHandler() {
		uiHandler = new TakePartHandler(ShowtakepartActivity.this);
		// Registered under key 12 and unregistered with the same key in onDestroy.
		HandlerRegistry.register(uiHandler,
				12);
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set only when something changed; otherwise the default result stands.
		if (dataChanged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister(12);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The gesture detector sees each event first; when it consumes one, child views never receive
	 * it. Any exception during dispatch returns false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
				return true;
			}

			if (super.dispatchTouchEvent(ev)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Does not show the progress dialog; it is only dismissed when a result arrives.
	 */
	@Override
	public void onDataLoading(int dataType) {
	}

	int scrollIndex = -1;

	@Override
	public void onDataLoadSucess(int dataType, Object data, Object postParam) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		switch (dataType) {
		case 23:
			TakePartList tempInfo = (TakePartList) data;
			// An error result leaves the current list and adapter untouched.
			if (tempInfo.hasError()) {
				return;
			}

			// A source of 1 replaces the held list even after earlier loads; results from any
			// other source are merged into it.
			if (takePartInfo == null || tempInfo.getSource() == 1) {
				takePartInfo = tempInfo;
				memberCount = takePartInfo.getMemberCount();
				capacity = takePartInfo.getCapacity();
				// The title with counts is set only when both counts are non-zero.
				if (memberCount != 0 && capacity != 0) {
					titleView.setText(getString(R.string.takepart_title,
							memberCount, capacity));
				}
			} else {
				takePartInfo.merge(tempInfo);
			}

			adapter.setItems(takePartInfo.getTakeParts());
			adapter.notifyDataSetChanged();

			// Only positions above 0 trigger a scroll, and the index is reset so later page loads
			// do not scroll again.
			if (scrollIndex > 0) {
				recyclerView.scrollToPosition(scrollIndex);
				scrollIndex = -1;
			}
			break;
		}
	}

	@Override
	public void onDataLoadFailure(int dataType) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		HandlerRegistry.showToast(ShowtakepartActivity.this,
				getString(R.string.neterror));
	}
}
