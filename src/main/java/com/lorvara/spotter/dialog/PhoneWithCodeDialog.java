/*
 * Shows a dialog that takes a phone number and an SMS check code. The request-code label sends
 * request 48 with an action chosen from dialogType. It then runs a Timer that counts down 60
 * seconds on the label and blocks new requests meanwhile. The reply to request 48 is kept in
 * smsResponse, or cleared along with the countdown when it carries an error. Confirm needs a
 * phone, a kept reply and a code, and hands the three values in a Bundle to the confirm listener.
 * Dismissing stops the countdown and restores the label.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.SendMsgRequest;
import com.lorvara.spotter.datacenter.SmsIdResult;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneWithCodeDialog extends Dialog implements ItemEventListener{
	View phoneLayout;
	LocoEditable phoneField;
	View checkCodeLayout;
	LocoEditable checkCodeField;
	TextView requestCodeView;
	TextView confirmButton;
	/**
	 * Both are replaced on each new request and set to null once stopped.
	 */
	Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * Seconds left before another code may be requested. Any value above 0 makes the request label
	 * ignore taps.
	 */
	int countdown;
	/**
	 * Non-null only after a request 48 reply without error. Confirm refuses to proceed while it is
	 * null.
	 */
	SmsIdResult smsResponse;
	ItemEventListener resultListener;
	View.OnClickListener confirmListener;
	// 1 = bind, 2 = modify, 3 = login, anything else = reset
	int dialogType = 1;
	
	public PhoneWithCodeDialog(Context context) {
		super(context, R.style.dialog_register);
		
		setContentView(R.layout.dlg_phone_with_code);
		initViews();
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the countdown lets a reopened dialog request a code at once.
				resultListener = null;
				countdown = 0;
				requestCodeView.setText(R.string.requestcode);
				if (countdownTask != null){
					countdownTask.cancel();
					countdownTask = null;					
				}
				if (countdownTimer != null){
					countdownTimer.cancel();
					countdownTimer.purge();
					countdownTimer = null;
				}
			}
		});
	}
	public void initViews(){
		phoneLayout = findViewById(R.id.layout_phone);
		phoneField = (LocoEditable)findViewById(R.id.et_phone);
		phoneField.getEditText().setHint(R.string.hintphone);
		// The phone is limited to 11 characters and the check code to 10, both with the phone
		// keypad.
		phoneField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		phoneField.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		
		checkCodeLayout = findViewById(R.id.layout_checkcode);
		checkCodeField = (LocoEditable)findViewById(R.id.et_checkcode);
		checkCodeField.setTextHint(R.string.hint_checkcode);
		checkCodeField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		checkCodeField.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		
		requestCodeView = (TextView)findViewById(R.id.tv_checkcode);
		requestCodeView.setText(R.string.requestcode);
		requestCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (countdown > 0)
					return;				
				
				String phone = phoneField.getText();
				
				if (!StringUtil.isNotEmpty(phone)){
					HandlerRegistry.showToast(getContext().getApplicationContext(), getContext().getString(R.string.alert_noPhone));
					return;
				}
				if (StringUtil.isNotEmpty(phone)) {
					SendMsgRequest msgReq = new SendMsgRequest();
					msgReq.setPhone(phone);

					// Type 2 sends the same "bind" action as type 1. Type 3 sends "login", and any
					// other value sends "reset".
					if (dialogType == 1 || dialogType == 2){
						msgReq.setAction("bind");
					}else if (dialogType == 3){
						msgReq.setAction("login");
					}else{
						msgReq.setAction("reset");
					}
					
					// The request goes out before the countdown starts, so a failed reply can
					// arrive mid-count and stop it in onItemEvent.
					RequestHelper.getRequest(48, msgReq, PhoneWithCodeDialog.this);
					
					// block new requests for 60 seconds and show the remaining time
					countdown = 60;
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer.purge();
					}
					countdownTimer = new Timer();
					countdownTask = new TimerTask() {
						
						@Override
						public void run() {
							// Runs on the Timer thread. The label update is posted to the view so
							// it happens on the UI thread.
							countdown--;
							checkCodeField.post(new Runnable() {
								
								@Override
								public void run() {
									// With a delay of 0 the first tick runs at once: 60 becomes 59
									// and "59s" shows. The 60th tick, about 59 s later, reaches 0
									// and restores the label.
									if (countdown > 0){
										requestCodeView.setText(countdown + "s");
									}else{
										if (countdownTimer != null){
											countdownTimer.cancel();
											countdownTimer.purge();
											countdownTimer = null;
										}
										if (countdownTask != null){
											countdownTask.cancel();
											countdownTask = null;
										}
										requestCodeView.setText(R.string.requestcode);
									}
								}
							});
						}
					};
					countdownTimer.schedule(countdownTask, 0, 1000);
				}
			}
		});
		View cancelButton = findViewById(R.id.xbtncancel);
		confirmButton = (TextView)findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String phone = phoneField.getText().trim();
				String checkCode = checkCodeField.getText().trim();
				if (!StringUtil.isNotEmpty(phone)){
					HandlerRegistry.showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.alert_noPhone));
					return;
				}
				// Checked before the code, so a user who typed a code without a successful request
				// gets the no-request-code message.
				if (smsResponse == null){
					HandlerRegistry.showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.alert_noRequestcode));
					return;
				}
				if (!StringUtil.isNotEmpty(checkCode)){
					HandlerRegistry.showToast(getContext().getApplicationContext(), getContext().getResources().getString(R.string.alert_noCheckcode));
					return;
				}
				// Without a confirm listener the tap does nothing. The listener reads the Bundle
				// from the clicked view's tag under the keys phone, checkcode and smsid.
				if (confirmListener != null && smsResponse != null){
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("checkcode", checkCode);
					bundle.putString("smsid", smsResponse.getSmsId());
					view.setTag(bundle);
					confirmListener.onClick(view);
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	/**
	 * Must run after the constructor, which creates confirmButton. Other types keep the layout's
	 * button text and only change the SMS action.
	 */
	public void setDialogType(int type){
		dialogType = type;
		switch (type) {
		case 1:
			confirmButton.setText(getContext().getString(R.string.bind));
			break;
		case 2:
			
			confirmButton.setText(getContext().getString(R.string.modify));
			
			break;
		case 3:
			
			confirmButton.setText(getContext().getString(R.string.btnLogin));
			
			break;

		default:
			break;
		}
	}
	public void setConfirmListener(View.OnClickListener listener){
		confirmListener = listener;
	}
	@Override
	public void onItemEvent(int type) {
		
	}

	@Override
	public void onItemEvent(int type, Object reply, Object extra) {
		switch (type) {
		case 48:
			smsResponse = (SmsIdResult) reply;
			// On error the server message is shown and the countdown is dropped, so the user can
			// ask again without waiting.
			if (smsResponse.hasError()){
				HandlerRegistry.showToast(getContext().getApplicationContext(), smsResponse.getMessage());
				smsResponse = null;
				if (countdownTimer != null){
					countdownTimer.cancel();
					countdownTimer = null;
				}
				countdownTask = null;
				countdown = 0;
				requestCodeView.setText(R.string.requestcode);
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int what, Object obj) {
		
	}

}
