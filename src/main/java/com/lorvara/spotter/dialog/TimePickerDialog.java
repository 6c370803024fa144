/*
 * A bottom-sheet date and time picker built as a DialogFragment. Builder fills a WheelConfig, and
 * build() passes it to create(), which also stores it in the fragment arguments so onCreate can
 * restore it after the system recreates the fragment. onCreateDialog inflates the view and binds
 * the year, month, day, hour and minute wheels to a TimeWheelAdapter. onResume sizes the window.
 * Confirm turns the wheel values into epoch milliseconds for the listener and then dismisses.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.wheel.WheelConfig;
import com.lorvara.spotter.commonview.wheel.WheelTime;
import com.lorvara.spotter.commonview.wheel.WheelView;
import com.lorvara.spotter.commonview.wheel.adapter.TimeWheelAdapter;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {
	private TimeWheelAdapter picker;
	private long timeMillis;
	WheelConfig options;
	PopupHelper.ResultCallback listener;

	private static TimePickerDialog create(WheelConfig options) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.setOptions(options);
		// Kept in the arguments too, so a fragment the system recreates finds them again.
		Bundle args = new Bundle();
		args.putSerializable("options", options);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the options back from the arguments, the copy that survives recreation. The
		// listener is not stored there, so it must be set again on a recreated fragment.
		options = (WheelConfig) getArguments().getSerializable("options");
		// Keeps the keyboard hidden on the host activity's window.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		Window dialogWindow = getDialog().getWindow();
		// Applied on every resume: full width, 230dp tall and pinned to the bottom.
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dp2px(230, getContext()));
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	public int dp2px(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	private void setOptions(WheelConfig options) {
		this.options = options;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// The content view is built from options, which onCreate has restored by this point
		// because the fragment lifecycle calls onCreate before onCreateDialog.
		dialog.setContentView(createContentView());
		return dialog;
	}

	View createContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dlg_timepicker, null);
		TextView button = view.findViewById(R.id.tv_cancel);
		button.setTextColor(options.cancelColor);
		button.setOnClickListener(this);
		button = view.findViewById(R.id.tv_confirm);
		button.setTextColor(options.confirmColor);
		button.setOnClickListener(this);
		view.findViewById(R.id.layout_title).setBackgroundColor(options.titleBackground);
		picker = new TimeWheelAdapter(getContext(), options);
		picker.bindWheels((WheelView) view.findViewById(R.id.year),
				(WheelView) view.findViewById(R.id.month),
				(WheelView) view.findViewById(R.id.day),
				(WheelView) view.findViewById(R.id.hour),
				(WheelView) view.findViewById(R.id.minute));
		return view;
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this handler; any other id is ignored.
		switch (view.getId()) {
			case R.id.tv_cancel:
				dismiss();
				break;
			case R.id.tv_confirm:
				confirm();
				break;
		}
	}

	void confirm() {
		Calendar calendar=Calendar.getInstance();
		// Clearing first zeroes seconds and milliseconds, so the result falls on an exact minute.
		calendar.clear();
		calendar.set(Calendar.YEAR, picker.getYear());
		// The minus one maps the picker's month to Calendar's zero-based month: a picked 3 becomes
		// Calendar.MONTH 2, which is March.
		calendar.set(Calendar.MONTH, picker.getMonth()-1);
		calendar.set(Calendar.DAY_OF_MONTH, picker.getDay());
		calendar.set(Calendar.HOUR_OF_DAY, picker.getHour());
		calendar.set(Calendar.MINUTE, picker.getMinute());
		timeMillis=calendar.getTimeInMillis();
		if (listener != null) {
			// The result is passed as a boxed Long of epoch milliseconds, built in the default
			// time zone.
			listener.onResult(null,timeMillis);
		}
		dismiss();
	}

	public void setListener(PopupHelper.ResultCallback listener) {
		this.listener = listener;
	}

	public static class Builder {


		WheelConfig options;

		public Builder() {
			options = new WheelConfig();
		}

		public Builder setPrimaryColor(int val) {
			options.primaryColor = val;
			return this;
		}

		public Builder setSecondaryColor(int val) {
			options.secondaryColor = val;
			return this;
		}

		public Builder setTitleColor(int val) {
			options.titleColor = val;
			return this;
		}

		public Builder setCyclic(boolean val) {
			options.cyclic = val;
			return this;
		}

		/**
		 * Min, max and default times are taken as epoch milliseconds and wrapped in WheelTime.
		 */
		public Builder setMinTime(long val) {
			options.minTime = new WheelTime(val);
			return this;
		}

		public Builder setMaxTime(long val) {
			options.maxTime = new WheelTime(val);
			return this;
		}

		public Builder setDefaultTime(long val) {
			options.defaultTime = new WheelTime(val);
			return this;
		}

		/**
		 * Unit labels are static fields on WheelTime, so they apply to every picker in the
		 * process, not only to this builder's.
		 */
		public Builder setYearUnit(String val) {
			WheelTime.yearUnit = val;
			return this;
		}

		public Builder setMonthUnit(String val) {
			WheelTime.monthUnit = val;
			return this;
		}

		public Builder setDayUnit(String val) {
			WheelTime.dayUnit = val;
			return this;
		}

		public Builder setHourUnit(String val) {
			WheelTime.hourUnit = val;
			return this;
		}

		public Builder setMinuteUnit(String val) {
			WheelTime.minuteUnit = val;
			return this;
		}


		public TimePickerDialog build() {
			return TimePickerDialog.create(options);
		}
	}
}
