/*
 * Binds one friend row: the base user binding, the user's name, and getCommonCount() formatted
 * through str_commons. Clicks and long presses on the whole row go to the host Context, which must
 * implement ItemActionCallback, and pass along the index that SetInfo recorded.
 */
package com.lorvara.spotter.assembly;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorvara.spotter.R;
import com.lorvara.spotter.b.ItemActionCallback;
import com.lorvara.spotter.datacenter.UserBase;

public class RecycleFriendViewHolder extends UserHolder_Base implements
		View.OnClickListener, View.OnLongClickListener {

	ImageView imageView;

	private TextView friend, tvcommon;

	DisplayImageOptions displayOptions;

	/**
	 * Stays -1 until SetInfo runs; while it is -1, a long press skips the callback.
	 */
	private int mindex = -1;

	/**
	 * Both listeners cast this to ItemActionCallback, so it must implement that interface.
	 */
	private Context ctx;

	public RecycleFriendViewHolder(View itemView, Context ctx) {
		super(itemView);
		this.ctx = ctx;

		friend = (TextView) itemView.findViewById(R.id.cell_sub_title1);
		tvcommon = (TextView) itemView.findViewById(R.id.xtvcommon);

		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);

		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_user_default)
				.showImageOnFail(R.drawable.ic_user_default).resetViewBeforeLoading(false).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).a();
	}

	public void SetInfo(final UserBase item, int index) {
		// The index is stored before the null check, so a null item still updates the index used
		// by clicks.
		mindex = index;
		if (item == null) {
			return;
		}
		super.setInfo(item,index);
		friend.setText(item.getUserName());
		tvcommon.setText(ctx.getString(R.string.str_commons,
				item.getCommonCount()));
	}

	@Override
	public boolean onLongClick(View v) {
		if (mindex != -1) {
			((ItemActionCallback) ctx).b(mindex);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		((ItemActionCallback) ctx).a(mindex);
	}

}
