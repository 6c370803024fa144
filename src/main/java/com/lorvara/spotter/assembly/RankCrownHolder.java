/*
 * Places a ranked user in a loosely scattered layout. bind offsets the content by a random margin
 * and lets the parent bind the user. It hides the row for a null item or for a user whose urid
 * parses to -2, and shows a gold, silver or bronze crown for ranks 1 to 3. A tap anywhere on the
 * row is forwarded as a click on the avatar imageView.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;

public class RankCrownHolder extends BaseFriendViewHolder {

	private TextView nameView;
	
	ImageView crownView;
	
	View contentLayout;
	
	
	public RankCrownHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		crownView = (ImageView) view.findViewById(R.id.iv_crown);
		
		contentLayout = view.findViewById(R.id.layout_content);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.performClick();
			}
		});
		
	}
	
	@Override
	public void bind(Object data, int position) {
		if (data == null) {
			itemView.setVisibility(View.INVISIBLE);
		} else {
			// random offset so the avatars do not line up in a grid
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Each bind draws new offsets, up to 40 dp down and 10 dp across, so the same row can
			// move when it is rebound.
			lp.topMargin = (int) (Math.random() * CoordTransform.dpToPx(40, itemView.getContext()));
			lp.leftMargin = (int) (Math.random() * CoordTransform.dpToPx(10, itemView.getContext()));
			contentLayout.setLayoutParams(lp);
			super.bind(data, position);
			// The parent's user field is read only after super.bind has run with the new data.
			if (FormatUtil.parseInt(user.getUrid()) == -2) {
				itemView.setVisibility(View.INVISIBLE);
			} else {
				itemView.setVisibility(View.VISIBLE);
			}
			nameView.setText(user.getDisplayName());
			
			{
				switch(user.getRank()){
					case 1:
						crownView.setImageResource(R.drawable.crown_gold);
						crownView.setVisibility(View.VISIBLE);
						break;
					case 2:
						crownView.setImageResource(R.drawable.crown_sliver);
						crownView.setVisibility(View.VISIBLE);
						break;
					case 3:
						crownView.setImageResource(R.drawable.crown_bronze);
						crownView.setVisibility(View.VISIBLE);
						break;
					default:
						crownView.setImageDrawable(null);
						crownView.setVisibility(View.GONE);
						break;
				}
			}
		}
		
	}
}
