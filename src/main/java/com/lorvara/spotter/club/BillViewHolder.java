/*
 * Binds one trade record into a list row: a user header, a signed amount in yuan coloured by trade
 * type, a description line and a timestamp. bind stores the record in a field, and the two click
 * handlers set up in initViews read that field at click time, so a tap acts on the record bound
 * last. Tapping the right area opens the party screen for records whose source is 1 or 2. Tapping
 * the contact icon opens a chat with the record's user.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;

import java.util.Date;

public class BillViewHolder extends ImageBaseHolder {
    TextView timeText;
    UserHolder2 topHolder;
    TextView amountText;
    TextView descriptionText;
    View descriptionLayout;
    View contactLayout;
    View contactIcon;
    View rightLayout;

    /**
     * Set by bind and dereferenced by both click listeners, so bind must run before any tap on
     * this row is handled.
     */
    TradeRecord bill;

    public BillViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        amountText = (TextView) itemView.findViewById(R.id.tv_amount);
        descriptionLayout = itemView.findViewById(R.id.layout_description);
        descriptionText = (TextView) itemView.findViewById(R.id.tv_description);
        topHolder = new UserHolder2(itemView.findViewById(R.id.layout_top));
        contactLayout = itemView.findViewById(R.id.layout_contact);
        contactIcon = itemView.findViewById(R.id.itv_contact);
        rightLayout = itemView.findViewById(R.id.layout_right);

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sources 1 and 2 open a party; the record's location id goes in as the party
                // id, and the current user's id from preferences goes in as the organizer.
                if (bill.getFrom() == 1 || bill.getFrom() == 2) {
                    Intent intent = new Intent(view.getContext(), PartyActivity.class);
                    intent.putExtra("partyId", bill.getLocId());
                    intent.putExtra("organizerId", AppPreferences.getUrid(view.getContext()));
                    view.getContext().startActivity(intent);
                }
            }
        });
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ChatActivity.class);
                intent.putExtra("user", bill.toUserInfo());
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object item, int pos) {
        bill = (TradeRecord) item;
        // A type-2 record from source 3 gets a fixed id and nickname and hides the description and
        // contact areas. The record itself is changed, so toUserInfo on the next bind line and the
        // chat listener both see these values. Every other record sets both layouts back to
        // visible, which matters because the row view is reused.
        if (bill.getTradeType() == 2  && bill.getFrom() == 3) {
            bill.setFromUrId("-2");
            bill.setFromNickname("提现");
            descriptionLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.VISIBLE);
        }
        topHolder.bind(bill.toUserInfo(), pos);
        if (bill.getTradeType() == 2) {
            // The amount string is in hundredths: "1250" parses to 1250.0, and dividing by 100.0
            // gives 12.5, shown as "-12.5元" for type 2 and "+12.5元" for any other type.
            amountText.setText("-" + FormatUtil.parseDouble(bill.getAmount()) / 100.0 + "元");
            amountText.setTextColor(0xFF81ACDD);
        } else {
            amountText.setText("+" + FormatUtil.parseDouble(bill.getAmount()) / 100.0 + "元");
            amountText.setTextColor(0xFFFF84A1);
        }
        if (bill.getFrom() == 1) {
            descriptionText.setText("活动：" + bill.getTitle());
        } else if (bill.getFrom() == 2) {
            descriptionText.setText("商品：" + bill.getTitle());
        } else {
            descriptionText.setText("");
        }
        // createdTime holds seconds and Date expects milliseconds; the 1000L literal keeps the
        // multiplication in long arithmetic.
        timeText.setText(DateUtils.formatDateMinute(new Date(FormatUtil.parseLong(bill.getCreatedTime())* 1000L)));
    }
}
