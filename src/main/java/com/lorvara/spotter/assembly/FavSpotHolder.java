/*
 * Data-free list cell that reports taps on its favourite-spot text to the holder's click listener;
 * bind is empty, so every binding leaves the view as inflated.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class FavSpotHolder extends BaseViewHolder {

    View favView;

    public FavSpotHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        favView = v.findViewById(R.id.tv_favspot);
        favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // No item exists here, so the callback gets null and 0.
                    clickListener.onItemClicked(view, null, 0);
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {

    }
}
