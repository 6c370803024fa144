/*
 * Shows one product as a card with image, name and price, where only the cart button is clickable.
 * The price is stored in cents and shown divided by 100, and the cover image is loaded as a
 * thumbnail.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsCardHolder extends ImageBaseHolder {
	ImageView cartButton;
	TextView name;
	TextView price;
	Goods goods;
	
	public GoodsCardHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View itemView) {
		imageView = (ImageView) itemView.findViewById(R.id.imageview);
		name = (TextView) itemView.findViewById(R.id.tv_name);
		price = (TextView) itemView.findViewById(R.id.tv_price);
		cartButton = (ImageView) itemView.findViewById(R.id.iv_cart);
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					// Reports the image view, not the tapped button, together with the bound
					// goods.
					clickListener.onItemClick(imageView, goods, getAdapterPosition());
				}
			}
		});
	}

	@Override
	public void bind(Object item, int position) {
		goods = (Goods) item;
		name.setText(goods.getName());
        // The display price is taken as cents: "1250" becomes 12.5 and then "12.5元", and "1200"
        // becomes "12.0元".
        price.setText(FormatUtil.parseDouble(goods.getDisplayPrice()) / 100.0 + "元");
		// Cover image goes through resolveThumbUrl, while GoodsItemHolder uses resolveImageUrl.
		ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveThumbUrl(goods.getCoverImage()), imageView);
	}

}
