/*
 * Binds the entry card for a vote sheet: a title, a description and a button that opens
 * VoteSheetActivity. An item that is null or has no pvId hides the whole row.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.util.StringUtil;

public class VoteSheetViewHolder extends BaseViewHolder {
    TextView titleView;
    TextView descView;
    View divider;
    ImageTextView goButton;

    VoteItem item;

    public VoteSheetViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.tv_title);
        descView = (TextView)view.findViewById(R.id.tv_description);
        divider = view.findViewById(R.id.iv_line);
        goButton = (ImageTextView)view.findViewById(R.id.itv_go);
    }

    @Override
    public void bind(Object obj, int pos) {
        item = (VoteItem)obj;
        if (item != null && StringUtil.isNotEmpty(item.getPvId())) {
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
            descView.setText(item.getDesc());
            // State 1 shows the divider, the vote icon and the go-vote text. Every other state
            // clears the icon, shows the view text and hides the divider.
            if (item.getState() == 1) {
                divider.setVisibility(View.VISIBLE);
                goButton.setImageResource(R.drawable.vote1);
                goButton.setText("去投票");
            } else {
                goButton.setImageResource(0);
                goButton.setText("查看");
                divider.setVisibility(View.GONE);
            }

            // The listener is reattached on every bind but reads the item field when tapped. It
            // therefore opens the sheet for the item bound last, passing that item's state as
            // voteState and its pvId as Id.
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        Intent intent = new Intent(view.getContext(), VoteSheetActivity.class);
                        intent.putExtra("voteState", item.getState());
                        intent.putExtra("Id", item.getPvId());
                        view.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            itemView.setVisibility(View.GONE);
        }
    }
}
