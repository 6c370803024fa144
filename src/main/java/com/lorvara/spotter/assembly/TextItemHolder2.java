/*
 * Shows a plain text message. After ActivityCardHolder's bind, the text view gets the content text
 * of the bound item. The layout's status icon is assigned to the inherited statusIcon field.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class TextItemHolder2 extends ActivityCardHolder {
	
	TextView text;
	
	public TextItemHolder2(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View container) {
		super.initViews(container);
		text = (TextView)container.findViewById(R.id.textview);
		statusIcon = (ImageView)container.findViewById(R.id.iv_statusview);
	}
	
	@Override
	public void bind(Object obj, int position) {
		super.bind(obj, position);
		text.setText(item.getContentText());
	}
}
