/*
 * Shows one chosen sku as a summary row: its name, count, unit price, line total and delivery
 * method. The count is the sku's cart key, and prices are cents divided by 100.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.util.FormatUtil;

public class SkuItemHolder extends BaseViewHolder {
	TextView name;
	TextView tipView;
	TextView numView;
	TextView deliveryView;
	TextView amountView;
	ProductSku sku;
	
	public SkuItemHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View itemView) {
		name = (TextView) itemView.findViewById(R.id.tv_name);
		numView = (TextView) itemView.findViewById(R.id.tv_num);
		deliveryView = (TextView) itemView.findViewById(R.id.tv_delivery);
		tipView = (TextView) itemView.findViewById(R.id.tv_tip);
		amountView = (TextView) itemView.findViewById(R.id.tv_amount);
	}

	@Override
	public void bind(Object item, int position) {
		sku = (ProductSku) item;
		name.setText(sku.getName());
		// The cart key is shown as it is; a null key is passed straight to setText.
		numView.setText(sku.getCartKey());
		if(sku.getBuyableNum() > 0){
		}
		tipView.setText(FormatUtil.parseDouble(sku.getPrice()) / 100.0 + "元");
		// Total is price times count in cents: price "880" and count "3" give 2640, shown as
		// "26.4元".
		amountView.setText(FormatUtil.parseDouble(sku.getPrice()) * FormatUtil.parseInt(sku.getCartKey()) / 100.0 + "元");
		
		// Delivery types 1, 2 and 3 have labels, and every other value shows "无".
		switch (sku.getDeliveryType()) {
		case 1:
			deliveryView.setText("现场取票");
			break;
		case 2:
			deliveryView.setText("快递到付");
			break;
		case 3:
			deliveryView.setText("快递(一口价)");
			break;
		default:
			deliveryView.setText("无");
			break;
		}
	}

}
