/*
 * Shows a Banner as an image with an optional title and description. On a tap it either hands the
 * banner to a registered click listener or, when no listener is set and the banner has a URL,
 * opens that URL in TBSWebViewActivity with the banner title. The click handler reads the banner
 * and position that bind stores.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 自定义item
 */

public class LinkItemViewHolder extends ImageBaseHolder {

    TextView titleView;
    TextView descriptionView;

    Banner linkData;
    /**
     * This is the index given to bind, not a live adapter position.
     */
    int position;

    public LinkItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        // This override does not call super.initViews, so it looks up imageView itself.
        imageView = (ImageView) view.findViewById(R.id.imageview);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descriptionView = (TextView) view.findViewById(R.id.tv_description);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the default navigation: when one is set, no web page opens
                // from here.
                if (clickListener != null) {
                    clickListener.onItemClicked(v, linkData, position);
                } else {
                    // When there is no URL, the tap does nothing.
                    if (StringUtil.isNotEmpty(linkData.getUrl())) {
                        Intent intent = new Intent(v.getContext(), TBSWebViewActivity.class);
                        intent.putExtra("title", linkData.getTitle());
                        intent.putExtra("uri", linkData.getUrl());
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        position = index;
        linkData = (Banner) data;

        // The stored image path is resolved through RemoteServer into a loadable URL before the
        // image loader fetches it.
        String url = RemoteServer.getInstance().resolveImageUrl(linkData.getImgUrl());
        ImageLoader.getInstance().displayImage(url, imageView);
        // Visibility is set in both branches because a recycled holder may have hidden the view
        // for an earlier banner. GONE collapses the space of an empty title or description.
        if (StringUtil.isNotEmpty(linkData.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(linkData.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(linkData.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(linkData.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

}
