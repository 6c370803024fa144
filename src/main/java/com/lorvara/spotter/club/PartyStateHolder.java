/*
 * A member row in a party's attendee list. It shows the attendance state, a checkbox only for
 * members who are still waiting, and a link to the member's submitted forms. MemberViewHolder's
 * initViews and bind run first and provide imageView, nameIdView, checkBox and user, which this
 * class then wires up. A tap on the avatar opens the user center, and a tap on the name replays
 * the row tap. A row tap goes to clickListener when one is set, and otherwise toggles the member's
 * checked state.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.assembly.MemberViewHolder;
import com.lorvara.spotter.dialog.FormDialog;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class PartyStateHolder extends MemberViewHolder {
    TextView stateView;
    TextView formsView;
    /**
     * Set by bind and read by the forms and row click handlers, so a tap before the first bind
     * would find it null.
     */
    PartyHost member;

    public PartyStateHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        stateView = (TextView) view.findViewById(R.id.tv_state);
        formsView = (TextView) view.findViewById(R.id.tv_forms);
        formsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormDialog dialog = new FormDialog(view.getContext(), 2);
                dialog.setItems(member.getForms());
                dialog.show();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar only opens UserCenterActivity when the parent has provided a user,
                // and it passes that user under "user".
                if (user != null) {
                    Intent intent = new Intent(view.getContext(), UserCenterActivity.class);
                    intent.putExtra("user", user);
                    view.getContext().startActivity(intent);
                }
            }
        });
        nameIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemView.performClick();
            }
        });
        // With no listener, only a row whose attend value parses to 1 flips user's checked flag
        // and mirrors it onto checkBox's selected state. For example, attend "2" ignores the tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClicked(view, member, getAdapterPosition());
                else if (FormatUtil.parseInt(member.getAttend()) == 1) {
                    user.setChecked(!user.isChecked());
                    checkBox.setSelected(user.isChecked());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);

        member = (PartyHost) data;

        // Values 2 to 5 each pick their own state string and hide the checkbox with INVISIBLE, so
        // the row keeps its width. Any other value, such as 0 or 1, shows wait_check with a
        // visible checkbox.
        int status = FormatUtil.parseInt(member.getAttend());
        if (status == 2) {
            checkBox.setVisibility(View.INVISIBLE);
            stateView.setText(stateView.getContext().getString(R.string.confirmed));
        } else if (status == 3) {
            checkBox.setVisibility(View.INVISIBLE);
            stateView.setText(stateView.getContext().getString(R.string.party_checkedin));
        } else if (status == 4) {
            checkBox.setVisibility(View.INVISIBLE);
            stateView.setText(stateView.getContext().getString(R.string.party_quit_waitconfirm));
        } else if (status == 5) {
            checkBox.setVisibility(View.INVISIBLE);
            stateView.setText(stateView.getContext().getString(R.string.party_quited));
        } else {
            stateView.setText(stateView.getContext().getString(R.string.wait_check));
            checkBox.setVisibility(View.VISIBLE);
        }

        // The forms link shows only when there is form text. Tapping it lists member.getForms() in
        // the dialog.
        if (StringUtil.isNotEmpty(member.getFormText())) {
            formsView.setText(member.getFormText());
            formsView.setVisibility(View.VISIBLE);
        } else {
            formsView.setVisibility(View.GONE);
        }
    }
}
