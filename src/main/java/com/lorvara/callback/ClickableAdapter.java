/*
 * Adds to ItemAdapter one fixed view type for every row and a click path that notifies the item
 * listener and then fires the view's own click.
 */
package com.lorvara.callback;

import android.content.Context;
import android.view.View;

public class ClickableAdapter extends ItemAdapter
{
	int viewType;
	
	public ClickableAdapter(Context context, int viewType)
	{
		super(context);
		this.viewType = viewType;
	}
	
	public void onItemClicked(View view, Object data, int position)
	{
		if (itemClickListener != null)
		{
			// The listener runs before performClick, so it sees the item ahead of the view's own
			// click handler.
			itemClickListener.onClick(view, data, position);
		}		
		
		if (view != null)
		{
			view.performClick();
		}
	}
	
	@Override
    public int getItemViewType(int position) 
	{
        return viewType;
    }
}
