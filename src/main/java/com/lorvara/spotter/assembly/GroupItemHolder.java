/*
 * Fills a group row: the title shows the group name and the subtitle lists the members' usernames.
 * Clicks and long clicks report the group from the latest bind, together with the holder's current
 * adapter position.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Group;
import com.lorvara.spotter.datacenter.User;

import java.util.List;

public class GroupItemHolder extends BaseViewHolder {
    private TextView titleView, subTitleView;
    Group item;

    public GroupItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View holderView) {
        titleView = (TextView)holderView.findViewById(R.id.tv_title);
        subTitleView = (TextView)holderView.findViewById(R.id.tv_sub_title);

        holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onItemClicked(view, item, getAdapterPosition());
                }
            }
        });

        holderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(longClickListener != null){
                    longClickListener.onItemLongClicked(view, item, getAdapterPosition());
                }
                // Returning true consumes the long press, so a normal click does not also fire
                // after it.
                return true;
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        // A null item changes nothing, leaving the views and the stored item from the previous
        // bind.
        if(item != null) {
            this.item = (Group)item;

            Group groupItem = (Group)item;
            // A null, empty or whitespace-only name skips every update, so neither the title's
            // visibility nor the subtitle is reset.
            if(groupItem.getGroupName() != null && !groupItem.getGroupName().trim().equals("")) {
                titleView.setText(groupItem.getGroupName());
                titleView.setVisibility(View.VISIBLE);

                List<User> members = groupItem.getMembers();
                if(members != null) {
                    String subtitle = "";
                    // Usernames are joined with ", " and get no trailing separator, e.g. members
                    // a, b, c give "a, b, c"; an empty list gives "".
                    for(int i=0; i<members.size(); i++) {
                        subtitle += members.get(i).getUsername();
                        if(i != members.size() - 1) {
                            subtitle += ", ";
                        }
                    }

                    subTitleView.setText(subtitle);
                } else {
                    subTitleView.setText("");
                }
            }
        }
    }
}
