/*
 * A user row with a "name(ID:username)" label and a check box whose visibility is fixed when the
 * holder is built. A row tap goes to a registered click listener, or else opens a screen chosen by
 * the user's numeric urid, and then flips the checked flag. A tap on the box flips the flag and
 * reports it to checkListener. The checked state lives on the User, so it survives rebinding and
 * is what MemberAdapter.getCheckedItems collects.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.SearchUserActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.listener.ItemSelectListener;
import com.lorvara.util.FormatUtil;

/**
 * 带复选框的item
 */

public class MemberViewHolder extends UserHolder2 {

    ItemSelectListener checkListener;
    protected ImageView checkBox;
    protected TextView nameIdView;

    /**
     * With this constructor the check box keeps its visibility from the layout.
     */
    public MemberViewHolder(View itemView) {
        super(itemView);

    }

    public MemberViewHolder(View itemView, boolean selectable) {
        super(itemView);
        // checkBox is only assigned in initViews, so this depends on the parent constructor having
        // run initViews already.
        if (selectable) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        nameIdView = (TextView) view.findViewById(R.id.tv_name);
        checkBox = (ImageView) view.findViewById(R.id.checkbox);
        // Drops any avatar click listener so that only the row handler below reacts to taps.
        imageView.setOnClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClicked(v, user, getAdapterPosition());
                } else {
                    if (user == null) return;
                    // Example: urid "-1" opens SearchUserActivity, "0" does nothing, and "123"
                    // opens UserCenterActivity.
                    int id = FormatUtil.parseInt(user.getUrid());
                    if (id <= 0) {
                        if (id == -1) {
                            Intent intent = new Intent(v.getContext(), SearchUserActivity.class);
                            v.getContext().startActivity(intent);
                        }
                        // Non-positive ids return before the toggle below, so a row tap never
                        // checks these users.
                        return;
                    }

                    Intent intent = new Intent(v.getContext(), UserCenterActivity.class);
                    intent.putExtra("user", user);
                    // fromChat carries isSelected, which is a separate flag from isChecked.
                    intent.putExtra("fromChat", user.isSelected());
                    v.getContext().startActivity(intent);
                }

                // This is reached after the listener callback or after navigation, so these row
                // taps also flip the checked state.
                user.setChecked(!user.isChecked());
                checkBox.setSelected(user.isChecked());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // The long press is consumed only if the listener returns true.
                    return longClickListener.onItemLongClicked(v, user, getAdapterPosition());
                }
                return false;
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the box path reports the change to checkListener.
                user.setChecked(!user.isChecked());
                checkBox.setSelected(user.isChecked());
                if (checkListener != null) {
                    checkListener.onItemSelect(v, user, user.isChecked());
                }
            }
        });
    }

    public void setCheckListener(ItemSelectListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void bind(Object data, int index) {
        // The parent bind sets the inherited user field that the lines below read.
        super.bind(data, index);
        // Example: display name "Sam" and username "sam01" give "Sam(ID:sam01)".
        nameIdView.setText(user.getDisplayName() + "(ID:" + user.getUsername() + ")");
        // The box state is restored from the data because holders are recycled.
        checkBox.setSelected(user.isChecked());
    }

}
