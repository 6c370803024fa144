/*
 * Extends the PartyViewHolder row with organizer controls: a check-in QR code button, a
 * manage/edit button, and a rate button inside a comment section. bind first lets the base class
 * set party. It then shows or hides these controls based on the party's state, its attend value,
 * its rated flag, and whether the stored user id matches the host uid. The click handlers read the
 * party field at click time, so each acts on the most recently bound party.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.listener.ItemCallback;
import com.lorvara.util.HandlerRegistry;

public class OrganizerPartyViewHolder extends PartyViewHolder {
    View organizerOptions, qrCodeView, commentLayout;
    TextView manageView, rateView;

    public OrganizerPartyViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        organizerOptions = view.findViewById(R.id.option_for_organizer);
        qrCodeView = view.findViewById(R.id.tv_qrcode);
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without check-in data there is no code to encode, so the click is ignored.
                if(party.getCheckIn()!=null)
                {
                    Intent intent = new Intent(v.getContext(), PartyQREncodeActivity.class);
                    intent.putExtra("tip","扫码签到");
                    intent.putExtra("name",party.getTitle());
                    intent.putExtra("text",party.getCheckIn().getCheckinCode());
                    intent.putExtra("id",""+party.getPartyId());
                    intent.putExtra("time",party.getStartTime());
                    v.getContext().startActivity(intent);
                }
            }
        });
        manageView = view.findViewById(R.id.tv_manage);
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host goes to PartyManageActivity with the party object. Any other user gets
                // CreatePartyActivity in edit mode, given the party serialized to JSON text.
                String urid = AppPreferences.getUrid(itemView.getContext());
                if (urid.equals(party.getHostInfo().getUid())) {
                    Intent intent = new Intent(v.getContext(), PartyManageActivity.class);
                    intent.putExtra("party", party);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), CreatePartyActivity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("partyJson", party.toJson().toString());
                    v.getContext().startActivity(intent);
                }
            }
        });
        commentLayout = view.findViewById(R.id.layout_comment);
        rateView = view.findViewById(R.id.tv_rate);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured here so the callback marks the party that was rated, even if the holder
                // is rebound to another party while the dialog is open.
                final PartyDetail ratedParty = party;
                PartyRateCommentDialog dialog = new PartyRateCommentDialog(v.getContext());
                dialog.setPartyId(party.getPartyId() + "");
                dialog.setCommentListener(new ItemCallback() {
                    @Override
                    public void onItem(Object object) {
                        // Only the exact "comment_success" value counts. On it, the party is
                        // marked rated and the button is disabled with the rated label, matching
                        // what bind shows for rated parties.
                        if ("comment_success".equals(object)) {
                            HandlerRegistry.showToast(rateView.getContext(),
                                    rateView.getContext().getString(R.string.comment_success));
                            ratedParty.rated = 1;
                            rateView.setEnabled(false);
                            rateView.setText(rateView.getContext().getString(R.string.party_rated));
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // States 3 and 4 hide the whole organizer option row; every other state shows it.
        if (party.getState() == 3 || party.getState() == 4) {
            organizerOptions.setVisibility(View.GONE);
        } else {
            organizerOptions.setVisibility(View.VISIBLE);
        }

        // Visibility and the button state are set in both branches because a recycled holder can
        // still carry the previous party's settings.
        if (party.getAttend() == 3) {
            commentLayout.setVisibility(View.VISIBLE);
            if (party.isRated()) {
                rateView.setEnabled(false);
                rateView.setText(rateView.getContext().getString(R.string.party_rated));
            } else {
                rateView.setEnabled(true);
                rateView.setText(rateView.getContext().getString(R.string.party_rate));
            }
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        // This is the same host check as the manage click. The host sees no label and the manage
        // text; other users see the label and the edit text.
        if (AppPreferences.getUrid(itemView.getContext()).equals(party.getHostInfo().getUid())) {
            labelView.setVisibility(View.GONE);
            manageView.setText("管理");
        } else {
            labelView.setVisibility(View.VISIBLE);
            manageView.setText("编辑");
        }
    }
}
