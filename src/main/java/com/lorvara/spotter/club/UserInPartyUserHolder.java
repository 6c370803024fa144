package com.lorvara.spotter.club;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;

/**
 * Recommended user in InviteRecommendDialog: avatar and name, and an invite button that reports
 * the user to the list's click listener until the user is marked invited (attend "1").
 */
public class UserInPartyUserHolder extends UserHolder2 {
    TextView inviteView;

    public UserInPartyUserHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        inviteView = (TextView) view.findViewById(R.id.tv_invite);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClicked(v, user, getAdapterPosition());
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        boolean invited = data instanceof PartyHost && "1".equals(((PartyHost) data).getAttend());
        inviteView.setEnabled(!invited);
    }
}
