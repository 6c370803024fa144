package com.lorvara.spotter.dialog;

import android.content.Context;

/**
 * A message with one button that closes it, as CommonDialog shows it with the cancel button
 * hidden; e.g. why a permission is needed after it was refused.
 */
public class MessageDialog extends CommonDialog {

	public MessageDialog(Context context) {
		super(context);
		setCancelVisible(false);
	}

	public MessageDialog setMessage(String message) {
		setContent(message);
		return this;
	}
}
