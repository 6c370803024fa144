/*
 * Binds a TagItem to a row with its name and a selection icon. The tag's isSelected flag sets the
 * selected state of both views, so the layout's selected-state styling applies to text and icon
 * together.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.TagItem;

public class SelectableItemHolder extends BaseViewHolder {
	
	TextView nameText;
	ImageView selectIcon;
	
	public SelectableItemHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View container) {
		nameText = (TextView)container.findViewById(R.id.tv_name);
		selectIcon = (ImageView)container.findViewById(R.id.iv_select);
	}

	@Override
	public void bind(Object o, int position) {
		// Cast without a check, so anything but a TagItem throws ClassCastException.
		TagItem tag = (TagItem)o;
		nameText.setText(tag.getTagName());
		
		boolean selected = tag.isSelected();
		nameText.setSelected(selected);
		selectIcon.setSelected(selected);
	}
}
