/*
 * Shows one product with one count-editing row for each of its SKUs, and a tip line with its
 * purchase limits. Each bind clears the layout and inflates fresh InventoryEditHolder rows, wiring
 * each one back to this holder. A row's limit check asks checkLimit, which compares the summed
 * cart counts with the per-person maximum. A row's click calls updateCountTotal, which writes the
 * summed count into the goods before passing the click on.
 */
package com.lorvara.spotter.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.listener.RangeListener;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class InventoryHolder extends BaseViewHolder {
	TextView name;
	TextView tip;
	LinearLayout inventoryLayout;
	Goods goods;
	
	public InventoryHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View itemView) {
		name = (TextView) itemView.findViewById(R.id.tv_name);
		tip = (TextView) itemView.findViewById(R.id.tv_tip);
		inventoryLayout = (LinearLayout) itemView.findViewById(R.id.layout_inventory);
	}

	@Override
	public void bind(Object item, int position) {
		goods = (Goods) item;
		name.setText(goods.getName());
		// Rows are rebuilt on every bind, so old rows and their listeners are dropped first.
		inventoryLayout.removeAllViews();
		ArrayList<ProductSku> skuList = goods.getSkus();
		if(skuList != null){
			String limitText = "";
			for(int i=0; i<skuList.size(); i++){
				ProductSku sku = skuList.get(i);
				// Only SKUs with a positive buyable count add to the tip, each as ",name限购N" plus
				// the unit.
				if(sku.getBuyableNum() > 0){
					limitText += ","+sku.getName()+"限购"+sku.getBuyableNum()+goods.getUnitText();
				}
				// A max buy of -1 gives every sku a max count of -1.
				if(goods.getMaxBuy() == -1){
					sku.setMaxNum(-1);
				}
				View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.item_inventory_edit, null, false);
				InventoryEditHolder inventoryHolder = new InventoryEditHolder(itemView);
				// bind runs before the listeners are set, but it does not use them.
				inventoryHolder.bind(sku, i);
				inventoryHolder.setClickListener(new ClickListener() {
					@Override
					public void onItemClick(View view, Object item, int position) {
						updateCountTotal();
						if(clickListener != null){
							clickListener.onItemClick(view, item, position);
						}
					}
				});
				inventoryHolder.setChangeListener(new RangeListener() {
					@Override
					public boolean canChange(int oldNum, int newNum) {
						return checkLimit(newNum - oldNum);
					}
				});
				inventoryLayout.addView(itemView);
			}
			// The tip is set only when the SKU list exists: a positive max buy gives "每人限购" with
			// the max, the unit and the sku limits; -1 gives "不可购买"; any other value gives an
			// empty string.
			if(goods.getMaxBuy() > 0){
                LocoUtils.setTextOrHide(tip, "每人限购"+goods.getMaxBuy()+goods.getUnitText()+limitText);
            }
            else if(goods.getMaxBuy() == -1){
                LocoUtils.setTextOrHide(tip, "不可购买");
			}else {
				LocoUtils.setTextOrHide(tip, "");
			}
		}

	}
	
	/**
	 * share is the change in count (new minus old), added to the sum of all cart counts. With max
	 * 4 and counts 2 and 1, a +1 step gives 4 and is allowed, and the next gives 5 and is refused.
	 * A max of zero or less, or no SKU list, allows every change.
	 */
	boolean checkLimit(int share){
		boolean canBuy = false;
		ArrayList<ProductSku> skuList = goods.getSkus();
		if(skuList == null){
			canBuy = true;
		}else {
			int total = 0;
			for(int i=0; i<skuList.size(); i++){
				total += FormatUtil.parseInt(skuList.get(i).getCartKey());
			}
			if(goods.getMaxBuy() > 0 && total + share > goods.getMaxBuy() ){
				canBuy = false;
			}else {
				canBuy = true;
			}
		}
		return canBuy;
	}
	
	/**
	 * Adds only positive cart counts, so a sku with count 0 or a negative count adds nothing; with
	 * counts 2, 0 and 3 the goods' num becomes "5".
	 */
	void updateCountTotal(){
		ArrayList<ProductSku> skuList = goods.getSkus();
		if(skuList != null){
			int total = 0;
			for(int i=0; i<skuList.size(); i++){
				ProductSku sku = skuList.get(i);
				if(FormatUtil.parseInt(sku.getCartKey()) > 0){
					total += FormatUtil.parseInt(sku.getCartKey());
				}
			}
			goods.setNum(total +"");
		}
	}

}
