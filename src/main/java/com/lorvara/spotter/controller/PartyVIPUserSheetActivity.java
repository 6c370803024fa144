/*
 * Batch screen for a member sheet. It configures the base sheet with data type 53 and sheet type
 * 12, puts sub type "2" into its intent, and hosts a PartyVIPUserSheetFragment. The delete button
 * sends the ids selected in that fragment's adapter as a JSON array in a MemberOpRequest with op
 * "2" under request id 210. The one-argument onItemEvent shows a waiting dialog and either reply
 * form dismisses it. On success each selected item is broadcast with message 4238; otherwise the
 * server message or a network error toast is shown.
 */
package com.lorvara.spotter.controller;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.MemberOpRequest;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;

import java.util.List;

import org.json.JSONArray;

public class PartyVIPUserSheetActivity extends SheetActivity implements ItemEventListener {
	TextView deleteButton;
	WaitingDialog loadingDialog;
	@Override
	public void initContentView() {
		setContentView(R.layout.ctrl_partner_batch_delete);
	}

	@Override
	public void loadIntentArgs() {
		dataType = 53;
		sheetType = 12;
		// The sub type is written into the intent and the dialog is created before
		// super.loadIntentArgs runs, so both exist before any request callback fires.
		getIntent().putExtra("subType", "2");
		loadingDialog = new WaitingDialog(this);
		super.loadIntentArgs();
	}

	@Override
	protected void bindActionBarViews() {
		super.bindActionBarViews();
		titleView.setText("批量管理成员");
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SheetFragment fragment = getSheetFragment();
				List<Integer> ids = fragment.getAdapter().getSelectedIds();
				// An empty selection sends nothing; selected ids 5 and 9 are sent as the string
				// "[5,9]".
				if (ids!=null&&ids.size()>0) {
					JSONArray idArray = new JSONArray();
					for (Integer id : ids) {
						idArray.put(id);
					}
					MemberOpRequest op = new MemberOpRequest();
					op.setOp("2");
					op.setUrIds(idArray.toString());
					RequestHelper.postRequest(210, op, PartyVIPUserSheetActivity.this);
				}
			}
		});
	}

	@Override
	protected SheetFragment createFragment() {
		return new PartyVIPUserSheetFragment();
	}

	@Override
	protected void onSetup() {
		resultListener = new SheetFragment.ResultListener() {
			@Override
			public void onResult(PagedList result, Object args) {
				// Every result delivered to the sheet has its page count overwritten with 2.
				result.setPageCount(2);
			}
		};
	}

	@Override
	public void onItemEvent(int eventId) {
		if (loadingDialog!=null)
			loadingDialog.show();
	}

	@Override
	public void onItemEvent(int eventId, Object target, Object request) {
		if (loadingDialog!=null)
			loadingDialog.dismiss();
		switch (eventId) {
			case 210:
				JsonModel op = (JsonModel) target;
				if (!op.hasError()) {
					SheetFragment fragment = getSheetFragment();
					// The selection is read again when the reply arrives, so the items broadcast
					// are the ones selected at that moment.
					List<?> items = fragment.getAdapter().getSelectedItems();
					for (Object item : items) {
						// Each broadcast carries 53 and the current user's id, parsed from
						// preferences, together with the item itself.
						HandlerRegistry.broadcastWithArgsAndObject(4238, 53, FormatUtil.parseInt(AppPreferences.getUrid(this)), item);
					}
					HandlerRegistry.showToast(this, "操作成功");
				} else
					HandlerRegistry.showToast(this, op.getMessage());
				break;
		}
	}

	@Override
	public void onItemEvent(int eventId, Object target) {
		if (loadingDialog!=null)
			loadingDialog.dismiss();
		HandlerRegistry.showToast(this, this.getString(R.string.neterror));
	}
}
