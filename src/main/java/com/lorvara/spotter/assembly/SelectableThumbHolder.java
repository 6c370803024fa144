/*
 * A thumbnail cell that adds a selection marker on top of the parent's binding. The marker is
 * shown when the bound NoteImage reports isSelected and hidden otherwise.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.NoteImage;

public class SelectableThumbHolder extends ThumbImageHolder {

	public static int LayoutRes = R.layout.item_thumb_selectale;
	
	public SelectableThumbHolder(View itemView) {
		super(itemView);
	}

	View iv_selector;
	
	@Override
	public void inflateView(View itemView) {
		imageView = (ImageView)itemView.findViewById(R.id.imageview);
		iv_selector = itemView.findViewById(R.id.selector);
	}

	@Override
	public void setInfo(Object object, int index) {
		super.setInfo(object, index);
		
		// The object must be a NoteImage: another type fails this cast, and null fails at
		// isSelected.
		NoteImage data = (NoteImage)object;
		
		if(data.isSelected()){
			iv_selector.setVisibility(View.VISIBLE);
		}else{
			iv_selector.setVisibility(View.GONE);
		}
	
	}


}
