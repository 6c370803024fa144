/*
 * Shows a TagItem's name as text. A tap reports the item to clickListener and, when the item is
 * expanded, flips its selected flag.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.TagItem;

public class TextHolder extends com.lorvara.callback.BaseViewHolder {

	TextView textView;
	TagItem item;
	
	public TextHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		textView = (TextView) view.findViewById(R.id.textview);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onItemClick(v, item, getAdapterPosition());
				// The flag flips only after clickListener has run, so the listener sees the old
				// selected value; the text view is not redrawn here.
				if (item.isExpanded()) {
					if (item.isSelected()){
						item.setSelected(false);
					} else {
						item.setSelected(true);
					}
					if (item.isSelected()) {
					}
				}
				
			}
		});
		
	}
	
	@Override
	public void bind(Object data, int position) {
		item = (TagItem) data;
		textView.setText(item.getTagName());
	}

}
