package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.HasLabel;
import com.lorvara.spotter.R;

/**
 * Row that shows an item's label and reports a tap on it to the list's click listener.
 */
public class ItemEnterHolder extends BaseViewHolder {
	TextView nameText;
	Object item;

	public ItemEnterHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onItemClick(v, item, getAdapterPosition());
			}
		});
	}

	@Override
	public void bind(Object data, int position) {
		item = data;
		nameText.setText(data instanceof HasLabel ? ((HasLabel) data).getLabel() : String.valueOf(data));
	}
}
