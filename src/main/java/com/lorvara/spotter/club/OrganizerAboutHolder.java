/*
 * Fills an organizer's about section with tags, slogan, HTML business info, a coloured rating, and
 * counts of parties and ratings. initViews builds the tag list holder once; bind does the rest and
 * ignores a null organizer, leaving whatever was shown before.
 */
package com.lorvara.spotter.club;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;

public class OrganizerAboutHolder extends ImageBaseHolder {
    PartyOrganizer organizer;

    TagListHolder tagsLayout;

    TextView sloganView;
    TextView ratingView;
    TextView partyNumView;
    TextView rateNumView;
    TextView descriptionView;

    public OrganizerAboutHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        sloganView = (TextView) itemView.findViewById(R.id.tv_slogan);
        ratingView = (TextView) itemView.findViewById(R.id.tv_rating);
        partyNumView = (TextView) itemView.findViewById(R.id.tv_party_num);
        rateNumView = (TextView) itemView.findViewById(R.id.tv_rate_num);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);

        tagsLayout = new TagListHolder(itemView.findViewById(R.id.layout_tags));
        tagsLayout.setItemLayout(R.layout.tiled_textitem_bgyellowr4);
        // The tag list is limited to five lines.
        tagsLayout.setMaxLines(5);
    }

    @Override
    public void bind(Object data, int position) {
        // PartyOrganizerFragment can bind before any organizer is set, so null has to be tolerated
        // here.
        if (data == null) return;
        organizer = (PartyOrganizer) data;

        tagsLayout.bind(organizer.getBTags(), position);

        LocoUtils.setTextOrHide(sloganView, organizer.getSlogan());

        // Business info is treated as HTML markup; empty info hides the view so no blank gap
        // remains.
        if (StringUtil.isNotEmpty(organizer.getBizInfo())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(Html.fromHtml(organizer.getBizInfo()));
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // getColor falls back to a fixed colour when none was stored, so the rating always gets a
        // colour.
        ratingView.setTextColor(organizer.getColor());
        // The rating is followed by a percent sign, a line break and the rating caption; for
        // rating "95" it reads 95% on one line and the caption on the next.
        ratingView.setText(SpanUtils.createSmallLinkSpan(organizer.getRating(),
                "%\n" + ratingView.getContext().getString(R.string.party_rating),
                ratingView.getContext().getResources().getColor(R.color.dark)));
        // The count is put into the formatted string, then the same digits are coloured inside it
        // by createColorSpanAt.
        partyNumView.setText(SpanUtils.createColorSpanAt(partyNumView.getContext().getString(R.string.party_organizer_party_num, organizer.getPartyNum() + ""), organizer.getPartyNum() + "",
                partyNumView.getContext().getResources().getColor(R.color.bluedim)));

        // This view may be absent from the layout, in which case findViewById left it null and the
        // rate count is skipped.
        if (rateNumView != null) {
            rateNumView.setText(SpanUtils.createColorSpanAt(rateNumView.getContext().getString(R.string.party_organizer_rate_num, organizer.getRateNum() + ""), organizer.getRateNum() + "",
                    rateNumView.getContext().getResources().getColor(R.color.bluedim)));
        }
    }
}
