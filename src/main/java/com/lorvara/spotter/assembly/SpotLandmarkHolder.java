/*
 * Row that shows a spot's landmark behind a map-marker glyph: initViews puts an icon font from the
 * assets on the label, and bind prefixes the landmark with the glyph string. Tapping anywhere on
 * the row reports the last bound spot with its current adapter position.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.SpotLocation2;

public class SpotLandmarkHolder extends BaseViewHolder {

    TextView landmarkText;
    SpotLocation2 spot;

    public SpotLandmarkHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        landmarkText = (TextView) v.findViewById(R.id.tv_landmark);
        // The font file is loaded from assets each time a holder is created; this lets the
        // fa_map_marker string render as an icon.
        Typeface typeface = Typeface.createFromAsset(landmarkText.getContext().getAssets(), "fontawesome-webfont.ttf");
        landmarkText.setTypeface(typeface);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClicked(view, spot, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        spot = (SpotLocation2) data;

        String text = landmarkText.getContext().getString(R.string.fa_map_marker) + " " + spot.getLandmark();
        landmarkText.setText(text);
    }
}
