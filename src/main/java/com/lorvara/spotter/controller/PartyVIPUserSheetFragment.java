/*
 * Member sheet variant with its own layout and an underlined batch link that opens
 * PartyVIPUserSheetActivity. It also handles role-change messages by updating the matching row in
 * place. When subType is "2" the bottom layout is hidden.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.GroupInfo;

public class PartyVIPUserSheetFragment extends UserSheetFragment {
	TextView batchButton;
	View bottomLayout;
	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.ctrl_vip_partner, container, false);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The layout from createContentView must contain layout_bottom and tv_batch; both are used
		// without null checks.
		bottomLayout = root.findViewById(R.id.layout_bottom);
		batchButton = (TextView) root.findViewById(R.id.tv_batch);
		// The underline is added to the existing paint flags.
		batchButton.getPaint().setFlags(batchButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		batchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The batch screen is started from the view's own context, with no extras.
				Intent batchIntent = new Intent(view.getContext(), PartyVIPUserSheetActivity.class);
				view.getContext().startActivity(batchIntent);
			}
		});

		if ("2".equals(subType))
			bottomLayout.setVisibility(View.GONE);

		return root;
	}
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 4237:
				// Only message 4237 with arg1 53 and a GroupInfo payload is handled. The adapter
				// item with the same key gets the new role, and only that row is redrawn; unknown
				// keys are ignored.
				if (msg.arg1 == 53 && msg.obj instanceof GroupInfo) {
					GroupInfo inviteMsg = (GroupInfo) msg.obj;
					GroupInfo partner = (GroupInfo) getAdapter().findItemById(inviteMsg.getKey());
					if (partner != null) {
						partner.setRole(inviteMsg.getRole());
						adapter.notifyItemChanged(adapter.indexOfItem(partner));
					}
				}
				break;
		}
	}
}
