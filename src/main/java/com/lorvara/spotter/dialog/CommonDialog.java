/*
 * A reusable confirm/cancel prompt. The constructor inflates the layout and attaches fixed click
 * handlers to both buttons. The chainable setters only change text, visibility and the optional
 * listeners those handlers call. Each button runs its listener, if any, and then always dismisses,
 * so callers never close the dialog themselves.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class CommonDialog extends Dialog {

	private TextView contentView;
	private TextView cancelButton;
	/**
	 * Public, so callers can change these views directly beyond what the setters cover.
	 */
	public  TextView confirmButton;
	public CheckBox checkBox;
	View.OnClickListener cancelListener;
	View.OnClickListener confirmListener;

	public CommonDialog(Context context) {
		super(context, R.style.dialog_common);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_common);
		contentView = (TextView) findViewById(R.id.contentview);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller's listener runs before dismiss, while the dialog is still showing.
				if (cancelListener != null) {
					cancelListener.onClick(view);
				}
				dismiss();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (confirmListener != null) {
					confirmListener.onClick(view);
				}
				dismiss();
			}
		});
		// Marks confirm as selected from the start; nothing in this class clears it.
		confirmButton.setSelected(true);

	}


	public CommonDialog setContent(String text) {
		contentView.setText(text);
		return this;
	}


	public CommonDialog setCancelVisible(boolean visible) {
		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
			cancelButton.setVisibility(View.GONE);
		}
		return this;
	}

	public CommonDialog setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public CommonDialog setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
		return this;
	}

	/**
	 * A null listener still closes the dialog on tap, because the fixed handler checks for null
	 * before calling it.
	 */
	public CommonDialog setConfirm(String text, View.OnClickListener listener) {
		confirmButton.setText(text);
		setConfirmListener(listener);
		return this;
	}

	public CommonDialog setCancel(String text, View.OnClickListener listener) {
		cancelButton.setText(text);
		setCancelListener(listener);
		return this;
	}

}
