package com.lorvara.spotter.commonview;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes radio buttons that sit in different parents exclusive: checking one unchecks the others.
 */
public class RadioGroupHelper implements CompoundButton.OnCheckedChangeListener {
	final List<RadioButton> buttons = new ArrayList<RadioButton>();

	public RadioGroupHelper add(RadioButton button) {
		buttons.add(button);
		button.setOnCheckedChangeListener(this);
		return this;
	}

	public void select(RadioButton button) {
		button.setChecked(true);
	}

	/**
	 * The checked button, or null when none is.
	 */
	public RadioButton getSelected() {
		for (RadioButton button : buttons) {
			if (button.isChecked()) return button;
		}
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (!checked) return;
		for (RadioButton other : buttons) {
			if (other != button) other.setChecked(false);
		}
	}
}
