/*
 * Screen for adding users to a group. It reads the group passed in the intent and matches the
 * logged-in user's known users against the group's members to build a candidate list, which it
 * shows in a vertical list. Setup runs in a fixed order, then a background loader thread starts.
 * The done button's listener, the dialog cancel listener, the handler and the loader all receive
 * this activity and work through its package-visible fields. Without a group the screen closes at
 * once.
 */
package com.lorvara.spotter.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserListAdapter;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.datacenter.helper.UserMatcher;

import java.util.List;

public class GroupInfoAddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ctrl_groupinfoadd);

		// The group is required; without it the activity finishes before any view is set up.
		group = getIntent().getParcelableExtra("group");
		if (group != null) {
			members = group.getMembers();
			userMatcher = new UserMatcher(app.getSession().getLoginUser());
			// Candidates are computed once from the current members before the adapter exists, so
			// the list starts with them.
			candidates = userMatcher.match(app, members);
			// initViews must come first: it finds recyclerView, which initDialogAndList then
			// configures.
			initViews();
			initDialogAndList();
			setListeners();

			// Loading runs off the UI thread; onDestroy quits the looper of workHandler if one has
			// been set.
			new Thread(loadRunnable).start();
		} else {
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		doneButton.setText(getString(R.string.btn_done));
		// Falls back to the generic group title when the group has no name.
		if (group != null && group.getGroupName() != null) {
			titleView.setText(group.getGroupName());
		} else {
			titleView.setText(getString(R.string.title_group));
		}

		recyclerView = (RecyclerView) findViewById(R.id.xrclistview);
	}

	private RecyclerView recyclerView;
	UserListAdapter adapter;
	protected Handler workHandler, mainHandler;
	ProgressDialog progressDialog;
	Group group;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Starts empty rather than null.
	 */
	String inputText = "";

	// 用户列表中筛选出来的潜在候选者
	List<UserBase> candidates;
	List<User> members;

	private UserMatcher userMatcher;

	private void initDialogAndList() {
		progressDialog = new ProgressDialog(GroupInfoAddActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog can be cancelled with the back key but not by touching outside it; the cancel
		// is handled by DialogCancelListener.
		progressDialog.setOnCancelListener(new DialogCancelListener(
				GroupInfoAddActivity.this));

		mainHandler = new GroupInfoHandler(GroupInfoAddActivity.this);
		adapter = new UserListAdapter(GroupInfoAddActivity.this, app, null);
		adapter.setItems(candidates);
		dialogBuilder = new AlertDialog.Builder(GroupInfoAddActivity.this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				GroupInfoAddActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	private void setListeners() {
		doneButton.setOnClickListener(new ConfirmClickListener(
				GroupInfoAddActivity.this));
	}

	/**
	 * Built during field initialisation, before onCreate runs, and bound to this activity.
	 */
	private Runnable loadRunnable = new GroupInfoLoader(
			GroupInfoAddActivity.this);

	@Override
	protected void onDestroy() {
		// Quitting the looper ends the worker's message loop so it does not outlive the screen.
		if (workHandler != null) {
			workHandler.getLooper().quit();
		}
		super.onDestroy();
	}
}
