/*
 * Holder for a coloured dot and a description line; bind does nothing, so the caller fills the row
 * through setLabelColor and setDescription once the views are found.
 */
package com.lorvara.spotter.club;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.util.CoordTransform;

public class LabelHolder extends BaseViewHolder {
    ImageView labelIcon;
    TextView descriptionView;

    public LabelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        labelIcon = (ImageView) itemView.findViewById(R.id.iv_label_d);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
    }

    @Override
    public void bind(Object data, int position) {
    }

    public void setLabelColor(int color) {
        // A new drawable is built on each call, with empty text, white, a 10dp value converted to
        // pixels for this context, and the given colour.
        TextCircleDrawable labelDrawable = new TextCircleDrawable("", Color.WHITE, CoordTransform.dpToPx(10f, labelIcon.getContext()), color);
        labelIcon.setImageDrawable(labelDrawable);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }
}
