/*
 * Shows one Comment in a list: the author through UserHolder2, a relative time, the author's name
 * and a text body. bind stores the comment and position in fields. The listeners set up once in
 * initViews read those fields, so each event reports the row that is currently bound. The body
 * comes from getText when that is non-empty. Otherwise it is built from the type-1 content items,
 * with a cyan @mention in front.
 */
package com.lorvara.spotter.assembly;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;

import java.sql.Date;
import java.util.List;

public class FeedItemHolder extends UserHolder2 {
	
	/**
	 * Protected so that subclasses such as RatingFeedItemHolder can read the bound comment after
	 * super.bind.
	 */
	protected Comment feedItem;
	int position;
	private TextView nameText, timeText, contentText;
	
	public FeedItemHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		nameText = (TextView)container.findViewById(R.id.tv_name);
		timeText = (TextView)container.findViewById(R.id.tv_time);
		contentText = (TextView)container.findViewById(R.id.tv_description);
		
		// A long press on the avatar reports imageView as the source view, while a long press on
		// the name reports itemView. Both pass the bound comment, not the User.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					return longClickListener.onItemLongClick(imageView, feedItem, position);
				}
				return false;
			}
		});
		
		nameText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					return longClickListener.onItemLongClick(itemView, feedItem, position);
				}
				return false;
			}
		});
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(v, feedItem, position);
				}
			}
		});
		
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					return longClickListener.onItemLongClick(v, feedItem, position);
				}
				return false;
			}
		});
		
	}
	
	@Override
	public void bind(Object obj, int position) {
		this.position = position;
		// Anything that is not a Comment, null included, leaves every view as the previous bind
		// left it; only position is updated.
		if (obj != null && obj instanceof Comment) {
			feedItem = (Comment)obj;
			
			// getAuthor returns the author, who is bound through UserHolder2.
			User user = feedItem.getAuthor();
			super.bind(user, position);
			
			long timestamp = feedItem.getTime();
			// getTime is in seconds, so it is multiplied by 1000 to get the milliseconds Date
			// expects; for example 1,500,000 s becomes 1,500,000,000 ms. Any locale string
			// starting with "en", such as "en_US", picks the English formatter.
			if (AppPreferences.LOCALE.startsWith("en")) {
				timeText.setText(DateUtils.formatTimeAgoEnglish(new Date(timestamp * 1000)));
			} else {
				timeText.setText(DateUtils.formatTimeAgoCompact(new Date(timestamp * 1000)));
			}
			
			nameText.setText(user.getDisplayName());
			// Order of use: getText first, then the item list, else empty.
			if (StringUtil.isNotEmpty(feedItem.getText())) {
				contentText.setText(feedItem.getText());
			}
			else if (feedItem.getContents() != null && feedItem.getContents().size() > 0) {
				List<ContentItem> items = feedItem.getContents();
				// Cleared first because the loop below only appends.
				contentText.setText("");
				for (int i=0; i<items.size(); i++) {
					// Only type 1 items are shown. Each one gets the mentioned user as a cyan mention
					// when that user's urid is non-empty and not "0".
					if (items.get(i).getType() == 1) {
						// mentioned user
						User target = feedItem.getMentionedUser();
						if (target != null && StringUtil.isNotEmpty(target.getUrid()) && !"0".equals(target.getUrid())) {
							// The trailing space separates the mention from the text appended
							// after it. The span covers the whole string, including the @ and the
							// space.
							SpannableString spanString = new SpannableString("@" + target.getDisplayName() + " ");
							spanString.setSpan(new ForegroundColorSpan(contentText.getResources().getColor(R.color.cyan)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentText.append(spanString);
						}
						// comment content
						if (StringUtil.isNotEmpty(items.get(i).getContentText()))
							contentText.append(items.get(i).getContentText());
					}
				}
			}
			else {
				// Needed for reused rows, so that an earlier comment's text does not stay on
				// screen.
				contentText.setText("");
			}
		}
	}
}
