/*
 * Binds a PartyItem into a club row on top of UserHolder2's views. countText gets getPartyNum and
 * descriptionText gets getAttendNum, each set inside fixed Chinese text. The role label is shown
 * only when getRole() is 1. A tap anywhere on the row is passed on to imageView.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.club.PartyItem;

public class ClubActivityHolder extends UserHolder2 {
	
	TextView roleText, countText, descriptionText;
	PartyItem activity;
	
	public ClubActivityHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		
		roleText = (TextView)container.findViewById(R.id.tv_role);
		countText = (TextView)container.findViewById(R.id.tv_num);
		descriptionText = (TextView)container.findViewById(R.id.tv_description);
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick runs imageView's own click listener, so tapping the row and tapping
				// the image behave the same.
				imageView.performClick();
			}
		});
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);

		activity = (PartyItem)obj;
		countText.setText("举办了" + activity.getPartyNum() + "次活动");
		descriptionText.setText("我参加了" + activity.getAttendNum() + "次该社团的活动");
		
		// Any role other than 1 hides the label. Both branches are set because a reused holder may
		// still show the label from an earlier row.
		if (activity.getRole() == 1) {
			roleText.setVisibility(View.VISIBLE);
		} else {
			roleText.setVisibility(View.GONE);
		}
	}
}
