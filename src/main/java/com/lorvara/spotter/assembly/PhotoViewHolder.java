/*
 * Displays a single DrawableResource image through the shared ImageLoader and reports taps on it
 * to the click listener, along with the bound resource and its adapter position.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.DrawableResource;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoViewHolder extends ImageBaseHolder {
    DrawableResource photo;

    public PhotoViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, photo, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object object, int position) {
        // The object must be a DrawableResource. Its image path goes to the loader as given,
        // without the server URL resolution that MediaViewHolder applies.
        this.photo = (DrawableResource) object;
        ImageLoader.getInstance().displayImage(photo.getImagePath(), imageView);
    }
}
