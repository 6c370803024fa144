/*
 * A dialog offering three ways to invite people to a party. The user can tap a recommended user in
 * the list, share through clickListener with the share info from the loaded list, or open
 * InviteDialog to publish a public invite. setParty loads the recommendations with request 135 in
 * mode 10. Tapping a user posts request 137 naming that user, and on success the user is marked as
 * invited and the list is redrawn. Touching outside does not close the dialog.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;

public class InviteRecommendDialog extends Dialog implements ItemEventListener {
    View closeView;
    View wxInviteView;
    View publicInviteView;
    RecyclerView recyclerView;
    ClickableAdapter adapter;

    PartyDetail party;
    BaseViewHolder.ClickListener clickListener;
    PartyUserList userList;

    public InviteRecommendDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_recommend_invite);
        this.setCanceledOnTouchOutside(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClickableAdapter(getContext(), 625);
        recyclerView.setAdapter(adapter);

        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        wxInviteView = findViewById(R.id.tv_invite_wx);
        publicInviteView = findViewById(R.id.tv_invite_public);

        wxInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until a 135 reply has stored userList, because the share
                // info comes from that reply.
                if (clickListener != null && userList != null) {
                    clickListener.onItemClicked(v, userList.getShareInfo(), 0);
                }
            }
        });

        publicInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes before the public-invite dialog opens; the host for it is
                // built from the current user's stored id, username and nickname.
                dismiss();
                InviteDialog dialog = new InviteDialog(v.getContext());
                dialog.setHost(new PartyHost(AppPreferences.getUrid(v.getContext()),
                        AppPreferences.getUsername(v.getContext()),
                        AppPreferences.getNickname(v.getContext())));
                dialog.setParty(party);
                dialog.show();
            }
        });

        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View v, Object item, int position) {
                // The tapped item is sent as the invited user, and the request comes back as arg
                // so the reply can find that same object.
                PartyInviteRequest request = new PartyInviteRequest();
                request.setPartyId(""+party.getId());
                request.setHostUrid(party.getHostInfo().getUrid());
                request.setInviteUser((User)item);
                RequestHelper.postRequest(137, request, InviteRecommendDialog.this);
            }
        });
    }

    public void setParty(PartyDetail party) {
        this.party = party;
        // A null party or an id of zero or less skips the load, leaving the list empty and the
        // share button inactive.
        if (party != null && party.getId() > 0) {
            UserListRequest request = new UserListRequest();
            request.setMode(10);
            request.setPid(""+party.getId());
            request.setAuroraId(party.getHostInfo().getUrid());
            RequestHelper.getRequest(135, request, this);
        }
    }

    public void setClickListener(BaseViewHolder.ClickListener cl) {
        clickListener = cl;
    }

    @Override
    public void onItemEvent(int event) {

    }

    @Override
    public void onItemEvent(int event, Object data, Object arg) {
        switch (event) {
            case 135:
                userList = (PartyUserList) data;
                if (!userList.hasError()) {
                    // The adapter's items are replaced only when the reply has no error and holds
                    // at least one user.
                    if (userList.getUserCount() > 0) {
                        adapter.setItems(userList.getUsers());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 137:
                JsonModel result = (JsonModel) data;
                if (!result.hasError()) {
                    // The invited user is the adapter's own item object, so setting attend to "1"
                    // in place and notifying the adapter redraws that row as invited.
                    PartyHost host = (PartyHost)((PartyInviteRequest)arg).getInviteUser();
                    if (host != null) {
                        host.setAttend("1"); // mark it has been invited
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int event, Object data) {

    }
}
