/*
 * Grid tile for one SpotDetail that shows a thumbnail sized by its picture type, a picture count,
 * a visit count, a corner mark and, for a fading stick, a live countdown. bind sets everything
 * from the item and runs the refresh listener once. After setDataSource registers that listener on
 * a CallbackList, every tick of the list runs it again so the countdown keeps moving.
 * clearListeners unregisters the listener and drops the image. Data that is not a SpotDetail hides
 * the tile but keeps its space.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.FadeInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.listener.CallbackList;
import com.lorvara.spotter.listener.RefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class StickItemHolder2 extends BaseViewHolder {

    View rootView;
    TextView numText, fadeTimeText, visitsText;
    ImageView lockIcon;
    SpotDetail stick;
    View bottomLeftLayout;
    DisplayImageOptions displayOptions;
    Context context;

    public StickItemHolder2(View v) {
        super(v);

        // Transparent placeholders stop a recycled tile from showing its previous image while the
        // new one loads, or when the URL is empty.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent)
                .showImageForEmptyUri(R.color.transparent)
                .build();
    }

    @Override
    public void initViews(View v) {
        context = v.getContext();
        rootView = v;

        imageView = (ImageView) v.findViewById(R.id.imageview);
        numText = (TextView) v.findViewById(R.id.tv_num);
        fadeTimeText = (TextView) v.findViewById(R.id.tv_fadetime);
        lockIcon = (ImageView) v.findViewById(R.id.iv_lock);
        bottomLeftLayout = v.findViewById(R.id.layout_bottom_left);
        visitsText = (TextView) v.findViewById(R.id.tv_visits);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards taps on a tile bound to non-stick data, where stick has been set to null.
                if (stick != null) {
                    Intent intent = new Intent(v.getContext(), StickDetailActivity.class);
                    LocoApplication application = (LocoApplication) v.getContext().getApplicationContext();
                    application.setStickDetail(stick.getNote());

                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    CallbackList dataSource;

    /**
     * Ticks from this source drive updateListener, which clearListeners removes again.
     */
    public void setDataSource(CallbackList dataSource) {
        this.dataSource = dataSource;

        if (dataSource != null) {
            dataSource.addListener(updateListener);
        }
    }

    // Refreshes the fade countdown and corner mark of the bound stick
    RefreshListener updateListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            // The fade end is in seconds, hence the multiplication by 1000 for a millisecond Date;
            // for example, an end 90 seconds ahead gives a duration of 90, which is formatted and
            // shown, while a past end gives a negative value that hides the text.
            if (stick != null && stick.isFadeStatusOne() && stick.getFade() != null) {
                FadeInfo fade = stick.getFade();
                long end = fade.getFadeEnd() * 1000L;
                int duration = (int) DateUtils.secondsUntil(new Date(end));

                if (duration < 0) {
                    fadeTimeText.setVisibility(View.GONE);
                } else {
                    fadeTimeText.setText(DateUtils.formatDuration(duration));
                    fadeTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                fadeTimeText.setVisibility(View.GONE);

                // Status three shows the lock mark and status two the time mark; for any other
                // status the mark chosen by bind is left as it is.
                if (stick != null) {
                    if (stick.isFadeStatusThree()) {
                        lockIcon.setImageResource(R.drawable.lock_cornermark);
                        lockIcon.setVisibility(View.VISIBLE);
                    } else if (stick.isFadeStatusTwo()) {
                        lockIcon.setImageResource(R.drawable.time_cornermark);
                        lockIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void bind(Object data, int position) {
        if (data instanceof SpotDetail) {
            rootView.setVisibility(View.VISIBLE);

            stick = (SpotDetail) data;
            numText.setText(stick.getPicNumText());

            // Type 0 gets the lock mark, type 1 the friends mark, and any other type no mark; the
            // refresh call that follows can still replace the mark for fade statuses two and
            // three.
            if (stick.getType() == 0) {
                lockIcon.setImageResource(R.drawable.lock_cornermark);
                lockIcon.setVisibility(View.VISIBLE);
            } else if (stick.getType() == 1) {
                lockIcon.setImageResource(R.drawable.friends_mark);
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            // Runs once right away so the countdown and mark are correct before the first tick
            // arrives.
            updateListener.onRefresh();
            visitsText.setText(stick.getFormattedPv());

            // The tile size comes from the picture type; on a 1080px screen, type 1 is 540x540,
            // type 2 is 540x270 and type 3 is 270x270, each with a decode size of the same shape.
            // Any other type keeps 540x540 with a null decode size and leaves the bottom-left
            // block as it was.
            int unitX = DeviceUtils.getScreenWidth(rootView.getContext()) / 2;
            int unitY = unitX;
            ImageSize imageSize = null;


            if (stick.getPicType() == 1) {
                bottomLeftLayout.setVisibility(View.VISIBLE);
                imageSize = new ImageSize(480, 480);
            } else if (stick.getPicType() == 2) {
                bottomLeftLayout.setVisibility(View.VISIBLE);
                unitY = unitX / 2;
                imageSize = new ImageSize(480, 240);
            } else if (stick.getPicType() == 3) {
                bottomLeftLayout.setVisibility(View.GONE);
                unitX = unitX / 2;
                unitY = unitX;
                imageSize = new ImageSize(240, 240);
            }

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = unitX;
            lp.height = unitY;

            imageView.setLayoutParams(lp);

            // The parent gets the same size so that the frame around the image matches the chosen
            // tile.
            lp = ((View)imageView.getParent()).getLayoutParams();
            lp.width = unitX;
            lp.height = unitY;
            ((View)imageView.getParent()).setLayoutParams(lp);

            String url = RemoteServer.getInstance().resolveThumbUrl(stick.getLabel2());
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), displayOptions, imageSize, null, null);
        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the grid; with stick cleared,
            // taps are ignored and ticks only hide the countdown.
            rootView.setVisibility(View.INVISIBLE);
            stick = null;
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();

        if (dataSource != null) {
            dataSource.removeListener(updateListener);
        }

        dataSource = null;
        imageView.setImageBitmap(null);
    }
}
