package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.FriendListAdapter;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;

/**
 * The user's contacts: the friends kept in the local friend table, by name. The header row opens
 * the friend groups, a friend opens the user's page.
 */
public class FriendListActivity extends BaseActivity {

	private FriendListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_friendgroup);
		bindActionBarViews();
		titleView.setText(getString(R.string.contacts));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new FriendListAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
			@Override
			public void onItemClick(View view, Object item, int position) {
				Intent intent;
				if (item == null) {
					intent = new Intent(FriendListActivity.this, GroupListActivity.class);
				} else {
					intent = new Intent(FriendListActivity.this, UserCenterActivity.class);
					intent.putExtra("user", (User) item);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// active (status 1), synced friends of the signed-in user
		adapter.setItems(new FriendDao(app.getDatabase()).findBySyncStatus(this, 1, 1));
		adapter.notifyDataSetChanged();
	}
}
