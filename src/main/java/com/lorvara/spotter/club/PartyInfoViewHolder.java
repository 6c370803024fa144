/*
 * Binds a PartyDetail into an info row with several parts. The title and description are hidden
 * when empty, and the start date is shown as a span. A fee or a free marker follows, then the
 * gender ratio sub-holder and an optional cover image. A click goes to the item click listener if
 * set, otherwise it opens PartyActivity for the bound party. bind reads data and its fund
 * directly, so both must be non-null.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class PartyInfoViewHolder extends ImageBaseHolder {
    TextView titleText, descriptionText, feeText, timeText;
    View freeIcon;
    GenderRatioHolder genderView;
    PartyDetail party;

    public PartyInfoViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        imageView = view.findViewById(R.id.imageview);
        titleText = view.findViewById(R.id.tv_title);
        descriptionText = view.findViewById(R.id.tv_description);
        // The gender layout is wrapped in its own holder, which bind feeds the same party and
        // position.
        genderView = new GenderRatioHolder(view.findViewById(R.id.layout_gender));
        timeText = view.findViewById(R.id.tv_time);
        feeText = view.findViewById(R.id.tv_fee);
        freeIcon = view.findViewById(R.id.iv_free);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, party, getAdapterPosition());
                } else {
                    Intent intent = new Intent(v.getContext(), PartyActivity.class);
                    intent.putExtra("partyId", "" + (party.getPartyId()));
                    intent.putExtra("organizerId", party.getHostInfo().getUid());
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        this.party = (PartyDetail) data;
        LocoUtils.setTextOrHide(titleText, party.getTitle());
        LocoUtils.setTextOrHide(descriptionText, party.getDescription());
        // Start time is seconds text, scaled to milliseconds: "90" becomes 90000.
        Date date = new Date(FormatUtil.parseLong(party.getStartTime()) * 1000);
        timeText.setText(SpanUtils.createSmallSpan(
                DateUtils.formatMonthDotDay(date),
                DateUtils.formatYear(date)));
        AmountItem amountItem = party.getFund();
        // Fund type 1, or a user amount that parses to zero or less, shows the free icon. For
        // example, "0" gives 0.0, so the row shows free. "12.5" with another type shows the fee
        // span in orange with the value 22 passed to the formatter.
        if (amountItem.getType() == 1 || FormatUtil.parseDouble(amountItem.getUserAmount()) <= 0) {
            feeText.setVisibility(View.GONE);
            freeIcon.setVisibility(View.VISIBLE);
        } else {
            freeIcon.setVisibility(View.GONE);
            feeText.setVisibility(View.VISIBLE);
            feeText.setText(PartyTextFormatter.getFeeSpannable(
                    feeText.getContext(),
                    amountItem,
                    feeText.getResources().getColor(R.color.orange),
                    22));
        }

        genderView.bind(party, position);
        String coverUrl = party.getCoverUrl();
        if (StringUtil.isNotEmpty(coverUrl)) {
            String url = RemoteServer.getInstance().resolveImageUrl(coverUrl);
            // The image is cleared first, in both branches, so a recycled row does not keep
            // showing the previous cover.
            imageView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, imageView);
        } else {
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }
    }

}
