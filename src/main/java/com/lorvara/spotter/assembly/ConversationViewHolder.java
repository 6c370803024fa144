/*
 * Binds a ChatMessage to a conversation row. The sender fields are rebuilt into a User for the
 * parent binder, and the tip line shows a fixed localized phrase chosen by the message's order
 * code, or the message's own text for any other code. A row tap notifies a registered click
 * listener and then opens ChatActivity with that sender in either case, and an avatar tap is
 * passed on to the row. The click handlers read the notice field that bind sets.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.User;

/**
 * 对话item
 */
public class ConversationViewHolder extends UserHolder2 {

    private TextView tipView;

    /**
     * The last bound message; it stays null until the first bind.
     */
    public ChatMessage notice;

    public ConversationViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        // imageView is not assigned in this class, so the parent setup has to run before the
        // avatar listener below uses it.
        super.initViews(view);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClicked(v, notice, getAdapterPosition());
                }
                // A registered listener does not replace navigation: the callback runs and the
                // chat screen opens.
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                intent.putExtra("user", new User(notice.getFromUserId(), notice.getFromUser(), notice.getFromNickname()));
                v.getContext().startActivity(intent);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        notice = (ChatMessage)data;
        // The parent receives a User rather than the message, so its part of the binding works
        // from the sender.
        super.bind(new User(notice.getFromUserId(), notice.getFromUser(), notice.getFromNickname()), index);

        // For example, order 16 shows letter_photo, while a code with no case, such as 3, falls to
        // default and shows the raw content text.
        switch (notice.getOrder()) {
            case 1:
                tipView.setText(tipView.getContext().getString(R.string.recommend_spot));
                break;
            case 2:
                tipView.setText(tipView.getContext().getString(R.string.recommend_post));
                break;
            case 7:
                tipView.setText(tipView.getContext().getString(R.string.letter_newpost));
                break;
            case 16:
                tipView.setText(tipView.getContext().getString(R.string.letter_photo));
                break;
            case 17:
                tipView.setText(tipView.getContext().getString(R.string.letter_emoji));
                break;
            case 18:
                tipView.setText(tipView.getContext().getString(R.string.message_giveweather, "you"));
                break;
            case 30:
                tipView.setText(tipView.getContext().getString(R.string.letter_invite));
                break;
            case 31:
                tipView.setText(tipView.getContext().getString(R.string.letter_invite_ack));
                break;
            default:
                tipView.setText(notice.getContentText());
                break;
        }
    }
}
