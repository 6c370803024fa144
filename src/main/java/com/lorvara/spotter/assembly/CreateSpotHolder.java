/*
 * List cell that carries no data: initViews wires its create image to the holder's click listener,
 * and bind leaves the view unchanged.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class CreateSpotHolder extends BaseViewHolder {

    View createView;

    public CreateSpotHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        createView = v.findViewById(R.id.iv_create);
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The callback gets null and position 0 because this cell has no item of its
                    // own.
                    clickListener.onItemClicked(view, null, 0);
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {

    }
}
