/*
 * Lists the user's groups, loaded with request 65 (ListGroupsRequest), in a pull-to-refresh list.
 * In pick mode a tapped group is returned to the caller; otherwise the tap opens
 * GroupInfoActivity. Each list response replaces the adapter items and is written through
 * GroupDao.replaceAll on a background task, which also marks groups as synced in AppPreferences. A
 * long press deletes a group with request 64 and action 2; on success the group is saved with the
 * flags 0, 1 and removed from the adapter. The handler reloads the list on 4235 and copies member
 * lists on 4237. It finishes the activity on 4287 or 4298.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.assembly.GroupAdapter;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.GroupList;
import com.lorvara.spotter.datacenter.GroupOperation;
import com.lorvara.spotter.datacenter.ListGroupsRequest;
import com.lorvara.spotter.datacenter.dao.GroupDao;
import com.lorvara.util.HandlerRegistry;

import java.util.List;

public class GroupListActivity extends BaseActivity implements ItemEventListener {

	private RecyclerView recyclerView;
	private PullRefreshLayout refreshLayout;
	private GroupAdapter adapter;
	protected Handler handler;
	ImageView addButton;
	WaitingDialog progressDialog;
	private List<Group> groups;
	boolean pickMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ctrl_friendgroup);
		// The "pick" extra defaults to false, which makes a tap open the group details instead of
		// returning the group.
		pickMode = getIntent().getBooleanExtra("pick", false);
		
		progressDialog = new WaitingDialog(this);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 4287:
						finish();
						break;
					case 4298:
						finish();
						break;
					// Message 4235 is posted by onActivityResult after GroupAddActivity returns
					// RESULT_OK, and it requests a fresh list from the server.
					case 4235:
						RequestHelper.getRequest(65,new ListGroupsRequest(),GroupListActivity.this);
						break;
					case 4237:
						// copy the changed member list into the shown group
						if(65==msg.arg1){
							Group group = (Group)msg.obj;
							if(group!=null){
								Group oldGroup = findGroupById(group.getGridId());
								if(oldGroup!=null){
									oldGroup.setMembers(group.getMembers());
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		HandlerRegistry.register(handler, hashCode());
		bindActionBarViews();
		bindListeners();
		// Initial load. The response arrives in onItemEvent under request id 65.
		RequestHelper.getRequest(65,new ListGroupsRequest(),this);
	}

	@Override
	protected View createActionBarView() {
		return getLayoutInflater().inflate(R.layout.action_bar_base2, null);
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();

		titleView.setText(getString(R.string.title_group));
		addButton = (ImageView) findViewById(R.id.iv_create);
		addButton.setImageResource(R.drawable.plus);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		// Load-more is switched off, which matches the empty onLoadMore below.
		refreshLayout.setRefreshMoreEnable(false);
		adapter = new GroupAdapter(this);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(adapter);
	}

	private void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GroupListActivity.this, GroupAddActivity.class);
				startActivityForResult(intent, 14);
			}
		});
		adapter.setItemClickListener(new BaseViewHolder.ClickListener() {

			@Override
			public void onItemClick(View view, Object item, int position) {
				// In pick mode the tapped group goes back in the result extra "group" and this
				// screen closes.
				if (pickMode) {
					Intent intent = new Intent();
					intent.putExtra("group", (Group) item);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(view.getContext(),
							GroupInfoActivity.class);
					intent.putExtra("group", (Group) item);
					// Member changes made in GroupInfoActivity reach this list through the 4237
					// broadcast handled above, not through a result for code 17.
					startActivityForResult(intent, 17);
				}
			}
		});
		adapter.setLongClickListener(new BaseViewHolder.LongClickListener() {

			@Override
			public boolean onItemLongClick(View view, final Object item, int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GroupListActivity.this);
				builder.setTitle(R.string.delete_title);
				builder.setMessage(R.string.delete_desc);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.confirm,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// item is declared final so this dialog callback can read it, and the null
						// check keeps a request from being built without a group.
						if(item!=null){
							GroupOperation operation = new GroupOperation();
							operation.setAction(2);
							operation.setGroup((Group)item);
							RequestHelper.getRequest(64,operation,GroupListActivity.this);
						}
					}
				});
				builder.setCancelable(true);
				builder.show();
				return false;
			}
		});
		refreshLayout
				.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
					@Override
					public void onRefresh() {
						RequestHelper.getRequest(65,
								new ListGroupsRequest(), GroupListActivity.this);
					}

					@Override
					public void onLoadMore() {
					}
				});
	}

	/**
	 * A linear scan over the adapter items that skips anything that is not a Group. It returns the
	 * first group with a matching grid id, or null when none matches.
	 */
	public Group findGroupById(int id){
		Group result = null;
		for(Object obj:adapter.getItems()){
			if(obj instanceof Group){
				if(id==((Group)obj).getGridId()){
					result = (Group)obj;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 14:
			// Only code 14 with RESULT_OK acts. The case then falls through into an empty default.
			if (resultCode == Activity.RESULT_OK) {
				// The reload goes through the handler, so it runs later as a queued message and
				// not inside this callback.
				Message msg = Message.obtain(handler, 4235);
				msg.sendToTarget();
			}
		default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister(hashCode());
		super.onDestroy();
	}

	@Override
	public void onItemEvent(int requestId) {
	}

	@Override
	public void onItemEvent(int requestId, Object response, Object request) {
		// The refresh spinner stops on any response, including delete responses.
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
		switch (requestId) {
		case 64:
			JsonModel jm= (JsonModel)response;
			if(!jm.hasError()){
				final GroupOperation operation = (GroupOperation)request;
				GroupDao groupStore = new GroupDao(app.getDbHelper().getDatabase());
				// The deleted group is written to the local store with the flags 0, 1, while
				// replaceAll below stores full lists.
				groupStore.saveGroup(app, operation.getGroup(), 0, 1);
				adapter.removeItem(operation.getGroup());
				adapter.notifyDataSetChanged();
			}
			else
				HandlerRegistry.showToast(app, app.getString(R.string.str_opterror));
			break;
		case 65:
			GroupList gl = (GroupList) response;
			// The groups field holds the latest list, and the background runnable reads this field
			// when it runs, so it stores whichever list the field holds at that moment.
			groups = gl.getItems();
			adapter.setItems(groups);
			adapter.notifyDataSetChanged();
			// store the received groups locally in the background
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					GroupDao groupStore = new GroupDao(app.getDbHelper().getDatabase());
					groupStore.replaceAll(getBaseContext(),groups);
					// The synced flag is set only after replaceAll has returned.
					AppPreferences.setGroupSynced(getBaseContext(),true);
				}
			});
			break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object request) {
	}
}
