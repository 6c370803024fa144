/*
 * Manages this account's relation with one other user and lets it be reported. A switch toggles
 * the relation through request 90, and a complain button sends a chosen reason through request 12.
 * The user and relation arrive as intent extras; without a relation, a new RelationInfo with
 * relation "1" is used. Responses come back through onItemEvent, which updates the relation and
 * switch icon and broadcasts the change. On back, the current relation is returned to the caller
 * as the result.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.RelationInfo;
import com.lorvara.spotter.datacenter.ReportRequest;
import com.lorvara.spotter.datacenter.ReportRequest2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

public class UserRelationActivity extends BaseActivity implements ItemEventListener {
	/**
	 * Current relation state; changed only after a successful toggle response and returned to the
	 * caller on back.
	 */
	RelationInfo relation;
	User user;
	View complainButton;
	WaitingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_user_relation);
		user = (User) getIntent().getParcelableExtra("user");
		relation = (RelationInfo) getIntent().getParcelableExtra("relation");
		// Must run before setSwitchIcon, since it assigns switchIcon.
		bindActionBarViews();
		if (relation == null) {
			relation = new RelationInfo();
			relation.setRelation("1");
		}
		// The switch shows "on" when the relation is not set, the inverse of isRelated.
		setSwitchIcon(!relation.isRelated());
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();
		switchIcon = (ImageView) findViewById(R.id.switch1);
		switchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ReportRequest request = new ReportRequest();

				// The op follows the current state: related sends op 2, unrelated sends op 3. The
				// response handler reads the op back from the request to apply the change.
				if (relation.isRelated()) {
					request.setOp("2");
				} else {
					request.setOp("3");
				}
				request.setRurId(user.getUrid());
				RequestHelper.getRequest(90, request, UserRelationActivity.this);
			}
		});
		complainButton = findViewById(R.id.tv_complain);
		complainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The complaint dialog opens only when a user extra was passed.
				if (user != null) {
					LayoutInflater inflater = LayoutInflater.from(UserRelationActivity.this);
					View dialogView = inflater.inflate(R.layout.dlg_complain, new LinearLayout(UserRelationActivity.this), false);
					final ListView listView = (ListView) dialogView.findViewById(R.id.xlists);
					ArrayAdapter<String> adapter = new ArrayAdapter<>(UserRelationActivity.this, android.R.layout.simple_list_item_single_choice,
							getResources().getStringArray(R.array.complains_user));
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Marks the tapped row so getCheckedItemPosition returns it when the
							// user confirms.
							listView.setItemChecked(position, true);
						}
					});
					listView.setAdapter(adapter);
					AlertDialog.Builder builder = new AlertDialog.Builder(UserRelationActivity.this);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int selection = listView.getCheckedItemPosition();
							// Confirming with no row checked (-1) sends no report.
							if (-1 == selection)
								return;
							if (user == null)
								return;
							ReportRequest2 complainRequest = new ReportRequest2();
							complainRequest.setUser(user);
							// The reason is looked up again by index in the same string array and
							// URL-encoded before sending.
							complainRequest.setReason(FormatUtil.urlEncode(getResources().getStringArray(R.array.complains_user)[selection]));
							RequestHelper.getRequest(12, complainRequest, UserRelationActivity.this);
						}
					};
					builder.setPositiveButton(getString(R.string.confirm), listener);
					builder.setNegativeButton(getString(R.string.cancel), null);
					AlertDialog dialog = builder.create();
					dialog.setTitle(R.string.select_reason);
					dialog.setView(dialogView);
					dialog.show();
				}
			}
		});
	}

	private ImageView switchIcon;

	private void setSwitchIcon(boolean switchOn) {
		if (switchOn) {
			switchIcon.setImageResource(R.drawable.icon_switch_on);
		} else {
			switchIcon.setImageResource(R.drawable.icon_switch_off);
		}
	}

	/**
	 * Every back press returns RESULT_OK with the relation, whether or not it changed.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("relation", relation);
		setResult(Activity.RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public void onItemEvent(int itemId) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	public void onItemEvent(int itemId, Object result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The waiting dialog is dismissed before the response is handled.
	 */
	@Override
	public void onItemEvent(int itemId, Object result, Object request) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		switch (itemId) {
			case 90:
				JsonModel base = (JsonModel) result;
				if (base.hasError()) {
					HandlerRegistry.showToast(UserRelationActivity.this, getString(R.string.str_opterror));
					return;
				}
				// request is the one that was sent, so the op is read back from it to know
				// which way the toggle went.
				ReportRequest reportRequest = (ReportRequest) request;
				// Op 2 sets relation "0" and op 3 sets "1". Message 4426 is then broadcast with 1
				// or 0 from isRelated and the other user's urid, and the switch icon is redrawn to
				// match.
				if ("2".equals(reportRequest.getOp())) {
					relation.setRelation("0");
				} else if ("3".equals(reportRequest.getOp())) {
					relation.setRelation("1");
				}
				HandlerRegistry.broadcastWithArgsAndObject(4426, relation.isRelated() ? 1 : 0, 0, user.getUrid());
				setSwitchIcon(!relation.isRelated());
				HandlerRegistry.showToast(UserRelationActivity.this, getString(R.string.str_optsuccess));
				break;
			// A report response changes no state; it only shows a success or error toast.
			case 12:
				JsonModel baseModel = (JsonModel) result;
				if (baseModel.hasError()) {
					HandlerRegistry.showToast(this, getString(R.string.str_opterror));
					return;
				}
				HandlerRegistry.showToast(this, getString(R.string.str_optsuccess));
				break;
		}
	}
}
