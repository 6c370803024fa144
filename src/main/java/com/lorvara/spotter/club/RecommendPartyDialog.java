/*
 * Lets the user pick one party from a tiled list and confirm the choice. A tap in the list only
 * records the tapped item as selectedParty. Confirm dismisses the dialog and then passes that
 * party, which is null if nothing was tapped, to selectListener with a null view and position 0.
 * Cancel only dismisses.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorvara.callback.BaseViewHolder.ClickListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.TagListHolder;

import java.util.List;

/**
 * 推荐活动对话框
 */

public class RecommendPartyDialog extends Dialog{
	TagListHolder partyList;
	
	View cancelView;
	View confirmView;
	
	PartyDetail selectedParty;
	ClickListener selectListener;
	
	public RecommendPartyDialog(Context context) {
		super(context, R.style.dialog_common);
		
		this.setContentView(R.layout.dlg_recommend_partys);
		
		cancelView = this.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendPartyDialog.this.dismiss();
			}
		});
		
		confirmView = this.findViewById(R.id.tv_confirm);
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendPartyDialog.this.dismiss();
				if(selectListener != null){
					selectListener.onItemClick(null, selectedParty, 0);
				}
			}
		});
		
		partyList = new TagListHolder(this.findViewById(R.id.layout_tiled));
		// The click listener is handed over through setTag. The cast assumes every bound item is a
		// PartyDetail; any other item makes a tap throw ClassCastException.
		partyList.setTag(new ClickListener() {
			
			@Override
			public void onItemClick(View v, Object carrier, int pos) {
				selectedParty = (PartyDetail) carrier;
			}
		});
	}
	
	public void setItems(List<?> parties){
		// selectedParty is not cleared here, so a tap made before new items are set still counts
		// when the user confirms.
		partyList.bind(parties, 0);
	}
	
	public void setSelectListener(ClickListener l){
		selectListener = l;
	}

}
