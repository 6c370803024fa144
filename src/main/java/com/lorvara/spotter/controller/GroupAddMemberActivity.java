/*
 * Lets the user pick users who are not yet members of the group passed in the "group" extra, then
 * submits the picks as one request. onCreate loads the candidates from FriendDao, leaving out the
 * current members. It sorts them and shows them in a selectable MemberAdapter. The done button
 * joins the selected urids and sends request 64 with action 3. A successful response saves the
 * group through GroupDao, sets RESULT_OK and finishes. An error response or a network failure
 * shows a toast. A Handler registered under hashCode() finishes the activity on message 4287 or
 * 4298, and onDestroy unregisters it.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.GroupOperation;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.datacenter.dao.GroupDao;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.PinyinInitials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupAddMemberActivity extends BaseActivity implements ItemEventListener{
	
	private RecyclerView recyclerView;
	private MemberAdapter adapter;
	private WaitingDialog progressDialog;
	private Group group;
	private List<User> members;
	private List<User> candidates;
	private FriendDao memberStore;
	protected Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_groupinfoadd);
		// Without the extra the activity finishes and returns at once, so no field below is set
		// and neither binding method runs.
		group = getIntent().getParcelableExtra("group");
		if(group==null){
			finish();
			return;
		}
		members = group.getMembers();
		memberStore = new FriendDao(app.getDbHelper().getDatabase());
		// users that are not yet members of the group
		candidates = memberStore.findExcluding(app,members);
		// The raw Comparator casts both items to User. Only the pinyin initial of each display
		// name is compared, so users that share an initial compare equal, and Collections.sort,
		// being stable, keeps them in the order findExcluding returned.
		Collections.sort(candidates, new Comparator(){
			@Override
			public int compare(Object lhs, Object rhs) {
				User user1 = (User)lhs;
				User user2 = (User)rhs;
				return compareByName(user1,user2);
			}
			public int compareByName(User user1, User user2) {
				// Concatenating with "" turns whatever pinyinInitial returns into a String so that
				// compareTo can order it.
				String name1 = "" + PinyinInitials.pinyinInitial(user1.getDisplayName());
				String name2 = "" + PinyinInitials.pinyinInitial(user2.getDisplayName());
				return name1.compareTo(name2);
			}});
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The registry key is this activity's hashCode, and onDestroy unregisters with the same
		// key.
		HandlerRegistry.register(handler, hashCode());
		bindActionBarViews();
		bindListeners();
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();

		// rightView acts as the done button; its click listener is attached in bindListeners.
		rightView.setText(getString(R.string.done));

		if(group!=null&&group.getGroupName()!=null){
			titleView.setText(group.getGroupName());}
		else
			titleView.setText(getString(R.string.title_group));
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		adapter = new MemberAdapter(this);
		adapter.setSelectable(true);
		// The click handler and the response handler later read the selection back from candidates
		// through isSelected.
		adapter.setItems(candidates);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(adapter);
	}
	
	private void bindListeners() {
		
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no candidates or no group, the click does nothing and no request is sent.
				if(candidates != null&&candidates.size() > 0&&group != null){
					// comma separated ids of the selected users
					String urids = "";
					// Example: if the users with urids a and c are selected, the loop builds
					// "a,c," and the substring below trims it to "a,c".
					for (int i=0; i<candidates.size(); i++) {
						if (candidates.get(i).isSelected()){
							urids+=candidates.get(i).getUrid();
							urids+=",";
						}
					}
					// If nothing is selected the string stays empty and no request is sent.
					if(!urids.equals("")){
						urids = urids.substring(0, urids.length()-1);
						GroupOperation operation = new GroupOperation();
						operation.setAction(3);
						operation.setGridId(group.getGridId()+"");
						operation.setUserIds(urids);
						// The reply comes back through the onItemEvent overloads with request id
						// 64.
						RequestHelper.getRequest(64,operation,GroupAddMemberActivity.this);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister(hashCode());
		super.onDestroy();
	}

	
	@Override
	public void onItemEvent(int requestId) {
		// Shows the waiting dialog; the other two overloads dismiss it when a response or a
		// failure arrives.
		if(progressDialog!=null)
			progressDialog.show();
	}

	@Override
	public void onItemEvent(int requestId, Object response, Object request) {
		if(progressDialog!=null)
			progressDialog.dismiss();
		switch(requestId){
		case 64:
			JsonModel jm = (JsonModel)response;
			if(!jm.hasError()){
				ArrayList<User> newUsers = new ArrayList<User>();
				// The selection is collected again from the current flags on candidates, not from
				// the string that was sent.
				for(int i=0;i<candidates.size();i++){
					if(candidates.get(i).isSelected())
						newUsers.add(candidates.get(i));
				}
				// The group's member list is set to just these selected users before the group is
				// passed to updateGroup.
				group.setMembers(newUsers);
				GroupDao groupStore = new GroupDao(app.getDbHelper().getDatabase());
				groupStore.updateGroup(this,group,1,1);
				// RESULT_OK makes GroupInfoActivity, which starts this screen with request code
				// 16, reload the group from the local store.
				setResult(Activity.RESULT_OK);
				finish();
			}
			else{
				HandlerRegistry.showToast(this, jm.getMessage());
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int requestId, Object request) {
		if(progressDialog!=null)
			progressDialog.dismiss();
		// The network-failure path only dismisses the dialog and shows a toast, so the activity
		// stays open for another try.
		HandlerRegistry.showToast(this, getString(R.string.neterror));
	}
}
