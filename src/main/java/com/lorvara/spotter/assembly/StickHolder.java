/*
 * Binds one post (SpotDetail) into a feed card. The card shows the author through a nested
 * UserHolder2, plus creation time, text, an activity or party tag, a landmark, counters, a
 * favorite icon and a media grid sized from the picture count. initViews computes maxWidth once
 * and wires click handlers that read the stick field, so bind must run before any click is
 * handled. The favorite icon sends request code 17; its reply arrives in onItemEvent, which
 * installs or updates the stick's enlarge info and redraws through updateFavState. onItemEvent
 * also handles codes 11, 12 and 16, and its two-argument form reports a network error.
 * clearListeners clears the nested holder and stops videos in the media group.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyHost;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.MediaViewGroup;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.NoteCollectRequest;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotItem;
import com.lorvara.spotter.datacenter.StickEnlargeRequest;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FastClickUtil;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class StickHolder extends ImageBaseHolder  implements ItemEventListener{

    int maxWidth;
    UserHolder2 userHolder;
    MediaViewGroup mediaGroup;
    TextView descriptionText;
    ImageTextView tagText;
    ImageTextView landmarkText;
    ImageTextView favNumText;
    ImageTextView visitNumText;
    ImageTextView commentNumText;

    ImageView favIcon;
    View moreButton;
    TextView timeText;

    SpotDetail stick;
    int mediaHeight;
    public StickHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void initViews(View itemView)  {
        userHolder = new UserHolder2(itemView.findViewById(R.id.layout_user));
        mediaGroup = (MediaViewGroup) itemView.findViewById(R.id.iv_group);
        descriptionText = (TextView) itemView.findViewById(R.id.tv_description);

        tagText = (ImageTextView)itemView.findViewById(R.id.itv_tag);
        landmarkText = (ImageTextView)itemView.findViewById(R.id.itv_landmark);
        favNumText = (ImageTextView)itemView.findViewById(R.id.itv_favnum);
        visitNumText = (ImageTextView)itemView.findViewById(R.id.itv_visitnum);
        commentNumText = (ImageTextView)itemView.findViewById(R.id.itv_commentnum);

        favIcon = (ImageView)itemView.findViewById(R.id.iv_fav);
        moreButton = itemView.findViewById(R.id.iv_more);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);

        // Card media width is the screen width minus 20dp; for example, a 1080 px screen at
        // density 3 gives 1080 - 60 = 1020 px.
        maxWidth = DeviceUtils.getScreenWidth(this.itemView.getContext()) - CoordTransform.dpToPx(20f, mediaGroup.getContext());

        tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An activity with a positive id takes priority and opens MissionActivity;
                // otherwise a party with a positive id opens PartyActivity; with neither, the tap
                // does nothing. This matches the tag choice made in bind.
                ActivityInfo info = stick.getAcInfo();
                if(info!=null && FormatUtil.parseInt(info.getActivityId())>0) {
                    Intent intent = new Intent(view.getContext(), MissionActivity.class);
                    intent.putExtra("missionId", info.getActivityId());
                    view.getContext().startActivity(intent);
                } else {
                    PartyDetail party = stick.getPartyInfo();
                    if(party!=null && party.getPartyId()>0) {
                        Intent intent = new Intent(view.getContext(), PartyActivity.class);
                        intent.putExtra("partyId", ""+party.getPartyId());
                        intent.putExtra("organizerId", party.getHostInfo().getUrid());
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });

        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggles the enlarge state: 1 when not yet set, otherwise 0
                int op = 0;
                // Gives op = 1 when there is no enlarge info or its enlargeOp is not 1, otherwise
                // 0, so a tap after a successful op 1 sends 0.
                if(stick.getEnlInfo() == null || stick.getEnlInfo().getEnlargeOp() != 1) {
                    op = 1;
                }

                // Without enlarge info yet, the request is filled from the stick's own ids.
                SpotItem enl = stick.getEnlInfo();
                if(enl == null) {
                    enl = new SpotItem();
                    enl.setSpotId(stick.getStid());
                    enl.setUserId(stick.getUserId());
                }
                StickEnlargeRequest request = new StickEnlargeRequest();
                if(op!= 0) {
                    request.fillFromStick(enl, 1);
                } else {
                    request.fillFromStick(enl, 0);
                }

                RequestHelper.getRequest(17, request, StickHolder.this);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener can be null, in which case the tap is ignored.
                if(clickListener != null) {
                    clickListener.onItemClicked(view, "sharemore", getAdapterPosition());
                }
            }
        });

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FastClickUtil drops rapid repeat taps, so a burst of taps opens only one detail
                // screen.
                if(FastClickUtil.isFastClick()){
                    return;
                }
                Intent intent = new Intent(view.getContext(), StickDetailActivity.class);
                intent.putExtra("stick", stick);
                view.getContext().startActivity(intent);
            }
        });

        mediaGroup.setItemClickListener(new ClickListener() {
            @Override
            public void onItemClicked(View view, Object pojo, int position) {
                if(FastClickUtil.isFastClick()){
                    return;
                }
                Intent intent = new Intent(view.getContext(), StickDetailActivity.class);
                // imageindex carries the tapped media position, so the detail screen can start at
                // that item.
                intent.putExtra("imageindex", position);
                intent.putExtra("stick", stick);
                view.getContext().startActivity(intent);
            }
        });
    }


    @Override
    public void bind(Object model, int position) {

        stick = (SpotDetail) model;
        userHolder.bind(stick.getUserInfoWithTime(), position);
        // getUserInfoWithTime must return a PartyHost here or the cast throws; createdTime is
        // parsed as seconds and multiplied by 1000 to get milliseconds, e.g. "1500" becomes
        // 1,500,000.
        timeText.setText(DateUtils.formatDateMillis(FormatUtil.parseLong(((PartyHost) stick.getUserInfoWithTime()).getCreatedTime())*1000L));

        LocoUtils.setTextOrHide(descriptionText, stick.getNoteText());

        visitNumText.setText(stick.getFormattedPv());
        commentNumText.setText(FormatUtil.formatCount(stick.getCommentNum()));

        ActivityInfo info = stick.getAcInfo();
        PartyDetail party = stick.getPartyInfo();
        // An activity tag is enabled only when its state is 1; a party tag is shown only when
        // there is no valid activity.
        if(info!=null && FormatUtil.parseInt(info.getActivityId())>0) {
            if(info.getState() == 1) {
                tagText.setEnabled(true);
            } else {
                tagText.setEnabled(false);
            }
            tagText.setText(info.getLabel());
            tagText.setVisibility(View.VISIBLE);
        } else if(party!=null && party.getPartyId()>0) {
            tagText.setText(party.getLabel());
            tagText.setVisibility(View.VISIBLE);
        } else {
            tagText.setVisibility(View.GONE);
        }

        if(StringUtil.hasText(stick.getStLandmark())) {
            landmarkText.setText(stick.getStLandmark());
            landmarkText.setVisibility(View.VISIBLE);
        } else {
            landmarkText.setVisibility(View.GONE);
        }


        updateFavState();

        // Height follows the picture count. With maxWidth 1020 and 4dp = 12 px: a count of 1 or 3
        // gives 1020*9/16 = 573; 2 gives (1020-12)/2 = 504; 5 gives 504 + 12 + (1020-24)/3 = 848;
        // 0 gives 0; any other count gives a square 1020.
        switch (FormatUtil.parseInt(stick.getPicNumText())) {
            case 0:
                mediaHeight = 0;
                break;
            case 1:
                mediaHeight = maxWidth * 9 /16;
                break;
            case 2:
                mediaHeight = (maxWidth - CoordTransform.dpToPx(4f, mediaGroup.getContext()))/2;
                break;
            case 5:
                mediaHeight = (maxWidth - CoordTransform.dpToPx(4f, mediaGroup.getContext()))/2 +
                        CoordTransform.dpToPx(4f, mediaGroup.getContext()) + (maxWidth - CoordTransform.dpToPx(4f, mediaGroup.getContext())*2)/3;
                break;
            case 3:
                mediaHeight = maxWidth * 9 /16;
                break;
            default:
                mediaHeight = maxWidth;
        }
        // Width and height are applied before setItems, so the group receives the same size it is
        // laid out with.
        ViewGroup.LayoutParams lp = mediaGroup.getLayoutParams();
        lp.width = maxWidth;
        lp.height = mediaHeight;
        mediaGroup.setLayoutParams(lp);
        mediaGroup.setItems(stick.getNote().getMediaItems(), maxWidth, mediaHeight);

    }


    void updateFavState() {
        // The icon follows isEnlFlagged, while the counter shows the enlarge info's enumType, or
        // "0" when there is no enlarge info.
        if(stick.isEnlFlagged() == true) {
            favIcon.setImageResource(R.drawable.fav_sel);
        } else {
            favIcon.setImageResource(R.drawable.fav_nor);

        }

        if(stick.getEnlInfo() == null) {
            favNumText.setText("0");
        } else {
            favNumText.setText(stick.getEnlInfo().getEnumType()+"");
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        userHolder.clearListeners();
        mediaGroup.stopVideos();
    }



    @Override
    public void onItemEvent(int type) {

    }

    @Override
    public void onItemEvent(int type, Object result, Object post) {

        switch (type) {

            case 12:
            case 16:
            {

                if(!((JsonModel)result).hasError()) {
                    HandlerRegistry.showToast(favIcon.getContext(), favIcon.getContext().getString(R.string.str_optsuccess));

                } else {
                    HandlerRegistry.showToast(favIcon.getContext(), favIcon.getContext().getString(R.string.str_opterror));
                }
                break;
            }
            case 11:
            {

                if(!((JsonModel)result).hasError()) {

                    // Only ops 1 and 2 are stored as the collected state; any other op leaves the
                    // stick unchanged, and success shows no toast.
                    NoteCollectRequest request = (NoteCollectRequest)post;
                    int op = request.getOp();
                    if(op == 1) {
                        stick.setCollected(op);

                    } else if(op == 2) {
                        stick.setCollected(op);
                    }

                } else {
                    HandlerRegistry.showToast(favIcon.getContext(), favIcon.getContext().getString(R.string.str_opterror));
                }
                break;
            }
            case 17:
            {
                // On the first success the server's item becomes the stick's enlarge info. Later
                // successes copy the operation from the sent request and the dnumber and enumType
                // from the reply, so the next tap computes the opposite op.
                SpotItem item = (SpotItem)result;
                if(!item.hasError()) {
                    StickEnlargeRequest request = (StickEnlargeRequest)post;
                    if(stick.getEnlInfo() == null) {
                        stick.setEnlInfo(item);
                    } else {
                        stick.getEnlInfo().setEnlargeOp(request.getOperation());
                        stick.getEnlInfo().setDnumber(item.getDnumber());
                        stick.getEnlInfo().setEnumType(item.getEnumType());
                    }

                    updateFavState();

                } else {
                    HandlerRegistry.showToast(favIcon.getContext(), favIcon.getContext().getString(R.string.str_opterror));
                }
                break;
            }

        }

    }

    @Override
    public void onItemEvent(int type, Object result) {

        // Every call of the two-argument form is reported as a network error, with no change to
        // the stick or the icon.
        HandlerRegistry.showToast(favIcon.getContext(), favIcon.getContext().getString(R.string.neterror));
    }
}
