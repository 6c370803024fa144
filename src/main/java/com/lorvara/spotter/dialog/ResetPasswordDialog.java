/*
 * Shows a two-tab password reset dialog. The phone tab resets with a phone number, an SMS check
 * code and a new password; the account tab uses only an account name and an email. Tab clicks set
 * mode and swap the visible inputs, hiding the password field on the account tab. The reset button
 * validates the inputs that mode selects and sends a ResetPasswordRequest to the listener from
 * setListener. The code button sends a SendMsgRequest of type "reset" with this dialog as
 * callback, runs a 60-second Timer countdown and keeps the SmsIdResult reply, whose SMS id phone
 * resets send.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.ResetPasswordRequest;
import com.lorvara.spotter.datacenter.SendMsgRequest;
import com.lorvara.spotter.datacenter.SmsIdResult;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordDialog extends Dialog implements ItemEventListener {
	TextView tabPhone;
	TextView tabAccount;
	View layoutPhone;
	LocoEditable phoneInput;

	LocoEditable accountInput;
	LocoEditable passwordInput;

	View layoutCheckcode;
	LocoEditable checkcodeInput;
	TextView checkcodeButton;

	LocoEditable emailInput;

	Timer timer;
	/**
	 * Seconds left before another code may be requested. It is above zero only while a countdown
	 * runs and is reset to 0 by an error reply.
	 */
	int countdown;
	TimerTask timerTask;

	/**
	 * Last code reply. It stays null until a reply arrives and returns to null on an error reply;
	 * phone resets refuse to send while it is null.
	 */
	SmsIdResult response;
	/**
	 * Receives the reply to the reset request. It is set through setListener and cleared on
	 * dismiss, and nothing is sent while it is null.
	 */
	ItemEventListener listener;

	// 2: reset by phone, 1: reset by account and email
	int mode = 2;

	public ResetPasswordDialog(Context context) {
		super(context, R.style.dialog_register);
		setContentView(R.layout.dlg_resetpwd);
		initViews();
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dropping the listener and stopping the timer keeps later button clicks and
				// countdown ticks from acting on a dismissed dialog.
				listener = null;
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
			}
		});
	}

	public void initViews() {
		tabPhone = (TextView) findViewById(R.id.tv_tab1);
		tabAccount = (TextView) findViewById(R.id.tv_tab2);

		tabPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 2;
				tabPhone.setTextColor(getContext().getResources().getColor(R.color.dark));
				tabAccount.setTextColor(getContext().getResources().getColor(R.color.graydark));

				layoutPhone.setVisibility(View.VISIBLE);
				layoutCheckcode.setVisibility(View.VISIBLE);
				// The new password is needed only for a phone reset, so it is shown on this tab
				// and hidden on the account tab.
				passwordInput.setVisibility(View.VISIBLE);

				accountInput.setVisibility(View.GONE);
				emailInput.setVisibility(View.GONE);
			}
		});

		tabAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 1;
				tabPhone.setTextColor(getContext().getResources().getColor(R.color.graydark));
				tabAccount.setTextColor(getContext().getResources().getColor(R.color.dark));

				layoutPhone.setVisibility(View.GONE);
				layoutCheckcode.setVisibility(View.GONE);
				passwordInput.setVisibility(View.GONE);

				accountInput.setVisibility(View.VISIBLE);
				emailInput.setVisibility(View.VISIBLE);
			}
		});

		layoutPhone = findViewById(R.id.layout_phone);
		phoneInput = (LocoEditable) findViewById(R.id.et_phone);
		phoneInput.getEditText().setHint(R.string.hintphone);
		phoneInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

		accountInput = (LocoEditable) findViewById(R.id.et_account);
		accountInput.getEditText().setHint(R.string.hintaccount);
		accountInput.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20), new LocoEditable.AllowedCharFilter() });
		accountInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

		passwordInput = (LocoEditable) findViewById(R.id.et_pwd);
		passwordInput.getEditText().setHint(R.string.hint_newpwd);
		passwordInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		passwordInput.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		emailInput = (LocoEditable) findViewById(R.id.et_email);
		emailInput.getEditText().setHint(R.string.hintemail);
		emailInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
		emailInput.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

		layoutCheckcode = findViewById(R.id.layout_checkcode);
		checkcodeInput = (LocoEditable) findViewById(R.id.et_checkcode);
		checkcodeInput.setTextHint(R.string.hint_checkcode);
		checkcodeInput.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		checkcodeInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

		checkcodeButton = (TextView) findViewById(R.id.tv_checkcode);
		checkcodeButton.setText(R.string.requestcode);
		checkcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the countdown runs, a click does nothing. Only a non-empty phone number
				// starts a request and a new countdown.
				if (countdown <= 0) {
					String phone = phoneInput.getText();
					if (StringUtil.isNotEmpty(phone)) {
						SendMsgRequest request = new SendMsgRequest();
						request.setPhone(phone);
						request.setType("reset");
						RequestHelper.getRequest(48, request,
								ResetPasswordDialog.this);
						// 60 second countdown before the code can be requested again
						countdown = 60;
						// Cancels the previous timer first, so an old task cannot keep
						// decrementing countdown next to the new one.
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						timer = new Timer();
						timerTask = new TimerTask() {

							@Override
							public void run() {
								// The tick runs off the UI thread and posts the button update
								// through checkcodeInput. With countdown at 60, the first tick
								// shows "59s" and the tick that reaches 0 restores the request
								// text and stops the timer.
								countdown--;
								checkcodeInput.post(new Runnable() {
									@Override
									public void run() {

										if (countdown > 0) {
											checkcodeButton.setText(countdown + "s");
										} else {
											if (timer != null) {
												timer.cancel();
												timer.purge();
												timer = null;
											}
											if (timerTask != null) {
												timerTask.cancel();
												timerTask = null;
											}

											checkcodeButton.setText(R.string.requestcode);
										}
									}
								});
							}
						};
						// Starts immediately and repeats every 1000 ms.
						timer.schedule(timerTask, 0, 1000);
					} else if (!StringUtil.isNotEmpty(phone)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getString(R.string.alert_noPhone));
					}
				}
			}
		});

		View closeButton = findViewById(R.id.xbtncancel);
		View resetButton = findViewById(R.id.xbtnreset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read in both modes, but only the phone branch checks it or sends it.
				String password = passwordInput.getEditText().getText().toString().trim();

				if (mode == 1) {
					String id = accountInput.getEditText().getText().toString().trim();
					String email = emailInput.getEditText().getText().toString().trim();
					// Account mode checks only the name, then that the email is present and well
					// formed. No password or code is involved.
					if (!StringUtil.isNotEmpty(id)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noId));
					} else if (!StringUtil.isNotEmpty(email)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noEmail));
					} else if (!StringUtil.isEmail(email)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.email_format_error));
					} else if (listener != null) {
						ResetPasswordRequest request = new ResetPasswordRequest();
						request.setType(mode);
						// The account-mode request carries the mode, the account name and the
						// email.
						request.setUser(id);
						request.setEmail(email);
						RequestHelper.getRequest(46, request, listener);
					}
				} else {
					String phone = phoneInput.getText().trim();
					String code = checkcodeInput.getText().trim();

					if (!StringUtil.isNotEmpty(phone)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noPhone));
					} else if (!StringUtil.isNotEmpty(password)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noPwd));
					} else if (response == null) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noRequestcode));
					} else if (!StringUtil.isNotEmpty(code)) {
						HandlerRegistry.showToast(getContext().getApplicationContext(),
								getContext().getResources().getString(R.string.alert_noCheckcode));
					} else if (listener != null && response != null) {
						ResetPasswordRequest request = new ResetPasswordRequest();
						request.setType(mode);
						request.setUser(phone);
						request.setCode(code);
						// The new password is sent only as the MD5 hex digest of its bytes in the
						// platform default charset.
						request.setPassword(FormatUtil.md5Hex(password.getBytes()));
						request.setSmsId(response.getSmsId());
						RequestHelper.getRequest(46, request, listener);
					}
				}

			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(ItemEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemEvent(int type) {
	}

	@Override
	public void onItemEvent(int type, Object response, Object extra) {
		// Handles only type 48, the reply to the code request; every other type is ignored.
		switch (type) {
		case 48:
			this.response = (SmsIdResult) response;
			// An error reply shows the server message, clears response, stops the timer and zeroes
			// countdown, so the request button works again at once.
			if (this.response.hasError()) {
				HandlerRegistry.showToast(getContext().getApplicationContext(), this.response.getMessage());
				this.response = null;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timerTask = null;
				countdown = 0;
				checkcodeButton.setText(R.string.requestcode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemEvent(int type, Object response) {
	}

}
