package com.lorvara.spotter.commonview;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * The eye of a password field: each tap shows or hides the password, keeping the cursor at the
 * end, and the eye is selected while the password shows.
 */
public class EyeClickListener implements View.OnClickListener {
	final LocoPwdEditable editable;

	public EyeClickListener(LocoPwdEditable editable) {
		this.editable = editable;
	}

	@Override
	public void onClick(View view) {
		editable.passwordVisible = !editable.passwordVisible;
		editable.editText.setTransformationMethod(editable.passwordVisible ? null : PasswordTransformationMethod.getInstance());
		editable.editText.setSelection(editable.editText.getText().length());
		editable.eyeView.setSelected(editable.passwordVisible);
	}
}
