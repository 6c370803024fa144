/*
 * Binds the header row of an organizer page to a PartyOrganizer: tags, slogan, fan count, HTML
 * description, rating, party count and rating count. The row inherits its follow button from the
 * base holder, and taps anywhere in the follow area are routed to that button. The letter view
 * opens a chat with the shown user. When a follow request (event 63) succeeds, the locally stored
 * fan count is adjusted up or down and redrawn without reloading the organizer.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.assembly.UserBaseHolderWithFollow;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.FriendSetRequest;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.lorvara.util.CoordTransform;

public class OrganizerHomeHolder extends UserBaseHolderWithFollow {

    View letterView;
    TextView sloganText, fansText, ratingText, descriptionText, partyNumText, rateNumText;
    TagListHolder tagsHolder;
    View followLayout;
    /**
     * Set in bind and read again by refreshFans and by the event 63 handler, so the count changes
     * land on the bound organizer.
     */
    PartyOrganizer organizer;

    public OrganizerHomeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(final View holderView) {
        super.initViews(holderView);
        letterView = holderView.findViewById(R.id.tv_letter);
        sloganText = (TextView) holderView.findViewById(R.id.tv_slogan);
        followLayout = holderView.findViewById(R.id.layout_follow);
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses followText's own click handling, so both views trigger the same follow
                // action.
                followText.performClick();
            }
        });
        fansText = (TextView) holderView.findViewById(R.id.tv_fans);
        ratingText = (TextView) holderView.findViewById(R.id.tv_rating);
        partyNumText = (TextView) holderView.findViewById(R.id.tv_party_num);
        rateNumText = (TextView) holderView.findViewById(R.id.tv_rate_num);
        descriptionText = (TextView) holderView.findViewById(R.id.tv_description);
        tagsHolder = new TagListHolder(holderView.findViewById(R.id.layout_tags));
        tagsHolder.setItemLayout(R.layout.tiled_textitem_bgyellowr4);
        // Caps the tag area at 120 dp, converted to pixels for this view's context.
        tagsHolder.setMaxHeight(CoordTransform.dpToPx(120f, tagsHolder.itemView.getContext()));
        // Clears the row's click listener. Android still marks the view clickable, so taps on
        // empty parts of the row do nothing.
        holderView.setOnClickListener(null);

        letterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                // user is the field filled by the base holder's bind.
                intent.putExtra("user", user);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object rowItem, int position) {
        // A null row leaves every view showing its previous content.
        if (rowItem == null) return;
        // The base bind runs first, and organizer is assigned before refreshFans, which reads both
        // user and organizer.
        super.bind(rowItem, position);
        organizer = (PartyOrganizer) rowItem;
        tagsHolder.bind(organizer.getBTags(), position);
        LocoUtils.setTextOrHide(sloganText, organizer.getSlogan());
        refreshFans();
        if (StringUtil.isNotEmpty(organizer.getBizInfo())) {
            descriptionText.setVisibility(View.VISIBLE);
            // The description is rendered as HTML, so markup in the text becomes styled spans.
            descriptionText.setText(Html.fromHtml(organizer.getBizInfo()));
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        // The color may be the channel average that OrganizerFragment.parseColors stored on this
        // organizer.
        ratingText.setTextColor(organizer.getColor());
        // Shows the rating, then a percent sign and, on a new line, the rating label in the dark
        // color.
        ratingText.setText(SpanUtils.createSmallLinkSpan(organizer.getRating(), "%\n" + ratingText.getContext().getString(R.string.party_rating), ratingText.getContext().getResources().getColor(R.color.dark)));
        // The count is formatted into the string resource, and the same number is then located in
        // that text and colored bluedim.
        partyNumText.setText(SpanUtils.createColorSpanAt(partyNumText.getContext().getString(R.string.party_organizer_party_num, "" + organizer.getPartyNum()), "" + organizer.getPartyNum(), partyNumText.getContext().getResources().getColor(R.color.bluedim)));
        rateNumText.setText(SpanUtils.createColorSpanAt(rateNumText.getContext().getString(R.string.party_organizer_rate_num, "" + organizer.getRateNum()), "" + organizer.getRateNum(), rateNumText.getContext().getResources().getColor(R.color.bluedim)));
    }

    void refreshFans(){
        // Only when the signed-in user's urid matches the shown user's urid does the count get the
        // label prefix. Any other viewer sees just " / " and the count.
        if(AppPreferences.getUrid(fansText.getContext()).equals(user.getUrid())) {
            fansText.setText("粉丝 / " + FormatUtil.formatCount(organizer.getFansNum()));
        } else {
            fansText.setText(" / " + FormatUtil.formatCount(organizer.getFansNum()));
        }
    }

    @Override
    public void onItemEvent(int eventType, Object data, Object input) {
        super.onItemEvent(eventType, data, input);
        switch (eventType) {
            case 63:
                // A failed request leaves the count unchanged.
                if (((JsonModel) data).hasError()) break;
                FriendSetRequest request = (FriendSetRequest) input;
                // Operation 2 lowers the stored count by one and operation 1 raises it, so 10
                // becomes 9 or 11. Any other operation only redraws the text.
                if (request.getOperation() == 2) {
                    organizer.setFansNum(organizer.getFansNum() - 1);
                }else if(request.getOperation() == 1){
                    organizer.setFansNum(organizer.getFansNum() + 1);
                }
                refreshFans();
                break;
        }
    }

}
