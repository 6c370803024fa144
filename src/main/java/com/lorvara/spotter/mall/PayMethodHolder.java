/*
 * Lets the user pick between two payment options. Each option reports a fixed code: 1 for the
 * first layout and 2 for the second, always at position 0. A tap moves the check mark to that
 * option. bind only sets the check mark from a code, and leaves it as it was for any other code.
 */
package com.lorvara.spotter.mall;

import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;

public class PayMethodHolder extends BaseViewHolder{
	View aliPayLayout;
	View weixinPayLayout;
	
	View aliCheck;
	View weixinCheck;
	
	public PayMethodHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View itemView) {
		aliPayLayout = itemView.findViewById(R.id.layout_pay_ali);
		weixinPayLayout = itemView.findViewById(R.id.layout_pay_weixin);
		aliCheck = itemView.findViewById(R.id.iv_check1);
		weixinCheck = itemView.findViewById(R.id.iv_check2);
		// A layout missing from the view gets no listener, so that option can't be tapped.
		if(aliPayLayout != null){
			aliPayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called before the check marks change, so it runs while the
					// old choice is still shown.
					if(clickListener != null){
						clickListener.onItemClick(v, 1, 0);
					}
					aliCheck.setSelected(true);
					weixinCheck.setSelected(false);
				}
			});
		}
		if(weixinPayLayout != null){
			weixinPayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onItemClick(v, 2, 0);
					}
					aliCheck.setSelected(false);
					weixinCheck.setSelected(true);
				}
			});
		}
	}

	@Override
	public void bind(Object item, int position) {
		// The item is unboxed, so it must be a non-null Integer; a value such as 3 leaves both
		// check marks as they were.
		switch((Integer)item){
		case 1:
			aliCheck.setSelected(true);
			weixinCheck.setSelected(false);
			break;
		case 2:
			aliCheck.setSelected(false);
			weixinCheck.setSelected(true);
			break;
		}
	}

}
