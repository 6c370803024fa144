/*
 * Binds a ChatMessage into a friend row. bind either shows one of two fixed drawables in
 * imageView, chosen by the message's order value, or updates the status icon and passes a User
 * built from the sender fields to the parent bind. Long presses on the row itself, and on any view
 * given childLongClickListener, are both reported to longClickListener with this row's itemView,
 * the bound message and the adapter position, so bind must have set item first.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.User;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityCardHolder extends BaseFriendViewHolder {

	ChatMessage item;
	ImageView statusIcon;
	/**
	 * Whatever view and item it receives, this listener reports this row's itemView and bound
	 * message instead, so child views act like the whole row.
	 */
	protected com.lorvara.callback.BaseViewHolder.LongClickListener childLongClickListener;
	
	public ActivityCardHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					return longClickListener.onItemLongClick(itemView, item, getAdapterPosition());
				} else {
					return false;
				}
				
			}
		});
		
		childLongClickListener = new com.lorvara.callback.BaseViewHolder.LongClickListener() {
			@Override
			public boolean onItemLongClick(View view, Object item, int position) {
				if (ActivityCardHolder.this.longClickListener != null) {
					return longClickListener.onItemLongClick(itemView, ActivityCardHolder.this.item, getAdapterPosition());
				} else {
					return false;
				}
			}
		};
	}
	
	@Override
	public void bind(Object data, int position) {
		item = (ChatMessage) data;
		
		// Orders 3, 5, 6, 14, 15, 19 and 99 get one fixed image, and orders 40 and 50 to 53 get
		// another; both branches skip the status icon and the parent bind.
		if (item.getOrder() == 3 || item.getOrder() == 5 || 
			item.getOrder() == 6 || item.getOrder() == 14 ||
			item.getOrder() == 15 || item.getOrder() == 19 ||
			item.getOrder() == 99) {
			ImageLoader.getInstance().displayImage("drawable://" + 2130837834, imageView, imageOptions);
		} else if (item.getOrder() == 51 || item.getOrder() == 40 || item.getOrder() == 52 || item.getOrder() == 53 || item.getOrder() == 50) {
			ImageLoader.getInstance().displayImage("drawable://" + 2130837830, imageView, imageOptions);
		} else {
			if (statusIcon != null) {
				statusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) clickListener.onItemClick(itemView, item, getAdapterPosition());
				}
				});
				// Messages still sending or failed to send get a status icon; any other message
				// clears it for recycled rows.
				if (item.isOutgoing()) {
					statusIcon.setImageResource(R.drawable.a_loading);
				}else if(item.isIncoming()){
					statusIcon.setImageResource(R.drawable.alert_red);
				}else{
					statusIcon.setImageDrawable(null);
				}				
			}

			
			// The sender id, account and nickname become a User marked selected, and the parent
			// bind renders that User rather than the message.
			User user = new User(item.getFromUserId(), item.getFromUser(), item.getFromNickname());
			user.setSelected(true);
			super.bind(user, position);
		}
		
	}
}
