/*
 * Adds a RatingBar to the comment row: after FeedItemHolder binds the comment, the bar shows its
 * getRating value.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.RatingBar;

import com.lorvara.spotter.R;

public class RatingFeedItemHolder extends FeedItemHolder {
	
	RatingBar ratingBar;
	
	public RatingFeedItemHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		ratingBar = (RatingBar)container.findViewById(R.id.ratingbar);
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		
		// The bar is optional. A layout without R.id.ratingbar leaves it null and the rating is
		// skipped.
		if (ratingBar != null) {
			ratingBar.setRating(feedItem.getRating());
		}
	}
}
