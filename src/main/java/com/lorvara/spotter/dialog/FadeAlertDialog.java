/*
 * Shows a countdown to a deadline set with setHours. onCreate paints the remaining time at once
 * and starts a one-second loop that repaints until the dialog stops showing.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class FadeAlertDialog extends Dialog {
	TextView timeView;
	TextView tipView;
	View closeButton;
	Date deadline;
	public FadeAlertDialog(Context context) {
		super(context, R.style.dialog_common);
		setContentView(R.layout.dlg_fadealert);
		tipView=(TextView) findViewById(R.id.tv_tip);
		timeView=(TextView) findViewById(R.id.tv_time);
		closeButton=findViewById(R.id.tv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateCountdown();
		startCountdown();
	}

	/**
	 * Call before show, because onCreate reads deadline for the first update; 2 hours puts the
	 * deadline 7,200,000 ms ahead.
	 */
	public void setHours(int hours){
		tipView.setText(getContext().getString(R.string.fade_help,""+hours));
		deadline=new Date(System.currentTimeMillis()+hours*3600*1000);
	}

	void startCountdown() {
		timeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each tick queues the next one only while the dialog is showing, so dismissing
				// ends the loop within one more tick.
				if (isShowing()) {
					updateCountdown();
					startCountdown();
				}
			}
		}, 1000);
	}

	void updateCountdown() {
		int seconds = (int) DateUtils.secondsUntil(deadline);
		// After the deadline has passed, the last value shown stays on screen.
		if (seconds >= 0) {
			timeView.setText(DateUtils.formatDuration(seconds));
		}
	}
}
