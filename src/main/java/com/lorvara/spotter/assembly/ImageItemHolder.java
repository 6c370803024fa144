/*
 * Grid cell for one NamedItem image: bind stores the item and position, then loads a thumbnail
 * whose URL is resolved from the item's second label through the shared image loader. Both click
 * handlers read the fields that bind last set, so a recycled cell reports the item it currently
 * shows rather than the one it was created for.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.callback.NamedItem;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.LocoImageLoadingListener;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageItemHolder extends BaseViewHolder {

    int position;
    NamedItem data;
    View closeButton;

    public ImageItemHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.imageview);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClicked(view, data, position);
                }
            }
        });

        // The close button is optional in the layout; when it is present, its tap reports position
        // -1 so the listener can tell it apart from a tap on the image.
        closeButton = v.findViewById(R.id.iv_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClicked(view, data, -1);
                    }
                }
            });
        }
    }

    @Override
    public void bind(Object data, int position) {
        this.position = position;
        this.data = (NamedItem) data;

        String url = RemoteServer.getInstance().resolveThumbUrl(this.data.getLabel2());
        ImageLoader.getInstance().displayImage(url, imageView, new LocoImageLoadingListener());
    }

}
