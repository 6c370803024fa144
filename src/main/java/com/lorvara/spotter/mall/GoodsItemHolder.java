/*
 * Binds one product into a list row with a name, an optional note, its price and a "x" count, and
 * loads its cover image. A tap anywhere on the row reports the bound goods. SkuSelectHolder
 * extends this row and reuses its fields and its click wiring.
 */
package com.lorvara.spotter.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.SpanUtils;
import com.lorvara.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsItemHolder extends ImageBaseHolder {
	TextView nameView;
	ImageTextView priceView;
	TextView numView;
	ImageTextView timeView;
	Goods goods;
	
	public GoodsItemHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void initViews(View itemView) {
		imageView = (ImageView) itemView.findViewById(R.id.imageview);
	    // The goods field is read when the tap happens, so the listener always gets the goods
	    // bound last.
	    this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClick(v, goods, getAdapterPosition());
                }
            }
        });
		nameView = (TextView) itemView.findViewById(R.id.tv_name);
		priceView = (ImageTextView) itemView.findViewById(R.id.itv_price);
		numView = (TextView) itemView.findViewById(R.id.tv_num);
		timeView = (ImageTextView) itemView.findViewById(R.id.itv_time);
	}

	@Override
	public void bind(Object item, int position) {
		goods = (Goods) item;
		// With a note, name and note are two spans, paired by index with the colors and sizes: the
		// name in 0xff4a4a4a at 14 and the note on a new line in 0xff9b9b9b at 12.
		if(StringUtil.isNotEmpty(goods.getNote())){
			CharSequence nameText = SpanUtils.createLinkSpans(new String[]{goods.getName(),"\n"+goods.getNote()}, new int[]{0xff4a4a4a,0xff9b9b9b}, new int[]{14,12});
			nameView.setText(nameText);
		}else {
			nameView.setText(goods.getName());
		}
        // The price in cents is divided by 100: "990" shows as "9.9元".
        priceView.setText(FormatUtil.parseDouble(goods.getDisplayPrice()) / 100.0 + "元");
		numView.setText("x"+goods.getNum());
		ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveImageUrl(goods.getCoverImage()), imageView);
	}
	
}
