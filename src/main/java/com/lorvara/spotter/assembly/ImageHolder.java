/*
 * Shows one Banner as a clickable image. bind resolves the banner's label2 into a URL through
 * RemoteServer and loads it with ImageLoader's default display options. A tap on the image reports
 * the tapped view, the bound banner and the adapter position to clickListener.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.Banner;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageHolder extends BaseViewHolder {

	Banner item;
	
	public ImageHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		this.imageView = (ImageView) view.findViewById(R.id.imageview);
		this.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) clickListener.onItemClick(v, item, getAdapterPosition());
			}
		});
		
	}
	
	@Override
	public void bind(Object data, int position) {
		item = (Banner) data;
		String imageUrl = RemoteServer.getInstance().resolveImageUrl(item.getLabel2());
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
	}
}
