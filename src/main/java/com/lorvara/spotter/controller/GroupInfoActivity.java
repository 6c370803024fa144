/*
 * Shows the members of the group passed in the "group" extra as a list that cannot be selected.
 * The plus button opens GroupAddMemberActivity (request 16), and tapping a member opens
 * UserCenterActivity (request 21). A long press offers to remove the member by sending request 64
 * with action 4, and the member travels inside the operation. On a successful response the member
 * is taken out of the adapter and the group, the group is saved through GroupDao, and a 4237
 * broadcast with arg1 65 carries the group. GroupListActivity's handler uses that broadcast to
 * update its copy of the group. When either child activity returns RESULT_OK, the group is
 * reloaded by grid id and broadcast the same way.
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
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.GroupOperation;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.GroupDao;
import com.lorvara.util.HandlerRegistry;

import java.util.List;

public class GroupInfoActivity extends BaseActivity implements ItemEventListener{
	
	private RecyclerView recyclerView;
	private MemberAdapter adapter;
	private GroupDao groupStore;
	private List<User> members;
	
	private Group group;
	ImageView addMemberButton;
	protected Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_groupinfo);
		
		// Without the extra the activity finishes at once, before the handler is registered or any
		// view is bound.
		group = getIntent().getParcelableExtra("group");
		if(group==null){
			finish();
			return;
		}
		members = group.getMembers();
		groupStore = new GroupDao(app.getDbHelper().getDatabase());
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		HandlerRegistry.register(handler, hashCode());
		bindActionBarViews();
		bindListeners();
	}

	@Override
	protected View createActionBarView() {
		// This action bar layout provides the iv_create image view that bindActionBarViews turns
		// into the plus button.
		return getLayoutInflater().inflate(R.layout.action_bar_base2, null);
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();

		if(group!=null&&group.getGroupName()!=null){
			titleView.setText(group.getGroupName());}
		else
			titleView.setText(getString(R.string.title_group));
		addMemberButton = (ImageView)findViewById(R.id.iv_create);
		addMemberButton.setImageResource(R.drawable.plus);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		adapter = new MemberAdapter(this);
		adapter.setSelectable(false);
		// The adapter is given the members list from the group. onActivityResult replaces it after
		// a reload.
		adapter.setItems(members);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(adapter);
	}
	
	private void bindListeners() {
	
		addMemberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GroupInfoActivity.this, GroupAddMemberActivity.class);				
				intent.putExtra("group",group);
				// Code 16 is handled in onActivityResult, which reloads the group on RESULT_OK.
				startActivityForResult(intent, 16);
			}
		});
		
		adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
			
			@Override
			public void onItemClick(View view, Object item, int position) {
				Intent intent = new Intent(GroupInfoActivity.this, UserCenterActivity.class);
				intent.putExtra("user", (User)item);
				// Code 21 shares the reload path with code 16 in onActivityResult.
				startActivityForResult(intent, 21);				
			}
		});
		adapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
			
			@Override
			public boolean onItemLongClick(View view, Object item, final int position) {
				// position is used as an index into members, so this relies on the adapter rows
				// matching the order of members.
				if(group!=null&&members!=null&&members.get(position)!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
					builder.setTitle(R.string.delete_title);
					builder.setMessage(R.string.delete_desc);
					builder.setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							GroupOperation operation = new GroupOperation();
							operation.setAction(4);
							// The grid id is turned into a string by concatenation, as
							// GroupOperation's setter takes it.
							operation.setGridId(group.getGridId()+"");
							// The member travels inside the operation so the response handler can
							// read it back from request and remove it.
							operation.setMember(members.get(position));
							RequestHelper.getRequest(64,operation,GroupInfoActivity.this);
						}
					});
				builder.setCancelable(true);
				builder.show();
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens are handled alike. Any other request code goes straight on to super.
		switch (requestCode) {
			case 16:
			case 21:
				if(resultCode == Activity.RESULT_OK){
					// reload the group from the local store
					if(groupStore!=null&&group!=null){
						// The group is looked up again by grid id and the first match is used. If
						// nothing is found, the in-memory group and list stay as they were.
						List<Group> groups = groupStore.findByGroupId(app, group.getGridId());
						if(groups!=null&&groups.size()>0){
							group = groups.get(0);
							members = group.getMembers();
							adapter.setItems(members);
							adapter.notifyDataSetChanged();
						}
					}
					// This broadcast is sent on every RESULT_OK, even when the reload found no
					// group, so GroupListActivity receives the group as it now stands.
					HandlerRegistry.broadcastWithArgsAndObject(4237, 65, 0, group);}
				break;
			default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerRegistry.unregister(hashCode());
	}

	
	/**
	 * This screen shows no progress dialog, and the failure overload below is empty, so a failed
	 * removal shows nothing.
	 */
	@Override
	public void onItemEvent(int requestId) {
		
	}

	@Override
	public void onItemEvent(int requestId, Object response, Object request) {
		switch(requestId){
		case 64:
			JsonModel jm = (JsonModel)response;
			if(!jm.hasError()){
				// The member to remove is read back from the request that was sent, not looked up
				// again by position.
				GroupOperation operation = (GroupOperation)request;
				User member = operation.getMember();
				adapter.removeItem(member);
				adapter.notifyDataSetChanged();
				group.removeMember(member);
				// The updated group is written to the local store before the broadcast, so both
				// the stored group and the open group list show the removal.
				groupStore.updateGroup(app,group, 1, 1);
				HandlerRegistry.broadcastWithArgsAndObject(4237, 65, 0, group);
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object request) {
		
	}
}
