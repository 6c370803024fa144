/*
 * Binds a PartyDetail into a card with a cover image, title and description. When the layout has
 * them, it also shows the start date, partner count, fee and landmark. bind accepts null, which
 * blanks the card and clears party so a click does nothing. Clicks pass a fast-click guard first.
 * They then go to the item click listener if one is set, otherwise they open PartyActivity with
 * the party id and organizer uid.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FastClickUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class PartyCardViewHolder extends ImageBaseHolder {
    TextView nameText, descriptionText;
    ImageTextView timeView, feeView, landmarkView, partnerNumView;
    View bottomLayout, numsLayout;
    PartyDetail party;

    public PartyCardViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        imageView = view.findViewById(R.id.imageview);
        nameText = view.findViewById(R.id.tv_name);
        descriptionText = view.findViewById(R.id.tv_description);
        numsLayout = view.findViewById(R.id.layout_nums);
        timeView = view.findViewById(R.id.itv_time);
        partnerNumView = view.findViewById(R.id.tv_partner_num);
        feeView = view.findViewById(R.id.tv_fee);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        landmarkView = view.findViewById(R.id.itv_landmark);
        // Any tap for which FastClickUtil.isFastClick returns true is dropped. Without a listener,
        // a null party also does nothing.
        this.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FastClickUtil.isFastClick()) {
                            if (clickListener != null) {
                                clickListener.onItemClick(v, party, getAdapterPosition());
                            } else if (party != null) {
                                Intent intent = new Intent(v.getContext(), PartyActivity.class);
                                intent.putExtra("partyId", "" + (party.getPartyId()));
                                intent.putExtra("organizerId", party.getHostInfo().getUid());
                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Restyles the title. Call it only after initViews, since nameText is assigned there.
     */
    public void setNameTypeface(Typeface typeface) {
        nameText.setTypeface(typeface);
    }

    @Override
    public void bind(Object o, int position) {
        if (o == null) {
            nameText.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the image's space, so an empty card keeps its size.
            imageView.setVisibility(View.INVISIBLE);
            party = null;
        } else {
            party = (PartyDetail) o;
            nameText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            String url = RemoteServer.getInstance().resolveImageUrl(party.getCoverUrl());
            ImageLoader.getInstance().displayImage(url, imageView);
            nameText.setText(party.getTitle());
            LocoUtils.setTextOrHide(descriptionText, party.getDescription());
            // numsLayout and landmarkView are null-checked because a layout used with this holder
            // may omit them. The time, partner and fee views are assumed present whenever
            // numsLayout is.
            if (numsLayout != null) {
                // Start time is stored as seconds text: "90" parses to 90 and becomes 90000 ms for
                // Date.
                timeView.setText(DateUtils.formatDateDotted(new Date(FormatUtil.parseLong(party.getStartTime()) * 1000)));
                partnerNumView.setText(PartyTextFormatter.getPartnerText(partnerNumView.getContext(), party));
                AmountItem amountItem = party.getFund();
                feeView.setText(PartyTextFormatter.getFeeText(feeView.getContext(), amountItem));

            }

            if (landmarkView != null) {
                String landmark = party.getLandmark();
                if (StringUtil.isNotEmpty(landmark)) {
                    landmarkView.setVisibility(View.VISIBLE);
                    landmarkView.setText(landmark);
                } else {
                    // INVISIBLE keeps the landmark's slot, so the card content does not shift.
                    landmarkView.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
