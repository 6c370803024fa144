/*
 * Shows a party's images in a ViewPager, with a status label and a page counter. During a swipe
 * the pager's height moves smoothly between the aspect-ratio heights of the two visible images.
 * initViews creates a single PagerItemAdapter and the listeners, bind swaps in the party's image
 * list and restarts the counter at 1/N, and recycle detaches the adapter. Tapping a video item
 * with a play URL opens the video player. Any other tap opens the image viewer at that index and
 * hands it the full list through the application object.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.PagerItemAdapter;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.controller.ShowImageActivity;
import com.lorvara.spotter.controller.VideoPlayerActivity;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class PartyGalleryHolder extends ImageBaseHolder {
    ViewPager pager;
    PagerItemAdapter galleryAdapter;
    TextView stateView;
    ArrayList<SpotPhoto> images;
    PartyDetail party;
    TextView pageView;
    LayoutInflater inflater;

    public PartyGalleryHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        inflater = LayoutInflater.from(view.getContext());
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        stateView = (TextView) view.findViewById(R.id.tv_state);
        pageView = (TextView) view.findViewById(R.id.tv_curpage);

        galleryAdapter = new PagerItemAdapter();
        galleryAdapter.setLayoutOverride(250);
        galleryAdapter.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object data, int position) {
				// The video path needs a non-empty label2 and either a SpotVideo or an order of 4,
				// and label2 is sent as "playurl". For example, an order-4 photo with an empty
				// label2 opens the image viewer instead.
				SpotPhoto img = (SpotPhoto) galleryAdapter.getItem(position);
                if (StringUtil.isNotEmpty(img.getLabel2()) && (img instanceof SpotVideo || img.getOrder() == 4)) {
                    Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                    intent.putExtra("playurl", img.getLabel2());
                    view.getContext().startActivity(intent);
                }
                else {
                    Intent intent = new Intent(view.getContext(), ShowImageActivity.class);
                    ((LocoApplication) view.getContext().getApplicationContext()).setSelectedList(party.getImgs());
                    intent.putExtra("showtype", 2);
                    intent.putExtra("index", position);
                    view.getContext().startActivity(intent);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The screen width is read once, when the listener is created, and reused for every
            // scroll event.
            int screenWidth = DeviceUtils.getScreenWidth(pager.getContext());

            // resizes the pager between the heights of the two visible images while scrolling
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.debug("GalleryHolder", "onPageScrolled, position=" + position + ", curPos=" + pager.getCurrentItem());
                // ViewPager reports the left page of the two visible ones as position. Comparing
                // it with currentItem tells a forward swipe, where they are equal, from a backward
                // one.
                int curItem = pager.getCurrentItem();

				SpotPhoto curImg = (SpotPhoto) galleryAdapter.getItem(position);
				SpotPhoto nextImg = (SpotPhoto) galleryAdapter.getItem(position + 1);
                if (curImg != null && nextImg != null) {
                    double ratio1 = curImg.getRatio();
                    double ratio2 = nextImg.getRatio();
                    int delta, baseHeight;

                    // Example on a 1080px screen with ratio1 1.5 (720px) and ratio2 0.75 (1440px)
                    // at offset 0.25. Going forward gives 720 + (1440-720)*0.25 = 900. Going back
                    // gives 1440 + (720-1440)*0.75 = 900 as well, so the height depends only on
                    // the scroll point and not on the direction.
                    if (curItem == position) {
                        delta = (int) ((screenWidth / ratio2 - screenWidth / ratio1) * positionOffset);
                        baseHeight = (int) (screenWidth / ratio1);
                    }
                    else {
                        delta = (int) ((screenWidth / ratio1 - screenWidth / ratio2) * (1 - positionOffset));
                        baseHeight = (int) (screenWidth / ratio2);
                    }

                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    params.width = screenWidth;
                    params.height = delta + baseHeight;
                    pager.setLayoutParams(params);
                }
                else if (curImg != null) {
                    double ratio1 = curImg.getRatio();
                    int baseHeight = (int) (screenWidth / ratio1);

                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    params.width = screenWidth;
                    params.height = baseHeight;
                    pager.setLayoutParams(params);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("GalleryNoteImageHolder", "onPageSelected, curPos=" + position);
                // The counter is 1-based, so selecting position 2 of 5 shows "3/5". It hides when
                // there is only one image or none.
                if (galleryAdapter.getCount() > 1) {
                    pageView.setVisibility(View.VISIBLE);
                    pageView.setText((position + 1) + "/" + galleryAdapter.getCount());
                }
                else
                    pageView.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        party = (PartyDetail) data;

        // The status text from PartyTextFormatter is shown wrapped in parentheses.
        stateView.setText("(" + PartyTextFormatter.getStatusText(stateView.getContext(), party) + ")");

        images = party.getImgs();

        // The adapter is attached again on every bind because recycle sets it to null. Without
        // this step a reused holder would show an empty pager.
        galleryAdapter.setItems(images);
        pager.setAdapter(galleryAdapter);
        if (galleryAdapter.getCount() <= 0)
            pager.setVisibility(View.GONE);
        else {
            pager.setVisibility(View.VISIBLE);
            galleryAdapter.notifyDataSetChanged();
        }

        // The counter restarts at "1/N" for the new list, and onPageSelected keeps it current
        // after that.
        if (galleryAdapter.getCount() > 1) {
            pageView.setVisibility(View.VISIBLE);
            pageView.setText("1/" + galleryAdapter.getCount());
        }
        else
            pageView.setVisibility(View.GONE);
    }

    @Override
    public void recycle() {
        // Detaches the pager from the shared adapter while the holder is recycled. The next bind
        // attaches it again.
        pager.setAdapter(null);
    }
}
