/*
 * Shows a notice card for either a mission or a party and, on its button, opens the matching
 * screen. The caller passes the object through setBoundData before the dialog is first shown,
 * because onCreate runs once and reads it then to fill the image, title, location line,
 * description and button text; data set later does not refresh the views. The constructor only
 * finds views, loads the fonts, builds the rounded image options and wires the button, which reads
 * the same bound object when tapped and then closes the dialog. Any other object type keeps the
 * layout's defaults.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyActivity;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PartyNotifyDialog extends Dialog {

    DisplayImageOptions imageOptions;

    ImageView imageView;
    TextView titleView;
    TextView tipView;
    TextView descriptionView;
    TextView joinButton;

    /**
     * Holds an ActivityInfo or a PartyDetail; null or any other type leaves the views as the
     * layout defines them and makes the button only dismiss.
     */
    Object boundData;

    public PartyNotifyDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_notify_party);
        imageView = (ImageView) findViewById(R.id.imageview);

        titleView = (TextView) findViewById(R.id.tv_title);
        // Fonts are loaded from the app's assets each time a dialog is built; createFromAsset
        // throws if the file is absent, so construction would fail.
        Typeface typeface = Typeface.createFromAsset(titleView.getContext().getAssets(), "fontfzqkys.ttf");
        titleView.setTypeface(typeface);

        descriptionView = (TextView) findViewById(R.id.tv_description);
        joinButton = (TextView) findViewById(R.id.tv_join);
        tipView = (TextView) findViewById(R.id.tv_tip);
        // The tip line uses the icon font so that the fa_map_marker string prepended in onCreate
        // is drawn from this font.
        tipView.setTypeface(Typeface.createFromAsset(tipView.getContext().getAssets(), "fontawesome-webfont.ttf"));

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boundData != null && boundData instanceof ActivityInfo) {
                    // The whole ActivityInfo goes in as the mission extra, so it has to be a type
                    // an Intent can carry.
                    Intent intent = new Intent(v.getContext(), MissionActivity.class);
                    intent.putExtra("mission", (ActivityInfo)boundData);
                    v.getContext().startActivity(intent);
                } else if (boundData != null && boundData instanceof PartyDetail) {
                    Intent intent = new Intent(v.getContext(), PartyActivity.class);
                    PartyDetail partyDetail = (PartyDetail) boundData;
                    // The party id is sent as a String made from parseLocationId, together with
                    // the host's id as organizerId.
                    intent.putExtra("partyId", "" + partyDetail.parseLocationId());
                    intent.putExtra("organizerId", partyDetail.getHostInfo().getUrid());
                    v.getContext().startActivity(intent);
                }
                // The dialog closes on every tap, including when no screen was opened.
                dismiss();
            }
        });
        // Corners are rounded by 4 dp converted to pixels for this context, and the same
        // placeholder shows while loading and when the URI is empty.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_2vs1)
                .showImageForEmptyUri(R.drawable.default_2vs1)
                .displayer(new RoundedBitmapDisplayer(CoordTransform.dpToPx(4, context))).build();
    }

    public void setBoundData(Object boundData) {
        this.boundData = boundData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (boundData != null && boundData instanceof ActivityInfo) {
            ActivityInfo mission = (ActivityInfo) boundData;
            // The mission's image path comes from getLabel2 and is turned into a full URL by
            // RemoteServer before loading.
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(mission.getLabel2()), imageView, imageOptions);

            // With a landmark, the title is replaced by the location line, the button reads
            // "detail" and the description is a fixed string. Without one, the mission title, join
            // text and getContentText() are shown.
            if (StringUtil.isNotEmpty(mission.getLandmark())) {
                // show mission location
                titleView.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(tipView.getContext().getString(R.string.fa_map_marker) + " " + mission.getLandmark());
                joinButton.setText(getContext().getString(R.string.detail));
                descriptionView.setText(getContext().getString(R.string.mission_nearby));
            } else {
                // show mission title
                tipView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(mission.getTitle());
                joinButton.setText(getContext().getString(R.string.mission_join));
                descriptionView.setText(mission.getContentText());
            }
        } else if (boundData != null && boundData instanceof PartyDetail) {
            PartyDetail party = (PartyDetail) boundData;
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(party.getImageUrl()), imageView, imageOptions);
            // For a party the button always reads detail, and the title and description are handed
            // to LocoUtils.setTextOrHide.
            LocoUtils.setTextOrHide(titleView, party.getTitle());
            LocoUtils.setTextOrHide(descriptionView, party.getDescription());
            joinButton.setText(getContext().getString(R.string.detail));

            // Unlike the mission branch, a party's landmark only adds the location line; the title
            // and description set above stay as they are.
            if (StringUtil.isNotEmpty(party.getLandmark())) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(tipView.getContext().getString(R.string.fa_map_marker) + " " + party.getLandmark());
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }
}
