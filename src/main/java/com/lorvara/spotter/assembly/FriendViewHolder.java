/*
 * Shows one friend row with a capitalised pinyin initial, the display name with the username, and
 * a count of things in common. It forwards taps and long presses, along with the bound user and
 * position, to the listeners set on the base holder.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.PinyinInitials;

public class FriendViewHolder extends BaseFriendViewHolder implements View.OnClickListener, View.OnLongClickListener {
    TextView indexView;

    private TextView nameView;
    private TextView commonsView;

    /**
     * Stays -1 until bind runs.
     */
    private int position = -1;

    public FriendViewHolder(View itemView) {
        super(itemView);

        indexView = (TextView) itemView.findViewById(R.id.tv_index);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        commonsView = (TextView) itemView.findViewById(R.id.xtvcommon);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(User user, int position) {
        this.position = position;
        // A null user only updates the position and leaves the row's previous text.
        if (user != null) {
            super.bind(user, position);
            // Takes the pinyin initial of the display name and upper-cases it; setIndexVisibility
            // lets the list show this header only where it wants one.
            indexView.setText(("" + PinyinInitials.pinyinInitial(user.getDisplayName())).toUpperCase());
            nameView.setText(user.getDisplayName() + "(ID:" + user.getUsername() + ")");
            commonsView.setText(itemView.getContext().getString(R.string.str_commons, "" + user.getCommon()));
        }

    }

    public void setIndexVisibility(int visibility) {
        indexView.setVisibility(visibility);
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, user, position);
        }
        // Always returns true, so the press is consumed even when no listener is set.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, user, position);
        }
    }
}
