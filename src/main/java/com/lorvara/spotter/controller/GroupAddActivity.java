package com.lorvara.spotter.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.MemberAdapter;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.GroupOperation;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.List;

/**
 * Creates a friend group: the user picks friends, taps Done and names the group. On success it
 * finishes with RESULT_OK, which makes GroupListActivity reload its list.
 */
public class GroupAddActivity extends BaseActivity implements ItemEventListener {

	private List<User> candidates;
	private WaitingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_groupinfoadd);
		candidates = new FriendDao(app.getDatabase()).findExcluding(app, null);
		progressDialog = new WaitingDialog(this);
		bindActionBarViews();
		titleView.setText(getString(R.string.title_group));
		rightView.setText(getString(R.string.done));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		MemberAdapter adapter = new MemberAdapter(this);
		adapter.setSelectable(true);
		adapter.setItems(candidates);
		recyclerView.setAdapter(adapter);

		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				askName();
			}
		});
	}

	void askName() {
		final EditText nameEdit = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.title_group).setView(nameEdit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEdit.getText().toString().trim();
						if (!StringUtil.isNotEmpty(name)) return;
						String urids = "";
						for (User user : candidates) {
							if (user.isChecked()) urids += (urids.length() > 0 ? "," : "") + user.getUrid();
						}
						GroupOperation operation = new GroupOperation();
						operation.setAction(1);
						operation.setGroupName(FormatUtil.urlEncode(name));
						operation.setUserIds(urids);
						RequestHelper.getRequest(64, operation, GroupAddActivity.this);
					}
				}).show();
	}

	@Override
	public void onItemEvent(int requestId) {
		progressDialog.show();
	}

	@Override
	public void onItemEvent(int requestId, Object response, Object request) {
		progressDialog.dismiss();
		JsonModel jm = (JsonModel) response;
		if (!jm.hasError()) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			HandlerRegistry.showToast(this, jm.getMessage());
		}
	}

	@Override
	public void onItemEvent(int requestId, Object request) {
		progressDialog.dismiss();
		HandlerRegistry.showToast(this, getString(R.string.neterror));
	}
}
