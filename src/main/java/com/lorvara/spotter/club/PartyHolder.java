/*
 * Binds one party record to a list row: a cover image sized to a 16:9 box across the screen width,
 * title and subtitle, date range, distance, tags, partner count, a fee or free badge, landmark,
 * sponsors, gender ratio and a like counter. initViews looks up the views once and wires every
 * click, and bind must run before any click because the handlers read the bound party. Row, tag
 * and sponsor taps all go through the item view's click, which reports the bound party and adapter
 * position to clickListener. Tapping the like area sends request 133 with this holder as listener.
 * The reply in onItemEvent updates the liked flag and count on the party the request was made for,
 * and redraws the heart only if that party is still bound.
 */
package com.lorvara.spotter.club;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.TiledTagView;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class PartyHolder extends ImageBaseHolder implements ItemEventListener {
    PartyOrganizerViewHolder organizerHolder;
    TextView landmarkText;
    ImageTextView landmarkView;
    TextView stateText;
    TextView descriptionText;
    TextView titleText;
    TextView subTitleText;
    TextView timeText;
    TiledTagView tagView;
    TextView partnerNumText;
    TextView feeText;
    View freeView; // free

    View favLayout;
    ImageView favIcon;
    TextView favNumText;

    View sponsorLayout;
    ItemListHolder sponsorHolder;

    View genderLayout;
    GenderRatioHolder genderHolder;

    /**
     * Set by bind and read by every click handler and by refreshFavorite; it stays null until the
     * first bind.
     */
    PartyDetail party;

    // Party each pending like request was sent for, so the response updates that party.
    private final IdentityHashMap<PartyOrderRequest, PartyDetail> pendingLikes = new IdentityHashMap<PartyOrderRequest, PartyDetail>();

    /**
     * Shared by every image load in bind; it shows the white colour resource as a placeholder
     * while the thumbnail downloads.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.white)
            .build();


    public PartyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        organizerHolder = new PartyOrganizerViewHolder(itemView.findViewById(R.id.layout_organizer));

        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        /** set image dimension according to screen width */
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int screenWidth = DeviceUtils.getScreenWidth(this.itemView.getContext());
        params.width = screenWidth;
        // Integer division keeps a 16:9 box, e.g. a 1080-pixel-wide screen gives 1080 * 9 / 16 =
        // 607 pixels of height.
        params.height = params.width * 9 / 16;
        imageView.setLayoutParams(params);

        landmarkText = (TextView) itemView.findViewById(R.id.tv_landmark);
        // This view is optional, so layouts without it can still use this holder; it gets the icon
        // font so the map-marker glyph that bind puts before the landmark renders.
        if (landmarkText != null) {
            Typeface fontawesome = Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf");
            landmarkText.setTypeface(fontawesome);
        }
        landmarkView = (ImageTextView) itemView.findViewById(R.id.itv_landmark);

        descriptionText = (TextView) itemView.findViewById(R.id.tv_description);

        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        // titleText has no null check, so every layout used with this holder must contain it.
        Typeface typeface = Typeface.createFromAsset(titleText.getContext().getAssets(), "fontfzqkys.ttf");
        titleText.setTypeface(typeface);

        subTitleText = (TextView) itemView.findViewById(R.id.tv_sub_title);

        timeText = (TextView) itemView.findViewById(R.id.tv_time);

        stateText = (TextView) itemView.findViewById(R.id.tv_state);

        /** tagView contains benefits and party tags */
        tagView = (TiledTagView) itemView.findViewById(R.id.tiledview);

        partnerNumText = (TextView) itemView.findViewById(R.id.tv_partner_num);

        feeText = (TextView) itemView.findViewById(R.id.tv_fee);
        freeView = itemView.findViewById(R.id.iv_free); // free

        favLayout = itemView.findViewById(R.id.layout_fav);
        favIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
        favNumText = (TextView) itemView.findViewById(R.id.tv_fav_num);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, party, getAdapterPosition());
                }
            }
        });

        // Taps on tag items are forwarded to the row click, so they report the same party and
        // position as a tap on the card.
        tagView.setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                PartyHolder.this.itemView.performClick();
            }
        });

        sponsorLayout = itemView.findViewById(R.id.layout_party_sponsor);
        if (sponsorLayout != null) {
            sponsorHolder = new ItemListHolder(sponsorLayout);
            sponsorHolder.setClickListener(new BaseViewHolder.ClickListener() {
                @Override
                public void onItemClick(View v, Object data, int position) {
                    PartyHolder.this.itemView.performClick();
                }
            });
        }

        /** define gender ratio layout */
        genderLayout = itemView.findViewById(R.id.layout_gender);
        genderHolder = new GenderRatioHolder(genderLayout);

        if (favLayout != null) {
            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request toggles the current flag: state "1" when the party is not liked
                    // and "2" when it is; onItemEvent treats "1" as becoming liked and anything
                    // else as un-liked. The local flag is left unchanged until the server answers.
                    PartyOrderRequest orderNew = new PartyOrderRequest();
                    orderNew.setLocation(LocoLocation.getInstance(v.getContext()).getBestLocation());
                    orderNew.setPid("" + party.getPartyId());
                    orderNew.setHostUri(party.getHostInfo().getUid());
                    orderNew.setStatus(4); // like action
                    if (party.isLiked()) {
                        orderNew.setState("2");
                    } else {
                        orderNew.setState("1");
                    }
                    // The map is keyed by the request object itself, so if the row is rebound to
                    // another party before the reply comes back, the reply still updates the party
                    // that was tapped.
                    pendingLikes.put(orderNew, party);
                    RequestHelper.getRequest(133, orderNew, PartyHolder.this);
                }
            });
        }
    }

    @Override
    public void bind(Object data, int position) {
        // The data passed in must be a PartyDetail; the cast fails for anything else.
        party = (PartyDetail) data;

        organizerHolder.bind(party.getHostInfo(), position);

        int orangeColor = imageView.getResources().getColor(R.color.orange);

        if (stateText != null) {
            stateText.setText(PartyTextFormatter.getDistanceSpannable(stateText.getContext(), party));
        }

        if (timeText != null) {
            String timeRange = PartyTextFormatter.getPartyDateRange(party);
            String timeTitle = "活动日期:  ";
            String myText = timeTitle + timeRange;
            // The label and the range are joined, and the label text and orange colour are handed
            // to SpanUtils.createColorSpanAt.
            SpannableString partyTimeSpan = SpanUtils.createColorSpanAt(myText, timeTitle, orangeColor);
            timeText.setText(partyTimeSpan);
        }

        // Benefits fill the tiles first. When the party also has tags, one combined hash-tag view
        // is inserted at index 0 so it comes first. Visibility is then taken from the resulting
        // child count, so the tag area is hidden only when neither is present.
        if (tagView != null) {
            tagView.setItemViewRes(R.layout.tiled_textitem_bg_graylight);
            tagView.setDatas(party.getBenefits());
            tagView.refreshItems();
            ArrayList<TagItem> tags = party.getPartyTags();
            if (tags != null && tags.size() > 0) {
                SpannableString ss = SpanUtils.createColorSpan(party.getTagHashes(), 0xff4a4a4a);
                View hashesView = TiledTagView.createTextItemView(this.tagView.getContext(), R.layout.tiled_textitem_greenlight, ss);
                hashesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                this.tagView.addView(hashesView, 0);
            }

            if (this.tagView.getChildCount() <= 0) {
                this.tagView.setVisibility(View.GONE);
            } else {
                this.tagView.setVisibility(View.VISIBLE);
            }
        }

        if (partnerNumText != null) {
            Spannable partnerSpan = PartyTextFormatter.getPartnerSpannable(partnerNumText.getContext(), party);
            partnerNumText.setText(partnerSpan);
        }

        refreshFavorite();

        // free
        AmountItem amountItem = party.getFund();
        // A fund type of 1, or a user amount that parses to zero or less, shows the free badge
        // instead of the fee, e.g. "0.00" parses to 0 and counts as free.
        if (amountItem.getType() == 1 || FormatUtil.parseDouble(amountItem.getUserAmount()) <= 0) {
            this.feeText.setVisibility(View.GONE);
            freeView.setVisibility(View.VISIBLE);
        } else {
            freeView.setVisibility(View.GONE);
            Spannable feeSpannable = PartyTextFormatter.getFeeSpannable(this.feeText.getContext(), amountItem, orangeColor, 24);
            this.feeText.setVisibility(View.VISIBLE);
            this.feeText.setText(feeSpannable);
        }

        LocoUtils.setTextOrHide(subTitleText, party.getSubtitle());
        LocoUtils.setTextOrHide(titleText, party.getTitle());
        LocoUtils.setTextOrHide(descriptionText, party.getDescription());

        String imageUrl = party.getImageUrl();
        if (StringUtil.isNotEmpty(imageUrl)) {
            // The image is cleared before loading so a recycled row does not show the previous
            // party's picture while the thumbnail loads; with no URL the image view is hidden.
            imageView.setImageResource(0);
            final String thumbUrl = RemoteServer.getInstance().resolveThumbUrl(imageUrl);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(thumbUrl, imageView, imageOptions);
        } else {
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }

        String landmark = party.getLandmark();
        if (landmarkText != null) {
            if (StringUtil.isNotEmpty(landmark)) {
                landmarkText.setVisibility(View.VISIBLE);
                landmarkText.setText(landmarkText.getContext().getString(R.string.fa_map_marker) + " " + landmark);
            } else {
                landmarkText.setVisibility(View.GONE);
            }
        }

        if (landmarkView != null) {
            if (StringUtil.isNotEmpty(landmark)) {
                landmarkView.setVisibility(View.VISIBLE);
                landmarkView.setText(landmark);
            } else {
                landmarkView.setVisibility(View.GONE);
            }
        }

        if (sponsorLayout != null) {
            // The sponsor list is bound at position 0 only when it is non-empty; otherwise the
            // whole sponsor layout is hidden.
            if (party.getSponsors() != null && party.getSponsors().size() > 0) {
                sponsorLayout.setVisibility(View.VISIBLE);
                sponsorHolder.bind(party.getSponsors(), 0);
            } else {
                sponsorLayout.setVisibility(View.GONE);
            }
        }

        /** Show gender ratio view */
        genderHolder.bind(party, position);
    }

    /**
     * Redraws the heart icon and the "人想去" count from the bound party. It is called from bind and
     * after a like reply for the same party, and it needs favNumText to exist whenever favIcon
     * does.
     */
    void refreshFavorite() {
        if (favIcon != null) {
            if (party.isLiked()) {
                favIcon.setImageResource(R.drawable.fav_sel);
            } else {
                favIcon.setImageResource(R.drawable.fav_nor);
            }
            favNumText.setText(FormatUtil.formatCount(FormatUtil.parseInt(party.getLikeNum())) + "人想去");
        }
    }

    /**
     * Only the three-argument overload receives request replies; this one and the next do nothing.
     */
    @Override
    public void onItemEvent(int action) {

    }

    @Override
    public void onItemEvent(int action, Object params) {

    }

    @Override
    public void onItemEvent(int action, Object result, Object params) {

        switch (action) {
            case 133:
                /** set local party.isLiked and like count */
                JsonModel data = (JsonModel) result;
                // The pending entry is removed before the error check, so failed requests do not
                // stay in the map; a reply whose request is not in the map is ignored.
                PartyDetail likedParty = pendingLikes.remove(params);
                if (!data.hasError() && likedParty != null) {
                    PartyOrderRequest orderRequest = (PartyOrderRequest) params;
                    if (orderRequest.getStatus() == 4) {
                        if ("1".equals(orderRequest.getState())) {
                            likedParty.setLiked(true);
                            // On success the count moves by one in the requested direction, e.g. a
                            // like count of "12" becomes "13" after a like and "11" after an
                            // un-like.
                            likedParty.setLikeNum("" + (FormatUtil.parseInt(likedParty.getLikeNum()) + 1));
                        } else {
                            likedParty.setLiked(false);
                            likedParty.setLikeNum("" + (FormatUtil.parseInt(likedParty.getLikeNum()) - 1));
                        }
                        // This is a reference check: the heart is redrawn only when the updated
                        // party is still the one bound to this row.
                        if (likedParty == party) {
                            refreshFavorite();
                        }
                    }
                }
                break;
        }
    }
}
