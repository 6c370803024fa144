/*
 * Loads and shows the partners of the party bound to this row. Each bind sends a new mode-9 list
 * request (type 135) with this holder as callback, and the reply fills a one-row,
 * sideways-scrolling grid. The row stays hidden until a reply with at least one partner arrives.
 * With more than six partners a "more" link appears that opens PartnerSheetActivity for the same
 * party. recycle cancels the pending request.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.UserListRequest;

/**
 * Horizontal list of a party's partners.
 */
public class PartnersHolder extends ImageBaseHolder implements ItemEventListener {

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    UserListRequest request;
    PartyUserList partners;
    View moreView;
    PartyDetail party;
    ImageView labelImage;

    public PartnersHolder(View itemView) {
        super(itemView);
        // Replaced on every bind, so this first instance is cancelled only if recycle runs before
        // any bind.
        request = new UserListRequest();
    }

    @Override
    public void initViews(View holderView) {
        labelImage = (ImageView) holderView.findViewById(R.id.iv_label);
        recyclerView = (RecyclerView) holderView.findViewById(R.id.recyclerview);
        // A single span with horizontal orientation gives one row that scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(holderView.getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClickableAdapter(holderView.getContext(), 333);
        recyclerView.setAdapter(adapter);

        // Hidden until onItemEvent receives a non-empty partner list.
        itemView.setVisibility(View.GONE);
        labelImage.setImageResource(R.drawable.party_partner_label);
        moreView = holderView.findViewById(R.id.tv_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), PartnerSheetActivity.class);
                // Passes the same party id and host label that bind uses, so the full sheet lists
                // the same partners.
                intent.putExtra("partyId", "" + party.getPartyId());
                intent.putExtra("aurid", party.getHostInfo().getLabel());
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object rowItem, int position) {
        party = (PartyDetail) rowItem;
        // A fresh request on each bind means a request cancelled in recycle is never sent again.
        this.request = new UserListRequest();
        request.setMode(9);
        request.setPid("" + party.getPartyId());
        request.setAuroraId(party.getHostInfo().getLabel());
        RequestHelper.getRequest(135, request, this);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Cancels the pending partner request for this row.
        if(request != null) request.cancel();
        recyclerView.setAdapter(null);
    }

    @Override
    public void onItemEvent(int eventType) {
    }

    @Override
    public void onItemEvent(int eventType, Object data, Object input) {
        switch (eventType) {
            case 135:
                partners = (PartyUserList) data;
                // An error or an empty list hides the whole row.
                if (partners.hasError() || partners.size() <= 0){
                    itemView.setVisibility(View.GONE);
                    break;
                }
                itemView.setVisibility(View.VISIBLE);
                adapter.setItems(partners.getList());
                adapter.notifyDataSetChanged();
                // The link shows only with more than six partners: 7 shows it, 6 hides it.
                moreView.setVisibility(partners.size() > 6 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onItemEvent(int eventType, Object data) {
    }
}
