/*
 * Binds a PartyHost row that shows a name, a common-index or friend badge, and an invite button.
 * bind sets all text state from the member. The invite click listener is added once in initViews
 * and reads the member field at click time, so it acts on the most recently bound row.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.util.SpanUtils;

public class PartyMemberViewHolder extends UserHolder2 {
    TextView nameText;
    TextView fateView;
    TextView inviteView;
    PartyHost member;

    public PartyMemberViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        nameText=(TextView)view.findViewById(R.id.tv_name);
        fateView=(TextView)view.findViewById(R.id.tv_fate);
        inviteView=(TextView)view.findViewById(R.id.tv_invite);

        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A member whose attend value is "1" is already invited, so the click is swallowed
                // and the listener never hears it.
                if (!"1".equals(member.getAttend()) && clickListener != null) {
                    clickListener.onClick(view, member, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object obj, int pos) {
        super.bind(obj, pos);
        // The name is read from the user field inherited from UserHolder2, after super.bind has
        // run.
        nameText.setText(user.getDisplayName());

        member=(PartyHost)obj;
        // A non-friend gets the common index shown large, such as "85", then "%" and the
        // fate-index label on a new line. A friend gets the smaller friend label instead.
        if (!member.isFriend()) {
            fateView.setTextSize(20);
            fateView.setText(SpanUtils.createSmallSpan(member.getCommonIndex(), "%\n" + fateView.getContext().getString(R.string.party_fateindex)));
        } else {
            fateView.setTextSize(12);
            fateView.setText(fateView.getContext().getString(R.string.friend));
        }

        if ("1".equals(member.getAttend())) {
            inviteView.setText(inviteView.getContext().getString(R.string.party_invited));
        } else {
            // Sex "1" picks the him text and "2" picks the she text. Any other value, including
            // null, falls back to party_invite_ta2.
            String gender = member.getSex();
            if ("1".equals(gender)) {
                inviteView.setText(inviteView.getContext().getString(R.string.party_invite_him));
            } else if ("2".equals(gender)) {
                inviteView.setText(inviteView.getContext().getString(R.string.party_invite_she));
            } else {
                inviteView.setText(inviteView.getContext().getString(R.string.party_invite_ta2));
            }
        }
    }
}
