/*
 * Adds a selection marker and two mask layers to ImageItemHolder. The marker follows the item's
 * checked state. The masks cover hidden photos and all videos.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.callback.Checkable;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.SpotVideo;

public class SelectableMaskHolder extends ImageItemHolder {

    View selectorView;
    View maskView;
    View mask2View;

    public SelectableMaskHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        selectorView = rootView.findViewById(R.id.selector);
        maskView = rootView.findViewById(R.id.layout_mask);
        mask2View = rootView.findViewById(R.id.layout_mask2);
    }
    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        // data must implement Checkable. The cast runs before any type check.
        if (((Checkable)data).isChecked()) {
            selectorView.setVisibility(View.VISIBLE);
        } else {
            selectorView.setVisibility(View.GONE);
        }
        // Items that are not SpotPhoto leave both masks as the previous bind set them.
        if (data instanceof SpotPhoto) {
            SpotPhoto photo = (SpotPhoto) data;
            if (photo.isHidden()) {
                maskView.setVisibility(View.VISIBLE);
                mask2View.setVisibility(View.VISIBLE);
            } else {
                // Visible videos are masked like hidden photos. Only visible still photos show no
                // mask.
                if (photo instanceof SpotVideo) {
                    maskView.setVisibility(View.VISIBLE);
                    mask2View.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                    mask2View.setVisibility(View.GONE);
                }
            }
        }
    }
}
