/*
 * Shows one VersionInfo. The name view holds the app name, a line break, then "V" followed by
 * getVersion(). The time view shows the item's extra text, and the description view shows its
 * description.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.VersionInfo;

public class VersionHolder extends BaseViewHolder {

	VersionInfo item;
	TextView nameView, timeView, descriptionView;
	
	public VersionHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		nameView = (TextView) view.findViewById(R.id.tv_name);
		timeView = (TextView) view.findViewById(R.id.tv_time);
		descriptionView = (TextView) view.findViewById(R.id.tv_description);
	}
	
	@Override
	public void bind(Object data, int position) {
		item = (VersionInfo) data;
		nameView.setText(nameView.getContext().getString(R.string.app_name) + "\nV"+ item.getVersion());
		timeView.setText(item.getExtra());
		descriptionView.setText(item.getDescription());
	}
}
