/*
 * Shows a photo at a fixed 50 dp height, with its width taken from the photo's ratio, and loads
 * the image from its original-size URL.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.CoordTransform;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScaledImageHolder extends ImageBaseHolder {
    SpotPhoto media;

    public ScaledImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView)itemView.findViewById(R.id.imageview);
    }

    @Override
    public void bind(Object data, int index) {
        media = (SpotPhoto) data;
        int baseSideInDp = 50;
        int baseSide = CoordTransform.dpToPx(baseSideInDp, imageView.getContext());
        double ratio = media.getRatio();

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // For example, if baseSide is 150 px and the ratio is 1.5, the width is 225 px. A
        // fractional result is truncated toward zero.
        params.width = (int)(ratio * baseSide);
        params.height = baseSide;
        imageView.setLayoutParams(params);

        String url = RemoteServer.getInstance().resolveOriginalUrl(media.getLabel2());
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        // Clearing the bitmap drops the view's reference to the old image when the row's listeners
        // are cleared.
        imageView.setImageBitmap(null);
    }
}
