/*
 * Shows a coupon as a list card with image, title and description, and opens a CouponDialog for
 * the bound coupon on click. bind loads the coupon image, falling back to the giftcard drawable,
 * then sets the card backgrounds: with a background image it applies the green defaults and swaps
 * in the loaded bitmap asynchronously. The coupon field is shared by bind, the click handler and
 * the image callback, so each sees the coupon bound most recently.
 */
package com.lorvara.spotter.club;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CouponItemViewHolder extends ImageBaseHolder {

    TextView titleText;
    TextView descriptionText;
    View layoutRight;

    Coupon coupon;

    DisplayImageOptions displayOptions;

    public CouponItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView=(ImageView)itemView.findViewById(R.id.imageview);
        layoutRight=itemView.findViewById(R.id.layout_right);
        titleText=(TextView)itemView.findViewById(R.id.tv_title);
        descriptionText=(TextView)itemView.findViewById(R.id.tv_description);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog dialog=new CouponDialog(v.getContext());
                dialog.bindCoupon(coupon);
                dialog.show();
            }
        });
        // Built once per holder; an empty image URI shows the giftcard drawable in place of a
        // download.
        displayOptions=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.giftcard).build();
    }

    @Override
    public void bind(Object data, int pos) {
        coupon=(Coupon) data;
        if (StringUtil.isNotEmpty(coupon.getImg())) {
            String url=RemoteServer.getInstance().resolveOriginalUrl(coupon.getImg());
            ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
        } else {
            imageView.setImageResource(R.drawable.giftcard);
        }
        titleText.setText(coupon.getTitle());
        descriptionText.setText(coupon.getDesc());
        if (StringUtil.isNotEmpty(coupon.getBackImg())) {
            // the background image replaces the default card backgrounds once loaded
            imageView.setBackgroundResource(R.drawable.rect_greenlight_r4);
            layoutRight.setBackgroundResource(R.drawable.rect_greenlight_r4);
            itemView.setBackgroundResource(0);
            // Captured so the callback can tell whether this holder was rebound to another coupon
            // before the download finished.
            final Coupon boundCoupon=coupon;
            // If loading fails or is cancelled, the callbacks do nothing and the green defaults
            // set above stay.
            ImageLoader.getInstance().loadImage(RemoteServer.getInstance().resolveOriginalUrl(coupon.getBackImg()), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A recycled holder may now show a different coupon, and applying this bitmap
                    // would give it the old coupon's background, so the result is dropped.
                    if (coupon != boundCoupon) {
                        return;
                    }
                    // Both inner backgrounds are cleared so they do not cover the bitmap set on
                    // the item view.
                    imageView.setBackgroundResource(0);
                    layoutRight.setBackgroundResource(0);
                    itemView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Setting the defaults here also removes a bitmap left on the card by an earlier bind
            // of this recycled holder.
            imageView.setBackgroundResource(R.drawable.rect_greenlight_r4);
            layoutRight.setBackgroundResource(R.drawable.rect_greenlight_r4);
            itemView.setBackgroundResource(0);
        }
    }
}
