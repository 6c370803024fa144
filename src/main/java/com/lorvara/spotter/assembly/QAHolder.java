/*
 * Shows a help question as a row that expands: setInfo fills the title and description from a
 * CommentItem, then updateViewsByStatus sets which parts are shown.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.CommentItem;

public class QAHolder extends BaseHolder {
	public static final int LayoutRes = R.layout.item_help;

	ImageView iv_arrow;

	TextView tv_title, tv_description;

	View iv_divider;

	CommentItem QA;

	
	/**
	 * Reads QA, so setInfo must run first; the expanded flag lives in the CommentItem, so a reused
	 * row shows each item's own state. Expanded shows the up arrow, divider and description;
	 * collapsed shows the down arrow and hides the other two.
	 */
	void updateViewsByStatus(){
		if(QA.isExpanded()){
			iv_arrow.setImageResource(R.drawable.arrow_up);
			iv_divider.setVisibility(View.VISIBLE);
			tv_description.setVisibility(View.VISIBLE);
		}else{
			iv_arrow.setImageResource(R.drawable.arrow_down);
			iv_divider.setVisibility(View.GONE);
			tv_description.setVisibility(View.GONE);
		}
	}
	

	public QAHolder(View itemView) {
		super(itemView);

		itemView.setOnClickListener(new QAClickListener(this));

	}

	@Override
	public void inflateView(View inflatedView) {
		tv_title = (TextView) inflatedView.findViewById(R.id.tv_title);
		tv_description = (TextView) inflatedView.findViewById(R.id.tv_description);
		iv_arrow = (ImageView) inflatedView.findViewById(R.id.iv_arrow);
		iv_divider = inflatedView.findViewById(R.id.iv_divider);

	}
	
	
	@Override
	public void setInfo(Object object, int position) {
		QA = (CommentItem) object;
		tv_title.setText(QA.getTitle());
		tv_description.setText(QA.getDescription());
		
		updateViewsByStatus();
	}

}
