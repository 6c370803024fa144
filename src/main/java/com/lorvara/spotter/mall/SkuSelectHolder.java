/*
 * Extends the product row with a list of sku choices, a count selector, the delivery text and a
 * running total. Picking a sku stores it in this holder and in the goods, sets the count range
 * from that sku and shows its stock. Each pick or count change then calls refreshTotal, which
 * writes the sku price and the count back into the goods. That shared goods object is what clicks
 * report to the listener.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.club.FormItem;
import com.lorvara.spotter.club.PlusMinusHolder;
import com.lorvara.util.FormatUtil;

import java.util.ArrayList;

public class SkuSelectHolder extends GoodsItemHolder {
	TagListHolder choicesView;
	PlusMinusHolder countSelector;
	TextView expressView;
	TextView amountView;
	
	/**
	 * Holds the count; bind seeds it from the goods' num before the selector is bound.
	 */
	FormItem countAdapter = new FormItem();
	ProductSku selectedSku;
	
	public SkuSelectHolder(View itemView) {
		super(itemView);
		countAdapter.setKey("购买数量");
	}
	
	@Override
	public void initViews(View itemView) {
	    super.initViews(itemView);
		choicesView = new TagListHolder(itemView.findViewById(R.id.layout_choices));
		choicesView.setItemLayout(R.layout.tiled_textitem_stroke_gray_greendim_r4);
		countSelector = new PlusMinusHolder(itemView.findViewById(R.id.layout_count));
		expressView = (TextView) itemView.findViewById(R.id.tv_express);
		amountView = (TextView) itemView.findViewById(R.id.tv_amount);
		choicesView.setClickListener(new ClickListener() {
			@Override
			public void onItemClick(View view, Object item, int position) {
				// Sets the selected sku on the goods too, so Goods.toJson sends it.
				selectedSku = (ProductSku) item;
				goods.setSelectedSku(selectedSku);
				// The count range is [min count, buyable count] of the chosen sku, and the
				// selector is rebound so the range takes effect.
				ArrayList<String> range = new ArrayList<String>();
				range.add(selectedSku.getMinNum()+"");
				range.add(selectedSku.getBuyableNum()+"");
				countAdapter.setRuleData(range);
				countSelector.bind(countAdapter, getAdapterPosition());
				// Overwrites the "x" count that GoodsItemHolder.bind wrote, showing the stock
				// instead.
				numView.setText("库存:"+selectedSku.getStock());
				refreshTotal();
				if(clickListener != null){
					clickListener.onItemClick(view, goods, position);
				}
			}
		});
		countSelector.setClickListener(new ClickListener() {
			@Override
			public void onItemClick(View view, Object item, int position) {
				refreshTotal();
				if(clickListener != null){
					clickListener.onItemClick(view, goods, position);
				}
			}
		});
	}
	
	@Override
	public void bind(Object item, int position) {
	    super.bind(item, position);
		expressView.setText(goods.getDeliver());
		// Must come before clickChild below, because the choice handler binds the selector with
		// this value.
		countAdapter.setDefaultValue(goods.getNum());
		choicesView.bind(goods.getSkus(), position);
		// Runs the choice handler above for the goods' selected sku, or the first when none is
		// selected yet, so a sku is selected after every bind.
		choicesView.clickChild(goods.getSkus() == null ? 0 : Math.max(0, goods.getSkus().indexOf(goods.getSelectedSku())));
		// Runs refreshTotal again on the price view's thread 300 ms after bind.
		priceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTotal();
			}}, 300);
	}
	
	/**
	 * Amount is price times count in cents: price "1500" and count "2" give "30.0元". The sku price
	 * is copied into the goods so that getDisplayPrice returns it. With no sku selected, only the
	 * count and the shown price are updated.
	 */
	void refreshTotal(){
		if(selectedSku != null){
			amountView.setText(FormatUtil.parseDouble(selectedSku.getPrice()) * FormatUtil.parseInt(countAdapter.getDefaultValue()) / 100.0 + "元");
			goods.setPrice(selectedSku.getPrice());
		}
		goods.setNum(countAdapter.getDefaultValue());
        priceView.setText(FormatUtil.parseDouble(goods.getDisplayPrice()) / 100.0 + "元");
	}
	
}
