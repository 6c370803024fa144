/*
 * Shows a party card in a chat list: bind picks a hard-coded title by item type and passes the
 * item's PartyDetail to a nested PartyViewHolder, and a tap on that holder opens PartyActivity.
 * When the item has no PartyDetail yet, a party request built from the item's JSON is sent with
 * this holder as listener. The reply is stored on the item and bound only if it still belongs to
 * the item this recycled holder shows.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyDetailRequest;
import com.lorvara.spotter.club.PartyViewHolder;

import org.json.JSONObject;

public class ChatItemHolder_Party extends ActivityCardHolder implements ItemEventListener{

	TextView titleView;
	PartyViewHolder partyHolder;
		
	public ChatItemHolder_Party(View v) {
		super(v);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		this.titleView = (TextView) v.findViewById(R.id.tv_title);
		View party = v.findViewById(R.id.layout_party_thumb);
		this.partyHolder = new PartyViewHolder(party);
		this.partyHolder.setClickListener(new BaseViewHolder.ClickListener(){
			@Override
			public void onClick(View view, Object data, int position) {
				PartyDetail p = (PartyDetail)item.getData();
				// The activity opens only for a loaded party with a positive id and a host; a tap
				// before the detail arrives does nothing.
				if (p != null && p.getPartyId() > 0 && p.getHostInfo() != null ){
					Intent intent = new Intent(view.getContext(), PartyActivity.class);
					intent.putExtra("partyId", "" + p.getPartyId());
					intent.putExtra("organizerId", p.getHostInfo().getUrid());
					// Only invitation items, type 30, pass their invite code on.
					if (item.getType() == 30) {
						intent.putExtra("inviteCode", item.getInviteCode());
					}
					view.getContext().startActivity(intent);
				}
			}			
		});
	}

	@Override
	public void bind(Object object, int position) {
		super.bind(object, position);

		// Type 30 gets the invitation title; every other type gets the accepted-invitation title.
		if (item.getType() == 30) {
			titleView.setText("邀请参加活动");
		} else {
			titleView.setText("已接受活动邀请");
		}

		try {			
			PartyDetail p = (PartyDetail)item.getData();
			if (p != null){
				this.partyHolder.bind(p, position);
			} else {
				this.partyHolder.bind(null, position);
				//query party info from server
				try {
					JSONObject json = new JSONObject(item.getJson());
					PartyDetailRequest req = new PartyDetailRequest(titleView.getContext());
					req.setOverrideData(item);

					req.setPartyId(json.optString("PID"));
					req.setHostUrid(json.optString("hosturid"));
					
					RequestHelper.getRequest(134, req, this);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onItemEvent(int act) {
	}

	@Override
	public void onItemEvent(int act, Object res, Object req) {
		switch (act) {
			case 134:
				PartyDetailRequest request = (PartyDetailRequest) req;
				// The reply is matched by reference: it is applied only when the request's path
				// value is the very item object this holder shows now.
				if (item == request.getPathValue()) {
					PartyDetail pd = (PartyDetail) res;
					item.setData(pd);
					this.partyHolder.bind(pd, getAdapterPosition());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemEvent(int act, Object req) {
		
	}
}
