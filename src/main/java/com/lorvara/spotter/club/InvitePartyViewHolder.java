/*
 * A party row that adds an invite button on top of the PartyViewHolder layout and binding. The
 * button hands the bound party to the item click listener, while a tap on the row itself goes
 * straight to PartyActivity.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class InvitePartyViewHolder extends PartyViewHolder {
    TextView inviteView;

    public InvitePartyViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        inviteView = view.findViewById(R.id.tv_invite);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, party, getAdapterPosition());
                }
            }
        });
        // This is set after super.initViews, so it replaces the base row listener. The row now
        // opens PartyActivity even when an item click listener is set, and does nothing before a
        // party is bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (party == null) return;
                Intent intent = new Intent(v.getContext(), PartyActivity.class);
                intent.putExtra("partyId", "" + (party.getPartyId()));
                intent.putExtra("organizerId", party.getHostInfo().getUid());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
    }
}
