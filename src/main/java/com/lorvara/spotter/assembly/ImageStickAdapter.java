/*
 * Supplies ItemAdapter with view holders for an image strip. View types -2, -1, 2, 3 and 4 all
 * inflate the same image layout into a MediaViewHolder.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.R;

public class ImageStickAdapter extends ItemAdapter {
    public ImageStickAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewStyle) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewStyle) {
            case -2:
            case -1:
            case 2:
            case 3:
            case 4: {
                View itemView = inflater.inflate(R.layout.item_editstick_image, viewGroup, false);
                viewHolder = new MediaViewHolder(itemView);
            }
                break;

            // Any other view type makes this method return null.
            default:
                break;
        }

        return viewHolder;
    }
}
