/*
 * Binds a Goods item to a product list row: the name, the cover image loaded through ImageLoader
 * from a URL resolved by RemoteServer, and one inflated SkuItemHolder row per SKU. Only SKUs whose
 * cart key parses to a positive number are shown, and their stock values are summed into the stock
 * label.
 */
package com.lorvara.spotter.club;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.mall.Goods;
import com.lorvara.spotter.mall.ProductSku;
import com.lorvara.spotter.mall.SkuItemHolder;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * goods in the list
 */

public class ProductViewHolder extends ImageBaseHolder{
	TextView nameView;
	TextView stockView;
	LinearLayout inventoryLayout;
	
	Goods product;
	
	public ProductViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.imageview);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		stockView = (TextView) view.findViewById(R.id.tv_num);
		inventoryLayout = (LinearLayout) view.findViewById(R.id.layout_inventory);
	}

	@Override
	public void bind(Object data, int pos) {
		product = (Goods) data;
		nameView.setText(product.getName());
		ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(
				product.getCoverImage()),
				imageView);
		
		// Clearing first keeps SKU rows from a product bound earlier out of a recycled view.
		inventoryLayout.removeAllViews();
		ArrayList<ProductSku> skus = product.getSkus();
		if(skus != null){
			int count = 0;
			for(int i = 0; i < skus.size(); i++){
				ProductSku sku = skus.get(i);
				// Example: SKUs with cart keys "0", "3" and "5" and stocks 9, 2 and 4 show two
				// rows and a stock of 6.
				if(FormatUtil.parseInt(sku.getCartKey()) <= 0){
					continue;
				}else{
					View skuView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_inventory_confirm, null, false);
					new SkuItemHolder(skuView).bind(sku, i);
					inventoryLayout.addView(skuView);
					
					count += sku.getStock();
				}
			}
			
			// When getSkus is null this line is skipped, so the stock label keeps its previous
			// text, even if it came from another product.
			stockView.setText("库存: " + count);
		}
	}

}
