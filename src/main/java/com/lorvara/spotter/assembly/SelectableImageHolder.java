/*
 * Shows a MusicItem cover with a check icon when the item is selected. Image taps go to
 * clickListener with the item and the adapter position. No other action is taken when no listener
 * is set.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.MusicItem;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SelectableImageHolder extends ImageBaseHolder {
    ImageView selectIcon;

    MusicItem item;

    DisplayImageOptions selectOptions;

    public SelectableImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView)itemView.findViewById(R.id.imageview);
        selectIcon = (ImageView)itemView.findViewById(R.id.iv_select);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) clickListener.onItemClick(v, item, getAdapterPosition());
            }
        });

        // A white image is shown when the cover URL is empty.
        selectOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.white)
                .build();
    }

    @Override
    public void bind(Object data, int index) {
        item = (MusicItem) data;
        // The icon resource is set on every selected bind, and the icon is hidden otherwise, so a
        // reused row matches the current item.
        if(item.isSelected()) {
            selectIcon.setImageResource(R.drawable.checkbox_sel);
            selectIcon.setVisibility(View.VISIBLE);
        }else {
            selectIcon.setVisibility(View.GONE);
        }

        // The cover is loaded from its original-size URL.
        ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveOriginalUrl(item.getCover()), imageView, selectOptions);
    }
}
