/*
 * Shows one activity (ActivityInfo) as a card with a cover image, post and user counts and, where
 * the layout has it, a description. One holder serves two layouts. Without tv_description, the
 * image is sized as a full-width 7:16 banner and decoded at 800x350. With it, the description is
 * filled in and the image is loaded for the view's own size. A tap on the card or the image goes
 * to clickListener if one is set; otherwise it opens MissionActivity with the activity as an
 * extra.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MissionHolder extends ImageBaseHolder {
    View numsLayout;
    TextView numText, userNumsText, descriptionText;

    ActivityInfo mission;

    /**
     * Transparent while loading and for an empty URI, so a reused card does not show the previous
     * cover.
     */
    DisplayImageOptions imageOptions= new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent)
            .showImageForEmptyUri(R.color.transparent).build();
    public MissionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView)itemView.findViewById(R.id.imageview);
        numsLayout = itemView.findViewById(R.id.layout_nums);
        numText = (TextView)itemView.findViewById(R.id.tv_num);
        userNumsText = (TextView)itemView.findViewById(R.id.tv_usernums);
        descriptionText = (TextView)itemView.findViewById(R.id.tv_description);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the image view, the bound activity and the adapter
                // position. Without a listener, the whole ActivityInfo is put under "mission",
                // which putExtra accepts only as a Parcelable or Serializable.
                if(MissionHolder.this.clickListener != null) MissionHolder.this.clickListener.onItemClick(imageView, mission, getAdapterPosition());
                else {
                    Intent intent = new Intent(v.getContext(), MissionActivity.class);
                    intent.putExtra("mission", mission);
                    v.getContext().startActivity(intent);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the card are routed through the image's click, so both share one path.
                imageView.performClick();
            }
        });

        // The banner layout is detected by the missing description view. For example, a width of
        // 1080 gives 1080*7/16 = 472 after integer truncation, and the parent gets the same size.
        if(descriptionText == null) {
            int screenWidth = DeviceUtils.getScreenWidth(itemView.getContext());
            int imageHeight = screenWidth * 7 / 16;

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = imageHeight;
            imageView.setLayoutParams(params);

            params = ((View) imageView.getParent()).getLayoutParams();
            params.width = screenWidth;
            params.height = imageHeight;
            ((View) imageView.getParent()).setLayoutParams(params);
        }
    }

    @Override
    public void bind(Object data, int index) {
        mission = (ActivityInfo) data;

        numText.setText(mission.getPostNum());
        userNumsText.setText(mission.getUserNum());

        if(descriptionText != null){
            descriptionText.setText(mission.getContentText());
            // The 800x350 target in the other branch matches the 7:16 banner ratio exactly.
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(mission.getLabel2()), imageView, imageOptions);
        }else {
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(mission.getLabel2()), new ImageViewAware(imageView), imageOptions, new ImageSize(800, 350), null, null);
        }

        // Type value 1 hides the counts row; any other value shows it, so a reused card is always
        // reset.
        if(mission.getTypeValue() == 1){
            numsLayout.setVisibility(View.GONE);
        }else {
            numsLayout.setVisibility(View.VISIBLE);
        }
    }

}
