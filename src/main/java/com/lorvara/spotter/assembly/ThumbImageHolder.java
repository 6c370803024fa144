/*
 * Shows a thumbnail for one ImageInfo. setInfo asks RemoteServer for the thumbnail URL of the
 * image's id and hands it to the universal image loader, which draws it into the image view found
 * in inflateView. It also installs a click listener carrying this holder and the row position.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.base.ImageInfo;

public class ThumbImageHolder extends BaseHolder {


    public static int LayoutRes = R.layout.item_thumbimage;

    int pos;

    ImageInfo info;


    public ThumbImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        imageView = (ImageView) v.findViewById(R.id.imageview);
    }

    @Override
    public void setInfo(Object data, int pos) {
        this.pos = pos;
        info = (ImageInfo) data;
        String url = RemoteServer.getInstance().getThumbnailUrl(info.getId());
        ImageLoader.getInstance().displayImage(url, imageView);
        // A new listener is made on each bind, so the position it carries matches the row now
        // shown.
        imageView.setOnClickListener(new ThumbClickListener(this, pos));
    }
}
