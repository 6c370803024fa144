/*
 * Card for a party host built on UserHolder2: tapping the card opens the host's user centre,
 * tapping the account row does the same, and a long press on that row offers to copy the account
 * name. The listeners are attached once in initViews and read the host field when they fire, so
 * they use the host from the latest bind.
 */
package com.lorvara.spotter.club;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;

public class OrganizerCardHolder extends UserHolder2 {
    PartyHost host;

    View userLayout;
    View wxLayout;
    View moreView;
    TextView nameText;
    TextView wxView;
    TextView honorView;

    public OrganizerCardHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        // The parent finds its own views first; this class only adds the fields below.
        super.initViews(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        honorView = (TextView) itemView.findViewById(R.id.tv_honor);
        moreView = itemView.findViewById(R.id.tv_more);

        userLayout = itemView.findViewById(R.id.layout_user);
        wxLayout = itemView.findViewById(R.id.layout_wx);
        wxView = (TextView) itemView.findViewById(R.id.tv_wx);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), UserCenterActivity.class);
                // The host goes whole as the "user" extra; it is still null if the card is tapped
                // before any bind.
                intent.putExtra("user", host);
                v.getContext().startActivity(intent);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the card's own click so both taps lead to the same screen.
                OrganizerCardHolder.this.itemView.performClick();
            }
        });

        wxLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final OperationPopup popup = new OperationPopup(v.getContext(), 1);
                popup.setOption1Text(OrganizerCardHolder.this.itemView.getContext().getString(R.string.copy));
                popup.setOption1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure is only printed; dismiss comes after setText, so the popup
                        // stays open if copying throws.
                        try {
                            android.content.ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(host.getWxName());
                            popup.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The popup sits 90dp, converted to pixels, to the right of the user layout's left
                // edge.
                int xOff = CoordTransform.dpToPx(90f, OrganizerCardHolder.this.itemView.getContext());
                // Shifts the popup up by a third of the user layout's measured height with integer
                // division: 150px gives -50, 100px gives -33.
                int yOff = -userLayout.getMeasuredHeight() * 1 / 3;
                popup.showAsDropDown(userLayout, xOff, yOff);
                // Returning true consumes the long press, so the click listener does not
                // run when the finger is released.
                return true;
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);

        host = (PartyHost) data;

        // The formatted organizer line contains the display name, and that name is coloured
        // bluedim within it.
        nameText.setText(SpanUtils.createColorSpanAt(nameText.getContext().getString(R.string.party_organizer, host.getDisplayName()), host.getDisplayName(),
                nameText.getContext().getResources().getColor(R.color.bluedim)));
        honorView.setText(host.getHonor());

        // The account row is shown only when a name exists; when hidden, its tap and long-press
        // listeners cannot fire.
        if (StringUtil.isNotEmpty(host.getWxName())) {
            wxLayout.setVisibility(View.VISIBLE);
            wxView.setText(SpanUtils.createLinkSpan("微信公众号: ",
                    wxView.getContext().getResources().getColor(R.color.dark), 12, host.getWxName()));
        } else {
            wxLayout.setVisibility(View.GONE);
        }
    }
}
