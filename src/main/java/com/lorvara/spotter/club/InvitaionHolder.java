/*
 * A list row for a party invitation. It shows the inviter's profile, tags, invite time, the party
 * card, the declaration text and a common-index figure, plus a like button and a second action
 * button. bind keeps the invite and its party in fields that the click handlers read later. The
 * like button sends request 143 with operation 2. The action button either deletes the invite
 * (operation 1) when the current user is the inviter, or opens a chat with the inviter. Replies to
 * 143 update the like count on the invite carried in the request. A successful delete is reported
 * to clickListener as "delete_success".
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.TiledTagView;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.dialog.TipPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;

public class InvitaionHolder extends ImageBaseHolder implements ItemEventListener {
    View vlineView;
    TextView timeView;
    UserHolder2 userHolder;
    TiledTagView tagView;
    PartyCardViewHolder partyHolder;
    TextView declarationView;
    TextView fateIndexView;

    ImageTextView favButton;
    ImageTextView inviteButton;

    /**
     * Both fields are set in bind and read by the click handlers, so a tap always acts on the
     * row's current data.
     */
    PartyInvite invite;
    PartyDetail party;

    public InvitaionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        vlineView = itemView.findViewById(R.id.iv_vline);
        userHolder = new UserHolder2(itemView.findViewById(R.id.layout_user));
        tagView = (TiledTagView) itemView.findViewById(R.id.tiledview);
        if (tagView != null) {
            tagView.setItemViewRes(R.layout.tiled_textitem_bgyellowr4);
            tagView.setMaxLines(3);
        }
        timeView = (TextView) itemView.findViewById(R.id.tv_inivtetime);
        declarationView = (TextView) itemView.findViewById(R.id.tv_declaration);
        partyHolder = new PartyCardViewHolder(itemView.findViewById(R.id.layout_party));
        favButton = (ImageTextView) itemView.findViewById(R.id.itv_fav);
        inviteButton = (ImageTextView) itemView.findViewById(R.id.itv_invite);
        fateIndexView = (TextView) itemView.findViewById(R.id.tv_fateindex);
        fateIndexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos receives the view's screen coordinates, and pos[1] is its top edge; by
                // default the popup drops 5dp up from just below the view with arrow direction 0.
                int[] pos = new int[2];
                int offsetY = - CoordTransform.dpToPx(5.0F, v.getContext());
                int direction = 0;
                fateIndexView.getLocationOnScreen(pos);
                // show the popup above the view when it sits near the bottom of the screen
                if (pos[1] >= DeviceUtils.getScreenHeight(v.getContext()) - CoordTransform.dpToPx(150.0F, v.getContext())) {
                    direction = 2;
                    offsetY = - fateIndexView.getHeight()- CoordTransform.dpToPx(60.0F, v.getContext());
                }

                TipPopup pop = new TipPopup(v.getContext());
                pop.setText(invite.getInviteUser().getCommonDesc());
                pop.setWidth(CoordTransform.dpToPx(260.0F, v.getContext()));
                pop.setArrowPosition(direction, Gravity.RIGHT, CoordTransform.dpToPx(35.0F, v.getContext()));
                // The popup is 260dp wide and shifted 200dp to the left of the anchor; its arrow
                // sits 35dp in from the right edge.
                pop.showAsDropDown(fateIndexView, -CoordTransform.dpToPx(200.0F, v.getContext()), offsetY);
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActionRequest request = new InviteActionRequest();
                request.setOperation(2);
                request.setInvite(invite);
                // State "2" is sent when the invite is already liked and "1" when it is not; the
                // reply handler checks for "1" to decide between incrementing and decrementing.
                if (invite.isLiked()) {
                    request.setState("2");
                } else {
                    request.setState("1");
                }
                RequestHelper.getRequest(143, request, InvitaionHolder.this);
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyHost host = invite.getInviteUser();
                // Matching user ids mean the current user made this invite, so the button deletes
                // it; otherwise it opens a chat with the inviter, but only when the party has host
                // info.
                if (AppPreferences.getUrid(inviteButton.getContext()).equals(host.getUrid())) {
                    InviteActionRequest request = new InviteActionRequest();
                    request.setOperation(1);
                    request.setInvite(invite);
                    RequestHelper.getRequest(143, request, InvitaionHolder.this);
                } else {
                    if (party.getHostInfo() != null) {
                        Intent intent = new Intent(v.getContext(), ChatActivity.class);
                        intent.putExtra("user", host);
                        intent.putExtra("party", party);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        invite = (PartyInvite) object;
        PartyHost host = invite.getInviteUser();
        // Sex code "1" gives a green stripe, "2" pink, and anything else a fixed orange.
        if ("1".equals(host.getSex())) {
            vlineView.setBackgroundResource(R.color.greenlight);
        } else if ("2".equals(host.getSex())) {
            vlineView.setBackgroundResource(R.color.pink);
        } else {
            vlineView.setBackgroundColor(0xfff5a623);
        }
        userHolder.bind(host, position);
        if (tagView != null) {
            // The tag data is set before the check, and the view is hidden when the tag list is
            // null or empty.
            tagView.setDatas(host.getTags());
            if (host.getTags() != null && host.getTags().size() > 0) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            tagView.refreshItems();
        }

        // The invite time is stored in seconds and converted to milliseconds for formatting.
        long time = FormatUtil.parseLong(invite.getInviteTime()) * 1000L;
        LocoUtils.setTextOrHide(timeView, DateUtils.formatDateMillis(time));

        party = invite.getParty();
        // Only invite type 1 sets the special asset font on the party name.
        if (invite.getInviteType() == 1) {
            Typeface tf=Typeface.createFromAsset(timeView.getContext().getAssets(),"fontfzqkys.ttf");
            partyHolder.setNameTypeface(tf);
        }
        partyHolder.bind(party, position);
        LocoUtils.setTextOrHide(declarationView, invite.getInviteDesc());

        int highColor = 0xfff5a623;
        int dimColor = fateIndexView.getContext().getResources().getColor(R.color.dark);
        // An index of 70 or more turns the number red, e.g. "72" is red and "69" stays orange.
        if (FormatUtil.parseInt(host.getCommonIndex()) >= 70) {
            highColor = 0xffff2a32;
        }
        // Three spans are built: the index with size 24, the percent sign with size 10, and the
        // label on a new line with size 10 in the dark color.
        Spannable span = SpanUtils.createLinkSpans(
                new String[]{host.getCommonIndex(), "%", "\n" + fateIndexView.getContext().getString(R.string.party_fateindex)},
                new int[]{highColor, highColor, dimColor},
                new int[]{24, 10, 10});
        fateIndexView.setText(span);
        updateFavButton(invite);

        // This uses the same ownership test as the click handler, so the icon and label match what
        // a tap will do.
        if (AppPreferences.getUrid(inviteButton.getContext()).equals(host.getUrid())) {
            inviteButton.setImageResource(R.drawable.del_dark);
            inviteButton.setTextRes(R.string.delete);
        } else {
            inviteButton.setImageResource(R.drawable.chat_cyan);
            inviteButton.setTextRes(R.string.party_invite_ta);
        }



    }

    /**
     * The count is appended only when it parses above zero, e.g. "3" gives the label followed by
     * "(3)", while "0" shows the bare label.
     */
    void updateFavButton(PartyInvite invite) {
        if (invite.isLiked()) {
            favButton.setImageResource(R.drawable.fav_sel);

        } else {
            favButton.setImageResource(R.drawable.fav_nor);
        }
        if (FormatUtil.parseInt(invite.getInviteLikeNum()) > 0) {
            favButton.setText(favButton.getContext().getString(R.string.party_wish_invite) + "(" + invite.getInviteLikeNum() + ")");
        } else {
            favButton.setText(favButton.getContext().getString(R.string.party_wish_invite));
        }
    }

    @Override
    public void onItemEvent(int event) {

    }

    @Override
    public void onItemEvent(int event, Object data, Object arg) {
        switch (event) {
            case 143:
                OrderItem orderItem = (OrderItem) data;
                // The request comes back as arg and tells which action, and which invite, this
                // reply belongs to.
                InviteActionRequest request = (InviteActionRequest) arg;
                if (request.getOperation() == 1) {
                    if (!orderItem.hasError()) {
                        if (clickListener != null) {
                            // The adapter position is read when the reply arrives, not when the
                            // tap happened.
                            clickListener.onItemClicked(itemView, "delete_success", getAdapterPosition());
                        }
                    }
                } else if (request.getOperation() == 2 && !orderItem.hasError()) {
                    // The reply updates the invite held in the request, because the row may have
                    // been rebound to a different invite while the request was in flight.
                    PartyInvite invite = request.getInvite();
                    int likeNum = FormatUtil.parseInt(invite.getInviteLikeNum());
                    if ("1".equals(request.getState())) {
                        // Example: a count of "4" becomes "5" after a like and "3" after an
                        // unlike, and the liked flag is set to match.
                        likeNum++;
                        invite.setInviteLikeNum(""+likeNum);
                        invite.setLiked(true);
                    } else {
                        likeNum--;
                        invite.setInviteLikeNum(""+likeNum);
                        invite.setLiked(false);
                    }
                    // The button is redrawn only if the row still shows the same invite.
                    if (invite.equals(this.invite)) {
                        updateFavButton(invite);
                    }
                }
                break;
            case 137:
                // A 137 reply only produces a success or failure toast.
                JsonModel result = (JsonModel) data;
                if (!result.hasError()) {
                    HandlerRegistry.showToast(inviteButton.getContext(), inviteButton.getContext().getString(R.string.party_msg_invite_success));
                } else {
                    HandlerRegistry.showToast(inviteButton.getContext(), inviteButton.getContext().getString(R.string.party_msg_invite_fail));
                }
                break;
        }

    }

    @Override
    public void onItemEvent(int event, Object data) {
        // Every failed request, whatever its event, shows the same network-error toast.
        HandlerRegistry.showToast(itemView.getContext(), itemView.getContext().getString(R.string.neterror));
    }
}
