/*
 * Shows an activity header in which a cover image and a footprint map take turns in the same top
 * area. bind fills the counts, description and tag from the ActivityInfo inside an
 * ActivityListResponse. It then loads the cover, paints the response's spots onto the map, zooms
 * to them and schedules switchRunnable. Each time the runnable fires, it runs a flip animation on
 * topLayout, whose onFlip swaps which of imageLayout and footprintMap is visible, and then reposts
 * itself. The cycle goes on until recycle removes the callback and drops the handler. The two tabs
 * swap their highlight and report their index through clickListener.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.FootprintViewGroup;
import com.lorvara.spotter.datacenter.ActivityInfo;
import com.lorvara.spotter.datacenter.ActivityListResponse;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FlipInterpolator;
import com.lorvara.util.LatLng2;
import com.lorvara.util.LatLngBounds;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class FootprintTabHolder extends ImageBaseHolder{
    View topLayout;
    TextView numText, userNumsText;
    View numsLayout, extraLayout, tabsLayout, imageLayout;
    public TextView stickTab, userTab;
    TextView tagText, descriptionText, locationText;
    ActivityInfo mission;

    FootprintViewGroup footprintMap;

    /**
     * Delay in milliseconds before the first flip after bind and between later flips.
     */
    final int refreshDelayMs = 5000;
    /**
     * A transparent placeholder is shown while loading and for an empty URI, so a reused row shows
     * no stale cover.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent)
            .showImageForEmptyUri(R.color.transparent).build();

    /**
     * Bound to the looper of the thread that builds the holder; recycle sets it to null and
     * scheduleSwitch re-creates it when needed.
     */
    Handler handler = new Handler();

    public FootprintTabHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        topLayout = itemView.findViewById(R.id.layout_top);
        imageLayout = itemView.findViewById(R.id.layout_image);

        footprintMap = (FootprintViewGroup)itemView.findViewById(R.id.footprint_map);

        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        numText = (TextView) itemView.findViewById(R.id.tv_num);
        userNumsText = (TextView)itemView.findViewById(R.id.tv_usernums);
        numsLayout = itemView.findViewById(R.id.layout_nums);
        extraLayout = itemView.findViewById(R.id.layout_extra);
        descriptionText = (TextView)itemView.findViewById(R.id.tv_description);
        locationText = (TextView)itemView.findViewById(R.id.tv_locname);
        // The location text is drawn with an icon font loaded from the app's assets.
        locationText.setTypeface(Typeface.createFromAsset(locationText.getContext().getAssets(), "fontawesome-webfont.ttf"));
        tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        tabsLayout = itemView.findViewById(R.id.layout_tabs);
        stickTab = (TextView) itemView.findViewById(R.id.tab_stick);
        userTab = (TextView) itemView.findViewById(R.id.tab_user);

        // A tapped tab gets the rounded background and the other tab's background is removed
        // (resource 0). The listener receives the tab view, the tag "tab" and index 0 for the
        // stick tab or 1 for the user tab.
        stickTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickTab.setBackgroundResource(R.drawable.rect_white_strokegreylight_r15);
                userTab.setBackgroundResource(0);
                if(clickListener != null) clickListener.onItemClick(stickTab, "tab", 0);
            }
        });
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTab.setBackgroundResource(R.drawable.rect_white_strokegreylight_r15);
                stickTab.setBackgroundResource(0);
                if(clickListener != null) clickListener.onItemClick(userTab, "tab", 1);
            }
        });

        // The cover area spans the screen width at a 2:1 ratio; for example, a width of 1080 gives
        // 1080*8/16 = 540. Both the image view and its parent get this size, so the container
        // matches the image.
        int screenWidth = DeviceUtils.getScreenWidth(itemView.getContext());
        int imageHeight = screenWidth * 8 / 16;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        imageView.setLayoutParams(params);

        params = ((View)imageView.getParent()).getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        ((View)imageView.getParent()).setLayoutParams(params);
    }

    @Override
    public void bind(Object data, int index) {
        ActivityListResponse response = (ActivityListResponse) data;
        mission = response.getActivityInfo();
        numText.setText(mission.getPostNum());
        userNumsText.setText(mission.getUserNum());

        // Decoded for an 800x400 target, the same 2:1 ratio as the view.
        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(mission.getLabel2()), new ImageViewAware(imageView), imageOptions, new ImageSize(800, 400), null, null);

        numsLayout.setVisibility(View.VISIBLE);
        // The user tab and the whole tab bar are hidden on every bind, whatever the data holds.
        userTab.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
        descriptionText.setText(mission.getContentText());
        // The tag row appears only for a non-empty tag, so a reused row never keeps an old tag.
        if(StringUtil.isNotEmpty(mission.getTag())) {
            tagText.setText(mission.getTag());
            tagText.setVisibility(View.VISIBLE);
        }else{
            tagText.setVisibility(View.GONE);
        }

        showFootprints(response.getSpots());

        // Each bind posts switchRunnable again, replacing any run already in the queue.
        scheduleSwitch();
    }

    /**
     * A null list returns without touching the map, so the previous footprints stay visible.
     */
    public void showFootprints(ArrayList<LatLng2> foots){
        if(foots == null || footprintMap == null) return;

        // Cleared first so a rebind does not keep spots from the previous response.
        footprintMap.clearFootprint();

        // Each spot both colours the map and extends the bounds. With an empty list, the map is
        // cleared and zooms to these starting bounds after expand(2).
        LatLngBounds bounds = new LatLngBounds(-90d, 179.99d, 90d, -179.99d);
        for(LatLng2 foot : foots){
            footprintMap.setFootprintColorAt(foot.getLatitude(), foot.getLongitude(), R.color.main_color2);
            bounds.extendTo(new LatLng2(foot.getLatitude(), foot.getLongitude()));
        }
        bounds.expand(2);

        footprintMap.zoomToBounds(bounds);
    }

    /**
     * removeCallbacks runs first, so each handler has at most one pending switch. A repeated bind
     * restarts the 5000 ms countdown instead of stacking flips.
     */
    void scheduleSwitch(){
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(switchRunnable);
        handler.postDelayed(switchRunnable, refreshDelayMs);
    }
    // flips between the cover image and the footprint map, then reschedules itself
    Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // The 1600 ms flip swaps visibility inside the animation's onFlip callback, not at the
            // moment the runnable runs.
            FlipInterpolator finterpolator = new FlipInterpolator();
            finterpolator.setDuration(1600);
            finterpolator.setListener(new FlipInterpolator.FlipListener() {
                @Override
                public void onFlip() {
                    // The map is shown and re-centred with animateToCurrentCenter when it is
                    // hidden; otherwise the cover returns and the map is hidden.
                    if(footprintMap.getVisibility() == View.GONE){
                        imageLayout.setVisibility(View.GONE);
                        footprintMap.setVisibility(View.VISIBLE);
                        footprintMap.animateToCurrentCenter();
                    }else{
                        imageLayout.setVisibility(View.VISIBLE);
                        footprintMap.setVisibility(View.GONE);
                    }
                }
            });
            topLayout.startAnimation(finterpolator);

            // Rescheduled as soon as the animation starts, so the 5000 ms interval counts from the
            // start of each flip.
            scheduleSwitch();
        }
    };

    @Override
    public void recycle() {
        // Removing the callback ends the self-posting loop. The handler is dropped, and
        // scheduleSwitch creates a fresh one on the next bind.
        super.recycle();
        if(footprintMap != null){
            footprintMap.reset();
        }
        if (handler != null) {
            handler.removeCallbacks(this.switchRunnable);
        }
        handler = null;
    }
}
