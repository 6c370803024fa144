/*
 * Shows the ticket dialog from dlg_party_ticket. Tapping the tip performs a click on the detail
 * view, so both lead to broadcasting an empty message with code 14097 through HandlerRegistry,
 * followed by a dismiss. The close view only dismisses.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.SpanUtils;

public class PartyTicketDialog extends Dialog{

	View closeView;
	TextView tipView;
	TextView detailView;
	
	public PartyTicketDialog(Context context) {
		super(context, R.style.dialog_common);
		
		this.setContentView(R.layout.dlg_party_ticket);
		
		closeView = this.findViewById(R.id.tv_close);
		detailView = (TextView) this.findViewById(R.id.tv_detail);
		
		tipView = (TextView) this.findViewById(R.id.tv_tip);
		tipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick reuses the detail view's listener, so the tip and the detail view
				// send the same broadcast and dismiss.
				detailView.performClick();
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PartyTicketDialog.this.dismiss();
			}
		});
		
		detailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看详情
				HandlerRegistry.broadcastEmpty(14097);
				PartyTicketDialog.this.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	} 
	
	/**
	 * The tip is followed by a fixed line pointing to the joined-party list. That line and the
	 * substring passed second go to createColorSpanAt together with the bluedim color.
	 */
	public void  setTipText(String tip){
		Spannable span = SpanUtils.createColorSpanAt(tip + "\n你可以前往主页左上角的个人中心-我参加的活动中查看", 
				"个人中心-我参加的活动", getContext().getResources().getColor(R.color.bluedim));
		tipView.setText(span);
	}
}
