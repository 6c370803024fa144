/*
 * Shows an activity message as a party card. bind takes the PartyCard from the inherited item's
 * payload, or parses one from the item's JSON content and caches it in the payload so later binds
 * skip parsing. The order code sets the action button's label and effect: 40 manage, 50 and 51 the
 * same as a row tap, 52 a rating dialog, 53 a web page with a server-given label. A row tap opens
 * PartyActivity with the party and host ids. The whole bind sits inside a catch, so a failure
 * leaves the row partly bound instead of throwing.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyCard;
import com.lorvara.spotter.club.PartyManageActivity;
import com.lorvara.spotter.club.PartyRateCommentDialog;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 活动消息item
 */
public class PartyViewHolder extends ActivityCardHolder {

    TextView titleView;
    TextView partyNameView;
    ImageView partyImage;
    TextView actionView;
    TextView nicknameView;

    /**
     * Null until bind finds or parses a card; both click handlers do nothing while it is null.
     */
    PartyCard party;

    public PartyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        // The parent sets up its own views and the inherited item that the handlers and bind read.
        super.initViews(view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        partyNameView = (TextView) view.findViewById(R.id.tv_partyname);
        actionView = (TextView) view.findViewById(R.id.tv_action);
        nicknameView = (TextView) view.findViewById(R.id.tv_name);
        partyImage = (ImageView) view.findViewById(R.id.iv_party);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (party != null) {
                    // This is the same order code that bind uses to pick the button label, so the
                    // label and the action stay paired.
                    switch (item.getOrder()) {
                        case 40: {
                            // 管理活动
                            Intent intent = new Intent(v.getContext(), PartyManageActivity.class);
                            intent.putExtra("partyId", party.getPartyId());
                            intent.putExtra("organizerId", party.getHostUrid());
                            v.getContext().startActivity(intent);
                        }
                        break;
                        case 50: {
                            // 约伴
                            itemView.performClick();
                        }
                        break;
                        case 51: {
                            // 签到
                            itemView.performClick();
                        }
                        break;
                        case 52: {
                            // 评价
                            PartyRateCommentDialog dialog = new PartyRateCommentDialog(v.getContext());
                            dialog.setPartyId(party.getPartyId());
                            dialog.show();
                        }
                        break;
                        case 53: {
                            // A missing jump URL makes the button do nothing. Unlike the other web
                            // links, no title extra is passed.
                            if (StringUtil.isNotEmpty(party.getJumpUrl())) {
                                Intent intent = new Intent(v.getContext(), TBSWebViewActivity.class);
                                intent.putExtra("uri", party.getJumpUrl());
                                v.getContext().startActivity(intent);
                            }
                        }
                        break;
                    }
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (party == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PartyActivity.class);
                intent.putExtra("partyId", party.getPartyId());
                intent.putExtra("organizerId", party.getHostUrid());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        // The parent bind sets item, which every line below reads.
        super.bind(data, index);

        try {
            // A payload that is not a PartyCard throws here; the outer catch then skips the rest
            // of the bind.
            party = (PartyCard) item.getPayload();
            if (party == null) {
                // If the content is not JSON, party stays null. If parseJson throws, party keeps
                // the partly filled card, but it is not cached, so the next bind parses again.
                try {
                    JSONObject json = new JSONObject(item.getContentText());
                    party = new PartyCard();
                    party.parseJson(json);
                    // The parsed card is cached on the item, so rebinding the same item skips the
                    // JSON work.
                    item.setPayload(party);
                } catch (Exception e) {
                }
            }

            // Without a card, these views keep whatever an earlier bind put in them.
            if (party != null) {
                LocoUtils.setTextOrHide(nicknameView, party.getNickname());
                titleView.setText(party.getMsgStr());
                partyNameView.setText(party.getTitle());
                String thumb = RemoteServer.getInstance().resolveImageUrl(party.getImgUrl());
                ImageLoader.getInstance().displayImage(thumb, partyImage);
            }

            // The button is made visible on every bind because case 53 may have hidden it on a
            // recycled holder. An order with no case keeps the button visible with its previous
            // text.
            actionView.setVisibility(View.VISIBLE);
            switch (item.getOrder()) {
                case 40:
                    // 管理活动
                    actionView.setText("管理");
                    break;
                case 50:
                    // 约伴
                    actionView.setText("约伴");
                    break;
                case 51:
                    // 签到
                    actionView.setText("签到");
                    break;
                case 52:
                    // 评价
                    actionView.setText("评价");
                    break;
                case 53:
                    if (party != null) {
                        // For order 53 the label comes from the card's button text instead of a
                        // fixed word.
                        LocoUtils.setTextOrHide(actionView, party.getBtnText());
                    } else {
                        actionView.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }
}
