/*
 * Looks up a filter row's top layout, arrow, extra layout and three item views, and keeps the
 * PhotoFilter given to setInfo in filter without changing any view.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.PhotoFilter;

public class PhotoFilterHolder extends BaseHolder {
	public static int LayoutRes = R.layout.item_photofilter;
	
	View layout_top;
	View iv_arrow;
	View layout_extra;
	View itemView1,itemView2,itemView3;
	
	PhotoFilter filter ;

	public PhotoFilterHolder(View itemView) {
		super(itemView);

	}

	@Override
	public void inflateView(View inflatedView) {
		layout_top = inflatedView.findViewById(R.id.layout_top);
		iv_arrow = inflatedView.findViewById(R.id.iv_arrow);
		layout_extra = inflatedView.findViewById(R.id.layout_extra);
		itemView1 = inflatedView.findViewById(R.id.item_1);
		itemView2 = inflatedView.findViewById(R.id.item_2);
		itemView3 = inflatedView.findViewById(R.id.item_3);

	}

	@Override
	public void setInfo(Object object, int position) {
		// Objects that are not a PhotoFilter, null included, leave the previous filter in place.
		if(object instanceof PhotoFilter){
			filter = (PhotoFilter) object ;
		}
	}

}
