/*
 * Renders one spot card in a list: a large cover photo with a tint mask, a name and post-count
 * line, and up to three thumbnails from the spot's items. initViews wires click handlers and sizes
 * the views once, bind fills them for each item, and onItemEvent handles the asynchronous result
 * of the search that bind issues when the spot has no cover image. The spot's sticky flag marks a
 * search already sent, and spotRequest holds the one pending search so that rebinding or
 * clearListeners can cancel it.
 */
package com.lorvara.spotter.assembly;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.controller.SpotDetailActivity;
import com.lorvara.spotter.datacenter.NoteList;
import com.lorvara.spotter.datacenter.NoteSearchRequest;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotDetail;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class DiscoverSpotHolder extends BaseViewHolder implements ItemEventListener {

    ImageView photoView;
    TextView nameView;
    TextView tipView;
    View bottomLayout;

    /**
     * White placeholder both while loading and when the URL is empty, so a recycled card never
     * briefly shows the previous spot's picture.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.white)
            .showImageForEmptyUri(R.color.white)
            .build();

    SpotItem2 spot;
    View maskLayout;
    /**
     * Decode targets handed to the loader: the cover at 480x480, thumbnails at 160x160.
     */
    ImageSize largeImageSize = new ImageSize(480, 480);
    ImageSize smallImageSize = new ImageSize(160, 160);

    ImageView thumbOne;
    ImageView thumbTwo;
    ImageView thumbThree;

    /**
     * At most one outstanding search per holder; bind cancels it before issuing another.
     */
    NoteSearchRequest spotRequest;

    View itemView;
    /**
     * Kept for the long-click callback; the plain click reports -1 instead.
     */
    int position;

    public DiscoverSpotHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void initViews(View itemView) {
        this.itemView = itemView;
        photoView = (ImageView) itemView.findViewById(R.id.imageview);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles enabled and flips the tint to match bind's mapping (enabled shows the
                // 70% mask, disabled the 40% mask), then notifies with the mask view as the
                // source.
                if (spot.isEnabled()) {
                    maskLayout.setBackgroundResource(R.color.transparent_40_black);
                    spot.setEnabled(false);
                } else {
                    maskLayout.setBackgroundResource(R.color.transparent_70_black);
                    spot.setEnabled(true);
                }
                if (clickListener != null) {
                    clickListener.onItemClick(maskLayout, spot, -1);
                }
            }
        });

        this.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // The listener's return value decides whether the long press is consumed.
                    return longClickListener.onItemLongClick(v, spot, position);
                }
                return false;
            }
        });

        maskLayout = itemView.findViewById(R.id.layout_mask);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        // The name text is prefixed in bind with the fa_map_marker string, which this asset font
        // draws.
        nameView.setTypeface(Typeface.createFromAsset(nameView.getContext().getAssets(), "fontawesome-webfont.ttf"));

        tipView = (TextView) itemView.findViewById(R.id.tv_tip);
        bottomLayout = itemView.findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the bound spot attached as the "spot" extra.
                Intent intent = new Intent(v.getContext(), SpotDetailActivity.class);
                intent.putExtra("spot", spot);
                v.getContext().startActivity(intent);
            }
        });

        thumbOne = (ImageView) itemView.findViewById(R.id.item_1);
        thumbTwo = (ImageView) itemView.findViewById(R.id.item_2);
        thumbThree = (ImageView) itemView.findViewById(R.id.item_3);
        // Each card takes half the screen width, giving two cards per row.
        int size = DeviceUtils.getScreenWidth(itemView.getContext()) / 2;
        layoutThumbnails(size, false);
    }

    /**
     * Sizes the cover and its parent to size wide and size plus 20dp high, and each thumbnail to a
     * size/3.1 square. Example: size 540 gives a 540 by 540+dpToPx(20) cover and 174x174
     * thumbnails, since 540/3.1 is 174.19, truncated. The square flag is not read.
     */
    public void layoutThumbnails(int size, boolean square) {
        int height = size + CoordTransform.dpToPx(20.0F, itemView.getContext());
        ViewGroup.LayoutParams lp = photoView.getLayoutParams();
        lp.width = size;
        lp.height = height;
        photoView.setLayoutParams(lp);
        // The parent must match the cover's size, or the container would keep its layout size
        // around the resized image.
        lp = ((View) photoView.getParent()).getLayoutParams();
        lp.width = size;
        lp.height = height;
        ((View) photoView.getParent()).setLayoutParams(lp);

        //缩略图放平
        size = (int) (size / 3.1);
        lp = thumbOne.getLayoutParams();
        lp.width = size;
        lp.height = size;
        thumbOne.setLayoutParams(lp);

        lp = thumbTwo.getLayoutParams();
        lp.width = size;
        lp.height = size;
        thumbTwo.setLayoutParams(lp);

        lp = thumbThree.getLayoutParams();
        lp.width = size;
        lp.height = size;
        thumbThree.setLayoutParams(lp);
    }

    @Override
    public void bind(Object object, int position) {
        // The position is updated even when the object is not a SpotItem2, which leaves all other
        // views as they were.
        this.position = position;
        if (object instanceof SpotItem2) {
            spot = (SpotItem2) object;
            nameView.setText(nameView.getContext().getString(R.string.fa_map_marker) + " " + spot.getLandmark());
            tipView.setText(tipView.getContext().getString(R.string.spottorys, "" + spot.getPostNum()));

            if (spot.isEnabled()) {
                maskLayout.setBackgroundResource(R.color.transparent_70_black);
            } else {
                maskLayout.setBackgroundResource(R.color.transparent_40_black);
            }
            updateThumbnails();

            if (StringUtil.isNotEmpty(spot.getImageUrl())) {
                ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(spot.getImageUrl()), new ImageViewAware(photoView), displayOptions, largeImageSize, null, null);
            } else {
                photoView.setImageBitmap(null);
                // Without a cover URL, a search is issued only if the sticky flag shows none is in
                // flight for this spot. The earlier request's spot has its flag reset before that
                // request is cancelled, so binding that spot again will request it anew.
                if (!spot.isSticky()) {//还没有发出请求
                    if (spotRequest != null && spotRequest.getAuthor() != null) {
                        spotRequest.getAuthor().setSticky(false);
                    }
                    RequestHelper.cancelEntity(spotRequest);

                    spotRequest = new NoteSearchRequest();
                    spotRequest.setType(15);
                    spotRequest.setAuthor(spot);
                    RequestHelper.getRequest(26, spotRequest, DiscoverSpotHolder.this);
                    // Marked only after the request is queued; onItemEvent clears it when the
                    // result belongs to the spot still bound.
                    spot.setSticky(true);
                }
            }
        }
    }

    /**
     * Shows one thumbnail per item, up to three, and leaves the slots beyond the item count
     * INVISIBLE so the row keeps its width. Example: two items show the first two and hide the
     * third. A null list also clears the bitmaps; an empty list only hides them.
     */
    void updateThumbnails() {
        ArrayList<SpotDetail> items = spot.getItems();
        if (items != null) {
            if (items.size() > 0) {
                thumbOne.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(items.get(0).getImageUrl()), new ImageViewAware(thumbOne), displayOptions, smallImageSize, null, null);
                if (items.size() > 1) {
                    thumbTwo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(items.get(1).getImageUrl()), new ImageViewAware(thumbTwo), displayOptions, smallImageSize, null, null);
                    if (items.size() > 2) {
                        thumbThree.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(items.get(2).getImageUrl()), new ImageViewAware(thumbThree), displayOptions, smallImageSize, null, null);
                    } else {
                        thumbThree.setVisibility(View.INVISIBLE);
                    }
                } else {
                    thumbTwo.setVisibility(View.INVISIBLE);
                    thumbThree.setVisibility(View.INVISIBLE);
                }
            } else {
                thumbOne.setVisibility(View.INVISIBLE);
                thumbTwo.setVisibility(View.INVISIBLE);
                thumbThree.setVisibility(View.INVISIBLE);
            }

        } else {
            thumbOne.setImageBitmap(null);
            thumbTwo.setImageBitmap(null);
            thumbThree.setImageBitmap(null);

            thumbOne.setVisibility(View.INVISIBLE);
            thumbTwo.setVisibility(View.INVISIBLE);
            thumbThree.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onItemEvent(int event) {

    }

    @Override
    public void onItemEvent(int category, Object data) {

    }


    /**
     * Handles the search result from bind under category 26, the id passed to
     * RequestHelper.getRequest. The answered spot comes from the request, not from the holder,
     * because the holder may since have been rebound to another spot.
     */
    @Override
    public void onItemEvent(int category, Object data, Object request) {

        switch (category) {
            case 26: {
                NoteList items = (NoteList) data;

                SpotItem2 s = ((NoteSearchRequest) request).getAuthor();
                // An empty result changes nothing, so the sticky flag stays set.
                if (s != null && items.getCount() > 0) {
                    s.setItems(items.getItems());
                    s.setPostNum(items.getTotal());

                    tipView.setText(tipView.getContext().getString(R.string.spottorys, "" + spot.getPostNum()));
                    // The cover is loaded only if the answered spot is still the bound one;
                    // otherwise the data is stored on that spot, for use when it is bound again.
                    if (s.equals(spot)) {
                        spot.setSticky(false);
                        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(spot.getImageUrl()), new ImageViewAware(photoView), displayOptions, largeImageSize, null, null);
                    }
                    updateThumbnails();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops bitmaps and cancels the pending search so that a recycled holder neither keeps the old
     * images nor receives a late result.
     */
    @Override
    public void clearListeners() {
        super.clearListeners();
        thumbOne.setImageBitmap(null);
        thumbTwo.setImageBitmap(null);
        thumbThree.setImageBitmap(null);
        photoView.setImageBitmap(null);
        RequestHelper.cancelEntity(spotRequest);
    }

    @Override
    public boolean canRecycle() {
        return true;
    }
}
