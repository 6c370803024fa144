/*
 * Edits the cart count for one sku with a plus and minus control, shows its price and marks it as
 * not buyable or sold out. The count is kept in a FormItem that is bound to the selector, with a
 * range from the sku's min count to its buyable count. After each change the count is copied back
 * into the sku's cart key, and then the click listener is called. Whether a step may happen is
 * left to an outside RangeListener.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.club.FormItem;
import com.lorvara.spotter.club.PlusMinusHolder;
import com.lorvara.spotter.listener.RangeListener;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class InventoryEditHolder extends BaseViewHolder {
	TextView name;
	TextView price;
	TextView tip; //是否是可消费得数据，售罄
	PlusMinusHolder countSelector;
	FormItem countAdapter = new FormItem();
	ProductSku sku;
	RangeListener changeListener;
	
	public InventoryEditHolder(View itemView) {
		super(itemView);
		// The count starts at "0". bind sets it from the bound sku's cartKey.
		countAdapter.setDefaultValue("0");
	}
	
	@Override
	public void initViews(View itemView) {
		name = (TextView) itemView.findViewById(R.id.tv_name);
		price = (TextView) itemView.findViewById(R.id.tv_price);
		tip = (TextView) itemView.findViewById(R.id.tv_tip);
		countSelector = new PlusMinusHolder(itemView);
		// updateSkuCount runs before the listener, so the listener sees the sku's new cart key.
		countSelector.setClickListener(new ClickListener() {
			@Override
			public void onItemClick(View view, Object item, int position) {
				updateSkuCount();
				if(clickListener != null){
					clickListener.onItemClick(view, sku, position);
				}
			}
		});
		// Each step is passed to changeListener with the old and new counts; with no listener set
		// every step is refused.
		countSelector.setLimitChecker(new RangeListener() {
			@Override
			public boolean canChange(int oldNum, int newNum) {
				if(changeListener != null){
					return changeListener.canChange(oldNum, newNum);
				}
				return false;
			}
		});
	}

	@Override
	public void bind(Object item, int position) {
		sku = (ProductSku) item;
		name.setText(sku.getName());
		// The negative buyable count is checked first, so a sku that is both not buyable and out
		// of stock shows "不可购买".
		if(sku.getBuyableNum() < 0){
			tip.setText("不可购买");
			tip.setVisibility(View.VISIBLE);
			name.setEnabled(false);
		}else if(sku.getStock() <= 0){
			tip.setText("售罄");
			tip.setVisibility(View.VISIBLE);
			name.setEnabled(false);
		}else {
			tip.setVisibility(View.GONE);
			name.setEnabled(true);
		}
        price.setText(FormatUtil.parseDouble(sku.getPrice()) / 100.0 + "元");
		// The rule data is the list [min count, buyable count] as strings, so a sku with min 1 and
		// buyable 5 gives ["1", "5"].
		ArrayList<String> range = new ArrayList<String>();
		range.add(sku.getMinNum()+"");
		range.add(sku.getBuyableNum()+"");
		countAdapter.setRuleData(range);
		String count = sku.getCartKey();
		// A null cart key starts the count at "0".
		countAdapter.setDefaultValue(count != null ? count : "0");
		countSelector.bind(countAdapter, position);
	}
	
	public void setChangeListener(RangeListener changeListener){
		this.changeListener = changeListener;
	}
	
	/**
	 * Copies the selector's current value into the sku; it needs a bound sku.
	 */
	void updateSkuCount(){
		sku.setCartKey(countAdapter.getDefaultValue());
	}

}
