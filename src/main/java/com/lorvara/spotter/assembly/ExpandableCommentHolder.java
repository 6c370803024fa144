/*
 * Extends UserHolder2 with a text showing the user's common count and an arrow that reflects the
 * expanded flag. setExpanded must be called before bind for the arrow to match.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class ExpandableCommentHolder extends UserHolder2 {

	private TextView commonView;
    private ImageView arrowView;
    boolean expanded;

    public ExpandableCommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        commonView = (TextView) rootView.findViewById(R.id.tv_common);
    }
    
    public void setExpanded(boolean e){
    	expanded = e;
    }

    @Override
    public void bind(Object data, int pos) {
    	// Null data returns before the base bind, so the previous row content stays.
    	if (data == null)
    		return;
        super.bind(data, pos);
        // Reads the user field inherited from UserHolder2, which is only valid after super.bind.
        commonView.setText(itemView.getContext().getString(R.string.str_commons, "" + user.getCommon()));
        if (expanded) {
        	arrowView.setImageResource(R.drawable.arrow_up);
        } else {
        	arrowView.setImageResource(R.drawable.ic_arrow_right);
        }
    }
}
