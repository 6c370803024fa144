/*
 * Row that shows a HasLabel item's label and reports taps with the item and its adapter position.
 * For items that are also Loadable, bind switches the text to the icon font and, once the item is
 * loaded, prefixes a map-marker glyph.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.Loadable;
import com.lorvara.spotter.R;

public class TextItemHolder extends BaseViewHolder {

    TextView textView;
    HasLabel item;

    public TextItemHolder(View v) {
        super(v);
    }

    @Override
    public void initViews(View v) {
        textView = (TextView) v.findViewById(R.id.textview);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClicked(view, item, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        // Data that is not a HasLabel leaves both the text and the stored item unchanged.
        if (data instanceof HasLabel) {
            item = (HasLabel) data;

            String text = "";
            if (data instanceof Loadable) {
                Loadable loadable = (Loadable)data;
                Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fontawesome-webfont.ttf");
                textView.setTypeface(typeface);

                // An unloaded Loadable gets the icon font but no glyph, so its label shows without
                // a prefix.
                if (loadable.isLoaded()) {
                    String iconText = textView.getContext().getString(R.string.fa_map_marker);
                    text = iconText + " ";
                }
            }

            textView.setText(text + item.getLabel());

        }
    }
}
