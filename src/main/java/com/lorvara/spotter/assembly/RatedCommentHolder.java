/*
 * Adds a rating bar to CommentHolder and sets it from the comment's rating after the base bind.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.RatingBar;

import com.lorvara.spotter.R;

public class RatedCommentHolder extends CommentHolder {

	RatingBar ratingBar;
	
	public RatedCommentHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingbar);
	}

	@Override
	public void bind(Object data, int pos) {
		super.bind(data, pos);
		// The rating bar is optional, so layouts without it skip this step.
		if (ratingBar != null) {
			ratingBar.setRating(comment.getRating());
		}
	}
	
	
}
