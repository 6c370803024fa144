/*
 * Binds a PartyDetail into a summary row with the first photo, title, start time, first route
 * landmark and a combined status/fee line, and implements Selectable. isSame reports whether two
 * parties start on the same local calendar day. reset hides the time text, which bind shows again.
 * A click goes to the item click listener when set, otherwise it opens PartyActivity for the bound
 * party.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.Selectable;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PartySummaryViewHolder extends ImageBaseHolder implements Selectable {
    TextView landmarkText, timeText, partyNameText, stateText;
    PartyDetail party;

    public PartySummaryViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        imageView = view.findViewById(R.id.imageview);
        timeText = view.findViewById(R.id.tv_time);
        landmarkText = view.findViewById(R.id.tv_landmark);
        // The landmark text is set to the asset font fontawesome-webfont.ttf, loaded once per
        // holder, so the fa_map_marker string that bind prepends is drawn in that font.
        Typeface tf = Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf");
        landmarkText.setTypeface(tf);
        partyNameText = view.findViewById(R.id.tv_partyname);
        stateText = view.findViewById(R.id.tv_state);
        view.setOnClickListener(new View.OnClickListener() {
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
        party = (PartyDetail) data;
        // partyNameText and timeText are made visible on every bind, which undoes reset's hiding
        // of timeText.
        partyNameText.setVisibility(View.VISIBLE);
        ArrayList<SpotPhoto> imgs = party.getImgs();
        if (imgs != null && imgs.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(0);
            // Only the first photo is shown, loaded from its label2 path through resolveImageUrl.
            // An empty or null photo list hides the image.
            String url = RemoteServer.getInstance().resolveImageUrl(imgs.get(0).getLabel2());
            ImageLoader.getInstance().displayImage(url, imageView);
        } else {
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(0);
        }

        partyNameText.setText(party.getTitle());
        // Start time is seconds text multiplied by 1000; "90" becomes 90000 ms.
        timeText.setText(DateUtils.formatDateMillis(FormatUtil.parseLong(party.getStartTime()) * 1000));
        timeText.setVisibility(View.VISIBLE);
        ArrayList<PartyInfo> routes = party.getRoute();
        if (routes != null && routes.size() > 0) {
            PartyInfo info = routes.get(0);
            // An empty title falls back to the first route entry's landmark. Otherwise the title
            // set above stays.
            if (!StringUtil.isNotEmpty(party.getTitle())) {
                partyNameText.setText(info.getLandmark());
            }
            if (StringUtil.isNotEmpty(info.getLandmark())) {
                landmarkText.setVisibility(View.VISIBLE);
                landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + " " + info.getLandmark());
            } else {
                landmarkText.setVisibility(View.GONE);
            }
        } else {
            landmarkText.setVisibility(View.GONE);
        }
        String stateStr = PartyTextFormatter.getStatusText(stateText.getContext(), party);
        AmountItem amountItem = party.getFund();
        String feeStr = PartyTextFormatter.getFeeText(stateText.getContext(), amountItem);
        // Status and fee are joined into one line, for example "S / F" from status S and fee F.
        stateText.setText(stateStr + " / " + feeStr);
    }

    @Override
    public void reset() {
        timeText.setVisibility(View.GONE);
    }

    // Two parties are the same group when they start on the same calendar day
    @Override
    public boolean isSame(Object object1, Object object2) {
        if (object1 instanceof PartyDetail && object2 instanceof PartyDetail) {
            PartyDetail party1 = (PartyDetail) object1;
            PartyDetail party2 = (PartyDetail) object2;
            // Seconds become milliseconds before each value goes into a Calendar in the default
            // time zone, so the day boundary is the device's local midnight.
            long millis1 = FormatUtil.parseLong(party1.getStartTime()) * 1000;
            long millis2 = FormatUtil.parseLong(party2.getStartTime()) * 1000;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date(millis1));
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date(millis2));
            // Both the year and the day of year must match. Day of year alone would pair, for
            // example, day 40 of two different years.
            if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        // Any argument that is not a PartyDetail, including null, gives false.
        return false;
    }
}
