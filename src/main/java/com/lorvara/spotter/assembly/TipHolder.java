/*
 * Adds a tip line and an optional time to the friend row for a FeedItem2. The parent binds the
 * item, and the tip reads "name: description". The time view shows the item's Spanned text, or is
 * hidden when there is none. A tap on the row is forwarded as a click on the avatar imageView.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.FeedItem2;

public class TipHolder extends BaseFriendViewHolder {

	FeedItem2 item;
	TextView tipView, timeView;
	
	public TipHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageView.performClick();
			}
		});
		
		tipView = (TextView) view.findViewById(R.id.tv_tip);
		timeView = (TextView) view.findViewById(R.id.tv_time);
	}
	
	@Override
	public void bind(Object data, int position) {
		item = (FeedItem2) data;
		super.bind(item, position);
		tipView.setText(item.getName() + ": " + item.getDescription());
		
		if (item.getSpanned() == null) {
			timeView.setVisibility(View.GONE);
		} else {
			timeView.setText(item.getSpanned());
			timeView.setVisibility(View.VISIBLE);
		}
	}
	
}
