/*
 * Renders a follow notification. The ChatMessage content is parsed as a User, shown in a nested
 * BlurUserHolder card, and named in a title built from the notify_followed string resource.
 * ActivityCardHolder binds the common card parts before any of this.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.User;

import org.json.JSONObject;

public class FollowNoticeHolder extends ActivityCardHolder {
	
	TextView titleText;
	BlurUserHolder card;
	
	public FollowNoticeHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		titleText = (TextView)container.findViewById(R.id.tv_title);
		card = new BlurUserHolder(container.findViewById(R.id.layout_card));
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		ChatMessage msg = (ChatMessage)obj;
		try {
			User user = new User();
			// The content holds the follower's user JSON. If parsing fails, the card is hidden and
			// the title cleared.
			user.parseJson(new JSONObject(msg.getContentText()));
			card.setVisibility(View.VISIBLE);
			card.bind(user, position);
			// The display name fills the format argument of notify_followed.
			titleText.setText(titleText.getContext().getString(R.string.notify_followed, user.getDisplayName()));
		} catch (Exception e) {
			card.setVisibility(View.GONE);
			titleText.setText("");
		}
	}
}
