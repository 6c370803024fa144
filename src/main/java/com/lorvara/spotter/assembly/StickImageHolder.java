/*
 * Renders one stick as a thumbnail cell with a picture count, the getPvDisplay text, a landmark or
 * comment line, a corner mark and a fade countdown. bind fills the cell from a SpotDetail, or
 * blanks it for null, and calls updateListener.onRefresh to set the countdown and the fade marks.
 * bindSource registers that same listener on a CallbackList, and clearListeners unregisters it.
 * Tapping the image goes to the inherited clickListener or, when none is set, opens
 * StickDetailActivity.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.FadeInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.listener.CallbackList;
import com.lorvara.spotter.listener.RefreshListener;
import com.lorvara.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Date;

public class StickImageHolder extends ImageBaseHolder {
    TextView numText;
    TextView bottomText;
    TextView fadeTimeText;
    TextView tipText;
    ImageView lockIcon;
    View bottomIcon;
    SpotDetail stick;
    CallbackList dataSource;
    /**
     * The adapter position from the last bind, passed along with the stick to the click listener.
     */
    int position;

    /**
     * Recomputes the fade countdown and the fade-related corner mark for the current stick. It
     * runs from bind and as the listener that bindSource registers.
     */
    RefreshListener updateListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            if (fadeTimeText != null) {
                // Only fade status one with fade info shows a countdown. fadeEnd is in seconds and
                // is multiplied by 1000 for Date, and a negative count hides the text.
                if (stick != null && stick.isFadeStatusOne() && stick.getFade() != null) {
                    FadeInfo fade = stick.getFade();
                    int countDown = (int) DateUtils.secondsUntil(new Date(fade.getFadeEnd() * 1000L));
                    if (countDown < 0) {
                        fadeTimeText.setVisibility(View.GONE);
                    } else {
                        fadeTimeText.setText(DateUtils.formatDuration(countDown));
                        fadeTimeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    fadeTimeText.setVisibility(View.GONE);

                    // Status three gets the lock mark when the stick's user id, as text, equals
                    // the stored urid, and the time mark otherwise. Status two gets the time mark.
                    // Any other status leaves the mark that bind chose.
                    if (stick != null) {
                        if (stick.isFadeStatusThree() && AppPreferences.getUrid(lockIcon.getContext()).equals("" + stick.getUserId())) {
                            lockIcon.setImageResource(R.drawable.lock_cornermark);
                            lockIcon.setVisibility(View.VISIBLE);
                        } else if (stick.isFadeStatusThree()) {
                            lockIcon.setImageResource(R.drawable.time_cornermark);
                            lockIcon.setVisibility(View.VISIBLE);
                        } else if (stick.isFadeStatusTwo()) {
                            lockIcon.setImageResource(R.drawable.time_cornermark);
                            lockIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Transparent images are shown while loading and for an empty URI, so nothing visible is drawn
     * until the thumbnail arrives.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.color.transparent)
        .showImageForEmptyUri(R.color.transparent)
        .build();

    public StickImageHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void initViews(View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.imageview);
        numText = (TextView) rootView.findViewById(R.id.tv_num);
        fadeTimeText = (TextView) rootView.findViewById(R.id.tv_fadetime);
        lockIcon = (ImageView) rootView.findViewById(R.id.iv_lock);
        bottomText = (TextView) rootView.findViewById(R.id.tv_bottom);
        bottomIcon = rootView.findViewById(R.id.iv_bottom);

        Typeface fontawesome = Typeface.createFromAsset(bottomText.getContext().getAssets(), "fontawesome-webfont.ttf");
        bottomText.setTypeface(fontawesome);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A set click listener takes over completely; the detail screen opens only when no
                // listener is set and a stick is bound.
                if (clickListener != null) {
                    clickListener.onItemClicked(view, stick, position);
                } else {
                    if (stick != null) {
                        Intent intent = new Intent(view.getContext(), StickDetailActivity.class);
                        ((LocoApplication) view.getContext().getApplicationContext()).setCurrentNote(stick.getNote());
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });

        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
    }

    /**
     * Registers only after initViews has set fadeTimeText and only for a non-null source. The
     * source is kept so that clearListeners can unregister.
     */
    public void bindSource(CallbackList source) {
        if (fadeTimeText != null && source != null) {
            dataSource = source;
            dataSource.addListener(updateListener);
        }
    }

    @Override
    public void bind(Object object, int position) {
        this.position = position;
        // A null object blanks the cell and drops the last stick.
        if (object == null) {
            stick = null;
            releaseImage();
            imageView.setImageBitmap(null);
            numText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            bottomIcon.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
            if (lockIcon != null) {
                lockIcon.setVisibility(View.GONE);
            }
            // With stick null, this only hides the countdown and sets no mark.
            updateListener.onRefresh();

        } else if (object instanceof SpotDetail) {
            stick = (SpotDetail) object;

            // A nonzero delete flag shows a fixed drawable and the deleted label instead of the
            // thumbnail, with no counts or marks.
            if (stick.getDeleteFlag() != 0) {
                releaseImage();
                ImageLoader.getInstance().displayImage("drawable://2130837730", imageView);

                numText.setVisibility(View.GONE);
                tipText.setText(tipText.getContext().getString(R.string.deleted));
                tipText.setVisibility(View.VISIBLE);

                bottomIcon.setVisibility(View.GONE);
                bottomText.setVisibility(View.GONE);

                if (lockIcon != null) {
                    fadeTimeText.setVisibility(View.GONE);
                    lockIcon.setVisibility(View.GONE);
                }
            } else {
                if(lockIcon != null) {
                    // Type 0 shows the lock mark, type 1 the friends mark, and any other type no
                    // mark.
                    if (stick.getType() == 0) {
                        lockIcon.setImageResource(R.drawable.lock_cornermark);
                        lockIcon.setVisibility(View.VISIBLE);
                    } else if (stick.getType() == 1) {
                        lockIcon.setImageResource(R.drawable.friends_mark);
                        lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        lockIcon.setVisibility(View.GONE);
                    }
                }

                // Runs after the type mark is set, so fade status two or three can replace it with
                // the lock or time mark.
                updateListener.onRefresh();

                // Sort index 13 shows the comment count with its icon. Any other index shows the
                // map-marker glyph and the landmark, which rely on the icon typeface set in
                // initViews.
                if(stick.getSortIndex() == 13) {
                    bottomIcon.setVisibility(View.VISIBLE);
                    bottomText.setText(bottomText.getContext().getString(R.string.comments, "" + stick.getCommentNum()));
                } else {
                    bottomIcon.setVisibility(View.GONE);
                    bottomText.setText(bottomText.getContext().getString(R.string.fa_map_marker) + " " + stick.getStLandmark());
                }
                bottomText.setVisibility(View.VISIBLE);
                numText.setText(stick.getPicNumText());
                numText.setVisibility(View.VISIBLE);
                tipText.setText(stick.getPvDisplay(tipText.getContext()));

                tipText.setVisibility(View.VISIBLE);

                // The thumbnail is loaded from the URL resolved from the image key, at a 480 by
                // 480 target size.
                ImageSize targetSize = new ImageSize(480, 480);
                ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(stick.getImageKey()), new ImageViewAware(imageView), displayOptions, targetSize, null, null);
            }
        }
    }

    @Override
    public void clearListeners() {
        // After the base cleanup, unregisters updateListener and forgets the source, so a reused
        // cell stops getting refreshes from the old list; the bitmap is cleared as well.
        super.clearListeners();

        if (dataSource != null) {
            dataSource.removeListener(updateListener);
        }
        dataSource = null;

        imageView.setImageBitmap(null);
    }
}
