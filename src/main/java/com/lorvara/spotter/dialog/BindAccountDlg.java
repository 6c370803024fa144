/*
 * Shows a dialog that collects a user name, password and email, and posts them as request 61 to
 * bind an account. Typing in the user field schedules a delayed request 49. The error code in its
 * reply is stored in checkState, which the submit button reads before sending. The dialog is
 * itself the listener for request 61. On a reply without error it stores login type 0, the user
 * name and the display name in AppPreferences, then passes the same event to the listener given
 * through setResultListener.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.LocoEditable;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.CheckUserRequest;
import com.lorvara.spotter.datacenter.UpgradeRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class BindAccountDlg extends Dialog implements ItemEventListener {
	LocoEditable userField,passwordField,emailField;
	/**
	 * Holds the latest user-name check result, where 0 means no known problem. It is reset to 0 on
	 * every edit, so a result for an earlier name is cleared as soon as the name changes.
	 */
	JsonModel checkState = new JsonModel();
	Handler handler;
	ItemEventListener resultListener;
	public BindAccountDlg(Context context){
		super(context, R.style.dialog_register);
		setContentView(R.layout.dlg_bindaccount);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_animationStyle);

		// Created on the thread running the constructor, so the delayed check task runs on that
		// thread's looper.
		handler = new Handler();

		userField = (LocoEditable)findViewById(R.id.xetuser);
		userField.getEditText().setHint(getContext().getString(R.string.hintuser));
		userField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		userField.getEditText().addTextChangedListener(new TextWatcher() {

            // Last text seen by afterTextChanged. The delayed task reads it when it fires, so it
            // checks the name as it stood after the final edit.
            String text;
            // asks the server whether the typed user name can be used
            Runnable task = new Runnable() {
                @Override
                public void run () {
                    // An empty field sends no request and leaves the stored code at 0.
                    if (StringUtil.isNotEmpty(text)) {
                        CheckUserRequest checkRequest = new CheckUserRequest();
                        checkRequest.setUser(text);
                        RequestHelper.getRequest(49, checkRequest, new ItemEventListener() {
                            @Override
                            public void onItemEvent(int type) {

                            }

                            @Override
                            public void onItemEvent(int type, Object obj, Object extra) {
                                JsonModel json = (JsonModel) obj;
                                // Only the error code is kept. Submit maps 1 and 2 to its two
                                // refusal messages and lets any other value through.
                                checkState.setErrorCode(json.getErrorCode());
                            }

                            @Override
                            public void onItemEvent(int type, Object obj) {

                            }
                        });
                    }
                }
            };

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
                text = s.toString();
				checkState.setErrorCode(0);
				// run the check only once typing has paused
				if (handler != null) {
					// Removing the pending task before posting again restarts the 1500 ms wait.
					// Typing "bob" quickly posts three times, but only one check runs, 1.5 s after
					// the last letter.
					handler.removeCallbacks(task);
					handler.postDelayed(task, 1500);
				}
			}
		});
		passwordField = (LocoEditable)findViewById(R.id.xetpwd);
		passwordField.getEditText().setHint(getContext().getString(R.string.hintpwd));
		passwordField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		passwordField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		emailField = (LocoEditable)findViewById(R.id.xetemail);
		emailField.getEditText().setHint(getContext().getString(R.string.hintemail));
		emailField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		emailField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		
		Button cancelButton = (Button)findViewById(R.id.xbtncancel);
		
		Button submitButton = (Button)findViewById(R.id.xbtnRegister);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {						
				// All three values are trimmed, so a field holding only spaces counts as empty.
				String user_str = userField.getEditText().getEditableText().toString().trim();
				String passwd_str =  passwordField.getEditText().getEditableText().toString().trim();
				String email_str = emailField.getEditText().getEditableText().toString().trim();

				if (user_str.equals("") || passwd_str.equals("") || email_str.equals("")){
						HandlerRegistry.showToast(v.getContext().getApplicationContext(), getContext().getString(R.string.fullreginfo));
						return;
				}
				// Until the check reply arrives the code is still 0, so a quick submit is not
				// stopped here.
				if (checkState.getErrorCode() == 1){
					HandlerRegistry.showToast(v.getContext().getApplicationContext(), v.getContext().getString(R.string.regerr_exists));
					return;
				}else if (checkState.getErrorCode() == 2){
					HandlerRegistry.showToast(v.getContext().getApplicationContext(), v.getContext().getString(R.string.regerr_frequently));
					return;
				}
				if (!StringUtil.isValidEmail(email_str)){
					HandlerRegistry.showToast(v.getContext().getApplicationContext(), v.getContext().getString(R.string.email_format_error));
					return;
				}
				UpgradeRequest reg = new UpgradeRequest();
				reg.setUser(user_str);
				// The password is sent as the MD5 hex of its trimmed bytes, not as typed text.
				reg.setPasswd(FormatUtil.md5Hex(passwd_str.getBytes()));
				reg.setEmail(email_str);
				// The reply comes back to this dialog's three-argument onItemEvent with type 61.
				RequestHelper.postRequest(61, reg, BindAccountDlg.this);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Optional. When unset, a successful bind still saves the preferences but notifies nobody.
	 */
	public void setResultListener(ItemEventListener listener){
		resultListener = listener;
	}

	@Override
	public void onItemEvent(int type) {

	}

	@Override
	public void onItemEvent(int type, Object obj, Object extra) {
		// Only type 61 is handled. A reply with an error shows nothing and leaves the dialog open.
		switch (type){
			case 61:
				User usr = (User)obj;
				if (!usr.hasError()) {
					// Saved before the listener is called, so the listener can read the new values
					// from AppPreferences.
					AppPreferences.setLoginType(getContext(), 0);
					AppPreferences.setUsername(getContext(), usr.getUsername());
					AppPreferences.setNickname(getContext(), usr.getDisplayName());
					if (resultListener != null)
						resultListener.onItemEvent(type,obj,extra);
				}
				break;
		}
	}

	@Override
	public void onItemEvent(int type, Object obj) {
		// Every two-argument callback, whatever its type, shows the network error toast.
		HandlerRegistry.showToast(getContext().getApplicationContext(), getContext().getString(R.string.neterror));
	}
}
