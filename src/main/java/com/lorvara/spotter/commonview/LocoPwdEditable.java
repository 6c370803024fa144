/*
 * Password field built by inflating a layout into this frame; it exposes the layout's EditText and
 * wires an eye icon whose click listener receives this view.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.spotter.R;

public class LocoPwdEditable extends FrameLayout {

	EditText editText;

	ImageView eyeView;

	boolean passwordVisible = true;

	/**
	 * Delegates to the two-argument constructor with null attributes.
	 */
	public LocoPwdEditable(Context context) {
		this(context, null);
	}

	public LocoPwdEditable(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this frame as the root, so the layout's views become children here and the
		// findViewById calls below can reach them.
		mInflater.inflate(R.layout.loco_pwdeditable, this);
		editText = (EditText) findViewById(R.id.xettext);
		eyeView = (ImageView) findViewById(R.id.xiveye);
		eyeView.setOnClickListener(new EyeClickListener(LocoPwdEditable.this));
	}

	public EditText getEditText() {
		return editText;
	}
}
