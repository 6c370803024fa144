package com.lorvara.spotter.assembly;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.UserBase;

import java.util.List;

/**
 * Users to pick from (GroupInfoAddActivity's candidates): a name and a check box per row. A tap
 * checks or unchecks the user; the screen reads the choice from the users' checked flags.
 */
public class UserListAdapter extends ItemAdapter {

	public UserListAdapter(Context context, LocoApplication app, List<UserBase> users) {
		super(context);
		setItems(users);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CheckUserHolder(inflater.inflate(R.layout.item_member, parent, false));
	}

	static class CheckUserHolder extends BaseViewHolder {
		TextView nameView;
		ImageView checkBox;
		UserBase user;

		CheckUserHolder(View view) {
			super(view);
		}

		@Override
		public void initViews(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_name);
			checkBox = (ImageView) view.findViewById(R.id.checkbox);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user == null) return;
					user.setChecked(!user.isChecked());
					checkBox.setSelected(user.isChecked());
				}
			});
		}

		@Override
		public void bind(Object data, int position) {
			user = (UserBase) data;
			nameView.setText(user.getDisplayName());
			checkBox.setSelected(user.isChecked());
		}
	}
}
