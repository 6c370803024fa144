/*
 * The base party row, extended by the invite and organizer holders. It shows either a cover image
 * or, when there is no cover, a day/time block from the first route entry, plus a title and an
 * optional state line. Subclasses reuse its fields, including party and labelView, and call
 * super.bind first so party is set before they read it. Null data blanks the row and clears party.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class PartyViewHolder extends ImageBaseHolder {
    View labelView, timeLayout;
    TextView partyNameText, stateText, dayText, minuteText;
    PartyDetail party;

    public PartyViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        imageView = view.findViewById(R.id.imageview);
        timeLayout = view.findViewById(R.id.layout_time);
        dayText = view.findViewById(R.id.tv_time_day);
        minuteText = view.findViewById(R.id.tv_time_minute);
        partyNameText = view.findViewById(R.id.tv_partyname);
        stateText = view.findViewById(R.id.tv_state);
        labelView = view.findViewById(R.id.tv_label);

        // With an item click listener, the tap is forwarded with the party, which may be null.
        // Otherwise PartyActivity opens only when a party is bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, party, getAdapterPosition());
                } else if (party != null) {
                    Intent intent = new Intent(v.getContext(), PartyActivity.class);
                    intent.putExtra("partyId", "" + (party.getPartyId()));
                    intent.putExtra("organizerId", party.getHostInfo().getUid());
                    v.getContext().startActivity(intent);
                }
            }
        });

        // Title taps are redirected to the row, so they follow whichever row listener is
        // installed, including a subclass's replacement.
        partyNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });
    }

    @Override
    public void bind(Object o, int position) {
        if (o == null) {
            party = null;
            partyNameText.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            timeLayout.setVisibility(View.GONE);
        } else {
            party = (PartyDetail) o;
            partyNameText.setVisibility(View.VISIBLE);
            String coverUrl = party.getCoverUrl();
            // The cover and the time block are alternatives. A non-empty cover shows the image and
            // hides the time layout; an empty one does the reverse.
            if (StringUtil.isNotEmpty(coverUrl)) {
                imageView.setImageResource(0);
                imageView.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                String url = RemoteServer.getInstance().resolveImageUrl(coverUrl);
                ImageLoader.getInstance().displayImage(url, imageView);
            } else {
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
            }

            partyNameText.setText(party.getTitle());
            ArrayList<PartyInfo> routes = party.getRoute();
            if (routes != null && routes.size() > 0) {
                PartyInfo info = routes.get(0);
                // Date and time come from the first route entry's millisecond start, not from the
                // party start time. With no route, both texts are cleared so a recycled row keeps
                // no stale values.
                Date date = new Date(info.getStartTimeMillis());
                dayText.setText(DateUtils.formatDateDotted(date));
                minuteText.setText(DateUtils.formatTimeAmPm(date));
                if (!StringUtil.isNotEmpty(party.getTitle())) {
                    partyNameText.setText(info.getLandmark());
                }
            } else {
                dayText.setText("");
                minuteText.setText("");
            }
            // stateText is null-checked since a layout used here may lack tv_state.
            if (stateText != null) {
                String stateStr = PartyTextFormatter.getStatusText(stateText.getContext(), party);
                stateText.setText(stateStr);
            }
        }
    }
}
