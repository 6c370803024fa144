/*
 * Card for one SpotDetail that adds a note text and a square photo group to the base friend
 * header. initViews sizes the user block and the photo group to half the screen width. bind passes
 * the user info to the base class, shows the divider only when there is text, and fills the photo
 * group at the same cell size. Tapping the card hands the bound note to the application object and
 * opens StickDetailActivity.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageViewGroup2;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.util.StringUtil;

public class StickHolder3 extends BaseFriendViewHolder {

    SpotDetail stick;
    View userLayout;
    View divider;
    TextView descriptionText;
    ImageViewGroup2 photoGroup;
    int cellWidth, cellHeight;

    public StickHolder3(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);

        userLayout = v.findViewById(R.id.layout_user);
        divider = v.findViewById(R.id.iv_line);
        descriptionText = (TextView) v.findViewById(R.id.tv_description);
        photoGroup = (ImageViewGroup2) v.findViewById(R.id.iv_group);

        // Both blocks are squares half the screen wide, for example 540x540 on a 1080px screen,
        // and bind reuses these same values when it lays out photos.
        cellWidth = DeviceUtils.getScreenWidth(itemView.getContext()) / 2;
        cellHeight = cellWidth;

        ViewGroup.LayoutParams lp = userLayout.getLayoutParams();
        lp.width = cellWidth;
        lp.height = cellHeight;
        userLayout.setLayoutParams(lp);

        lp = photoGroup.getLayoutParams();
        lp.width = cellWidth;
        lp.height = cellHeight;
        photoGroup.setLayoutParams(lp);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StickDetailActivity.class);
                LocoApplication application = (LocoApplication) v.getContext().getApplicationContext();
                // The note is passed through the application object rather than the intent, and it
                // is set before the activity is started.
                application.setStickDetail(stick.getNote());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        stick = (SpotDetail) data;

        super.bind(stick.getUserInfoWithTime(), position);

        String text = stick.getNoteText();
        if (StringUtil.isNotEmpty(text)) {
            divider.setVisibility(View.VISIBLE);
            descriptionText.setText(text);
        } else {
            divider.setVisibility(View.GONE);
            // Cleared explicitly so that a recycled card does not keep the previous stick's text.
            descriptionText.setText("");
        }

        photoGroup.setImages(stick.getNoteTags(), cellWidth, cellHeight);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();

        photoGroup.release();
    }
}
