/*
 * Shows one SpotDetail as an image card with a number, landmark, tip and note text. Tapping the
 * image toggles the item's hidden flag and its mask, then tells the click listener. Tapping the
 * bottom bar opens StickDetailActivity. bind has three cases: a placeholder for faded items, the
 * full card, or an invisible slot when the data is not a SpotDetail. The image is half the screen
 * wide and 20 dp taller than it is wide.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.StickDetailActivity;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.util.CoordTransform;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class StickItemHolder extends ImageBaseHolder {

    TextView numberView;
    TextView nameView;
    TextView descriptionView;
    TextView tipView;
    View maskView;
    View bottomView;
    /**
     * Kept so setImageWidth and bind can reach the layout after initViews.
     */
    View rootView;
    SpotDetail stick;
    int position;
    
    /**
     * Shows a transparent color while loading and for empty URIs, so a reused card shows no stale
     * picture.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.color.transparent).showImageForEmptyUri(R.color.transparent)
    .build();
    /**
     * Target decode size passed to ImageLoader for thumbnails.
     */
    ImageSize imageSize = new ImageSize(480,  480);

    public StickItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        this.rootView = rootView;
        imageView = (ImageView) rootView.findViewById(R.id.imageview);
        numberView = (TextView) rootView.findViewById(R.id.tv_num);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden flag is changed on the SpotDetail itself, so the change stays with
                // the data object across rebinds.
                if (stick.isHidden()) {
                    maskView.setVisibility(View.GONE);
                    stick.setHidden(false);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    stick.setHidden(true);
                }
                // The listener gets the mask view and position -1, not this card's position.
                if (clickListener != null) clickListener.onItemClicked(maskView, stick, -1);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) 
                    return longClickListener.onItemLongClicked(view, stick, position);
                return false;
            }
        });
        maskView = rootView.findViewById(R.id.layout_mask);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        bottomView = rootView.findViewById(R.id.layout_bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stick != null) {
                    Intent intent = new Intent(view.getContext(), StickDetailActivity.class);
                    ((LocoApplication) view.getContext().getApplicationContext()).setCurrentNote(stick.getNote());
                    view.getContext().startActivity(intent);
                }
            }
        });
        nameView.setTypeface(Typeface.createFromAsset(nameView.getContext().getAssets(), "fontawesome-webfont.ttf"));

        // On a 1080 px wide screen this gives an image 540 px wide.
        setImageWidth(DeviceUtils.getScreenWidth(rootView.getContext()) / 2);
    }

    public void setImageWidth(int width) {
        // Height is the width plus 20 dp in pixels. If 20 dp is 60 px, a 540 px width gives a
        // height of 600.
        int height = width + CoordTransform.dpToPx(20f, rootView.getContext());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
        // The image's parent gets the same size so the container matches the image.
        lp = ((View)imageView.getParent()).getLayoutParams();
        lp.width = width;
        lp.height = height;
        ((View)imageView.getParent()).setLayoutParams(lp);
    }

    @Override
    public void bind(Object data, int pos) {
        position = pos;
        if (data instanceof SpotDetail) {
            rootView.setVisibility(View.VISIBLE);
            stick = (SpotDetail) data;
            // A non-zero fade state shows the placeholder card: a fixed drawable, blank texts, the
            // "deleted" tip and no mask.
            if (stick.getFadeState() != 0) {
                releaseImage();
                ImageLoader.getInstance().displayImage("drawable://2130837730", imageView);
                nameView.setText("");
                descriptionView.setText("");
                numberView.setVisibility(View.GONE);
                tipView.setText(tipView.getContext().getString(R.string.deleted));
                tipView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
            } else {
                numberView.setText(stick.getPicNumText());
                numberView.setVisibility(View.VISIBLE);
                if (stick.isHidden()) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
                nameView.setText(nameView.getContext().getString(R.string.fa_map_marker) + " " + stick.getStLandmark());
                tipView.setText(stick.getPvDisplay(tipView.getContext()));
                descriptionView.setText(stick.getNoteText());

                // Cancels any pending load for this view so a slow earlier request cannot replace
                // the new thumbnail.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(stick.getLabel2()), new ImageViewAware(imageView), displayOptions, imageSize, null, null);
            }
        } else {
            // INVISIBLE keeps the slot's space, so a row with one entry still lays out like a
            // pair.
            rootView.setVisibility(View.INVISIBLE);
            stick = null;
            releaseImage();
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        // Drops the bitmap after the base class clears its listeners.
        imageView.setImageBitmap(null);
    }

}
