/*
 * Collects a short custom tag. The text box is capped by MaxLengthFilter. Confirm hands non-empty
 * text to the listener before closing, while cancel only closes.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class CustomTagDialog extends Dialog {
	EditText editText;
	View cancelView;
	View confirmView;
	PopupHelper.ResultCallback listener;

	public CustomTagDialog(Context context) {
		super(context, R.style.dialog_common);
		setContentView(R.layout.dlg_customtag);

		cancelView = findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		confirmView = findViewById(R.id.tv_confirm);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text=editText.getText().toString();
				// Empty text is never reported; the dialog closes either way.
				if(listener!=null&&StringUtil.isNotEmpty(text)){
					listener.onResult(view, text);
				}
				dismiss();
			}
		});

		editText = (EditText) findViewById(R.id.edittext);
		// The limit of 20 is in the units FormatUtil.byteLength counts, which need not be
		// characters.
		editText.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
	}

	public void setListener(PopupHelper.ResultCallback listener) {
		this.listener = listener;
	}

	public static class MaxLengthFilter implements InputFilter {
		private final int maxLength;

		public MaxLengthFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Room left in the field; when none is left, the insert is replaced by an empty string
			// and so rejected.
			int keep = maxLength - FormatUtil.byteLength(dest.toString());
			if (keep > 0) {
				int i = 0;
				// Grows a prefix of the insert one char at a time and returns the first one that
				// fills the remaining room. With one unit per char, keep 2 and source "abc" tries
				// "" and "a", then returns "ab"; with source "ab" the loop stops at "a" and all of
				// "ab" is accepted.
				for (i = 0; i < end - start; i++) {
					String prefix = source.subSequence(start, start + i).toString();

					if (keep <= FormatUtil.byteLength(prefix)) {
						return prefix;
					}
				}
				// Returning null tells the framework to accept the source unchanged.
				return null;
			} else return "";
		}
	}

}
