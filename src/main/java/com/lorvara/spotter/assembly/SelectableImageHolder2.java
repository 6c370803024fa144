/*
 * Shows a WeatherInfo2 as an image with an optional check mark. bind shows the checkbox icon when
 * the item is checked and hides it otherwise, then loads label2 as the image URL. Tapping the
 * image reports the view, the item and the adapter position to clickListener.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectableImageHolder2 extends BaseViewHolder {

	ImageView selectIcon;
	WeatherInfo2 item;
	DisplayImageOptions  displayOptions;

	public SelectableImageHolder2(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.imageview);
		selectIcon = (ImageView)view.findViewById(R.id.iv_select);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onItemClick(v, item, getAdapterPosition());
			}
		});
		
		// These options are built once in initViews and reused by every bind; an empty URI shows
		// the white colour instead of an image.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.white)
		.build();
	}
	
	@Override
	public void bind(Object data, int position) {
		
		item = (WeatherInfo2) data;
			if (item.isChecked()) {
				selectIcon.setImageResource(R.drawable.checkbox_sel);
				selectIcon.setVisibility(View.VISIBLE);
			}else {
				selectIcon.setVisibility(View.GONE);
			}
		ImageLoader.getInstance().displayImage(item.getLabel2(), imageView,displayOptions);
	}

}
