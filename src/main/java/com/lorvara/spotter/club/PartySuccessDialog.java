/*
 * Shows the signup-success dialog from dlg_partysuccess, with a close icon and three text actions
 * for picture, QR code and share. The constructor wires each action to forward its click to
 * whatever listener the caller has set through the matching setter. Listeners can therefore be set
 * or replaced after construction, and a click with no listener set does nothing. The close icon
 * only dismisses the dialog.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;

/**
 * 报名成功对话框
 */

public class PartySuccessDialog extends Dialog{
	String message;
	
	View closeView;
	TextView asPicView;
	TextView qrCodeView;
	TextView shareView;
	
	View.OnClickListener shareListener;
	View.OnClickListener qrCodeListener;
	View.OnClickListener picListener;
	
	public PartySuccessDialog(Context context) {
		super(context, R.style.dialog_common);
		
		// setContentView must run before the findViewById calls; otherwise they return null and
		// the setOnClickListener calls below throw.
		this.setContentView(R.layout.dlg_partysuccess);
		
		closeView = this.findViewById(R.id.iv_close);
		asPicView = (TextView) this.findViewById(R.id.tv_as_pic);
		shareView = (TextView) this.findViewById(R.id.tv_share);
		qrCodeView = (TextView) this.findViewById(R.id.tv_qrcode);

		// Each wrapper reads the listener field at click time, not when it is built, which is why
		// the setters can be called in any order after construction.
		asPicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picListener != null){
					picListener.onClick(v);
				}
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PartySuccessDialog.this.dismiss();
			}
		});
		
		qrCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(qrCodeListener != null){
					qrCodeListener.onClick(v);
				}
			}
		});
		
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareListener != null){
					shareListener.onClick(v);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Passing null makes the share action a no-op again; the QR code and picture setters behave
	 * the same way.
	 */
	public void setShareListener(View.OnClickListener l){
		shareListener = l;
	}
	
	public void setQrCodeListener(View.OnClickListener l){
		qrCodeListener = l;
	}
	
	public void setPicListener(View.OnClickListener l){
		picListener = l;
	}
}
