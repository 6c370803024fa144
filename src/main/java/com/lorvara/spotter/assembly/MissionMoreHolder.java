/*
 * Shows a "more" tile for an activity. A tap on the image opens MissionActivity for the bound
 * activity, identified by its id. A tap elsewhere on the item opens WrapFragmentActvitity hosting
 * MissionChannelFragment, with a title extra. bind only stores the activity and loads its cover.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.MissionActivity;
import com.lorvara.spotter.controller.MissionChannelFragment;
import com.lorvara.spotter.controller.WrapFragmentActvitity;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MissionMoreHolder extends ImageBaseHolder {
    View moreView;
    ActivityInfo mission;
    public MissionMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        moreView = itemView.findViewById(R.id.tv_more);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the wrapper activity is caught and ignored, so the
                // tap then does nothing.
                try {
                    Intent intent = new Intent(v.getContext(), WrapFragmentActvitity.class);
                    intent.putExtra("title", "热门线上活动");
                    intent.putExtra("fragmentName", MissionChannelFragment.class.getName());
                    v.getContext().startActivity(intent);
                }catch (Exception ex){}
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MissionActivity.class);
                // Only the id is passed here, whereas MissionHolder passes the whole ActivityInfo.
                // The image click needs bind to have run, because it reads mission.
                intent.putExtra("missionId", mission.getActivityId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        mission = (ActivityInfo) data;
        // Uses the loader's default display options, with no placeholder set here.
        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(mission.getLabel2()), imageView);
    }

}
