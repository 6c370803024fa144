package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Weather cell of WeatherGridHolder: the effect's image and name, with the check icon while the
 * item is enabled (chosen). A tap reports the item to the grid.
 */
public class WeatherEffectHolder extends ImageBaseHolder {
	TextView nameView;
	ImageView selectIcon;
	WeatherInfo2 item;

	public WeatherEffectHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.imageview);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		selectIcon = (ImageView) view.findViewById(R.id.iv_select);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onItemClicked(v, item, getAdapterPosition());
			}
		});
	}

	@Override
	public void bind(Object data, int position) {
		item = (WeatherInfo2) data;
		nameView.setText(item.getName());
		selectIcon.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(item.getLabel2(), imageView);
	}
}
