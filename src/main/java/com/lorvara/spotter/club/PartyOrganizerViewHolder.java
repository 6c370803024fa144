/*
 * Binds the organizer row of a party: the formatted organizer line with the nickname tinted, and
 * an optional rating badge. A null PartyHost leaves the views as they were.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;

public class PartyOrganizerViewHolder extends UserHolder2 {
    TextView nameText;
    View ratingLayout;
    TextView ratingView;

    PartyHost organizer;

    public PartyOrganizerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        nameText = (TextView) view.findViewById(R.id.tv_name);
        ratingLayout = view.findViewById(R.id.layout_rating);
        ratingView = (TextView) view.findViewById(R.id.tv_rating);
    }

    @Override
    public void bind(Object obj, int pos) {
        super.bind(obj, pos);
        organizer = (PartyHost) obj;
        if (organizer != null) {
            String nickName = organizer.getDisplayName();
            // The nickname is colored inside the already formatted party_organizer string, so the
            // span lands where that name appears in the sentence.
            nameText.setText(SpanUtils.createColorSpanAt(nameText.getContext().getString(R.string.party_organizer, nickName), nickName,
                    nameText.getContext().getResources().getColor(R.color.bluedim)));

            // A layout without layout_rating skips the rating entirely.
            if (ratingLayout != null) {
                int rating = FormatUtil.parseInt(organizer.getRating());
                // A rating of 0 or below hides the badge. Above that, 60 and up is orange and
                // anything lower is dark, so "75" shows orange and "40" shows dark.
                if (rating > 0) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    if (rating >= 60) {
                        ratingView.setTextColor(ratingView.getResources().getColor(R.color.orange));
                    } else {
                        ratingView.setTextColor(ratingView.getResources().getColor(R.color.dark));
                    }
                    // The raw rating string is shown rather than the parsed int, followed by "%"
                    // and the rating label on a new line.
                    ratingView.setText(SpanUtils.createSmallLinkSpan(organizer.getRating(), "%\n" + ratingView.getContext().getString(R.string.party_rating), ratingView.getResources().getColor(R.color.dark)));
                } else {
                    ratingLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
