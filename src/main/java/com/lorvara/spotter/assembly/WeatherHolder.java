/*
 * Drives a weather card with four event buttons, each holding a SpinnerView tip, and four personal
 * count buttons. bind writes the item's four event counts, capped at "99+", and sets the tips'
 * enabled state from the item's enabled flag. It also sizes the background for the expanded or
 * collapsed layout. A tap on event button n reports n (1 to 4) to clickListener and spins that
 * tip, unless the holder is locked. setMyCounts and the switch click adjust the tips later; both
 * read item, so they need a prior bind.
 */
package com.lorvara.spotter.assembly;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.SpinnerView;
import com.lorvara.spotter.datacenter.WeatherInfo;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.lorvara.util.CoordTransform;

public class WeatherHolder extends BaseViewHolder {

	ImageTextView myButton1, myButton2, myButton3, myButton4; 
	ImageTextView event1Button, event2Button, event3Button, event4Button;
	SpinnerView event1Tip, event2Tip, event3Tip, event4Tip;
	
	View dividerView, noChangeWeatherView, weatherSwitchView, backgroundView;
	
	WeatherInfo2 item;
	
	Animator.AnimatorListener animatorListener;
	
	/**
	 * While true, taps on the event buttons are ignored entirely: there is no click report and no
	 * spin.
	 */
	boolean locked;
	
	public WeatherHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Spin length in milliseconds given to every tip on a tap, so 4 seconds.
	 */
	int durationMs = 4000;
	
	@Override
	public void initViews(View view) {
		backgroundView = view.findViewById(R.id.iv_bg);
		dividerView = view.findViewById(R.id.layout_divider);
		noChangeWeatherView = view.findViewById(R.id.layout_nochangeweather);
		weatherSwitchView = view.findViewById(R.id.iv_weatherswitch);
		noChangeWeatherView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling the item's flag also flips the four tips, which this handler keeps
				// enabled exactly when the item is disabled. A grey switch means the item is now
				// disabled.
				item.setEnabled(!item.isEnabled());
				event1Tip.setEnabled(!item.isEnabled());
				event2Tip.setEnabled(!item.isEnabled());
				event3Tip.setEnabled(!item.isEnabled());
				event4Tip.setEnabled(!item.isEnabled());
				if (!item.isEnabled()) {
					weatherSwitchView.setBackgroundResource(R.drawable.point_grey);
				} else {
					weatherSwitchView.setBackgroundResource(R.drawable.point_cyanblue);
				}
				
			}
		});
		
		event1Button = (ImageTextView) view.findViewById(R.id.itv_e1);
		event2Button = (ImageTextView) view.findViewById(R.id.itv_e2);
		event3Button = (ImageTextView) view.findViewById(R.id.itv_e3);
		event4Button = (ImageTextView) view.findViewById(R.id.itv_e4);
		
		event1Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null && !locked) {
					// The position passed is the button number, not the adapter position, so the
					// listener can tell which of the four events was chosen.
					clickListener.onItemClick(v, item, 1);
					event1Tip.setVisibility(View.VISIBLE);
					event1Tip.setDuration(durationMs);
					event1Tip.startSpin(0);
					
				}
			}
		});
		
        event2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null && !locked) {
					clickListener.onItemClick(v, item, 2);
					event2Tip.setVisibility(View.VISIBLE);
					event2Tip.setDuration(durationMs);
					event2Tip.startSpin(0);
				}
			}
		});
		
        event3Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null && !locked) {
					clickListener.onItemClick(v, item, 3);
					event3Tip.setVisibility(View.VISIBLE);
					event3Tip.setDuration(durationMs);
					event3Tip.startSpin(0);
				}
			}
		});
		
        event4Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null && !locked) {
					clickListener.onItemClick(v, item, 4);
					event4Tip.setVisibility(View.VISIBLE);
					event4Tip.setDuration(durationMs);
					event4Tip.startSpin(0);
				}
			}
		});
		
		myButton1 = (ImageTextView) view.findViewById(R.id.itv_me1);
		myButton2 = (ImageTextView) view.findViewById(R.id.itv_me2);
		myButton3 = (ImageTextView) view.findViewById(R.id.itv_me3);
		myButton4 = (ImageTextView) view.findViewById(R.id.itv_me4);		
		// The tips are created in code and added into their buttons' content, starting hidden. The
		// click handlers above read these fields only when tapped, so creating the tips after
		// setting the handlers works.
		event1Tip = new SpinnerView(view.getContext());
		event1Tip.setVisibility(View.GONE);
		event1Button.addContentView(event1Tip);
		
		event2Tip = new SpinnerView(view.getContext());
		event2Tip.setVisibility(View.GONE);
		event2Button.addContentView(event2Tip);
		
		event3Tip = new SpinnerView(view.getContext());
		event3Tip.setVisibility(View.GONE);
		event3Button.addContentView(event3Tip);
		
		event4Tip = new SpinnerView(view.getContext());
		event4Tip.setVisibility(View.GONE);
		event4Button.addContentView(event4Tip);
		
	}
	

	@Override
	public void bind(Object data, int position) {
		item = (WeatherInfo2) data;
		// A null item is still stored before returning, and the rest of the row keeps what it
		// showed before.
		if (item == null) return;
		
		// Tips are enabled exactly when the item is disabled, matching the switch click handler.
		if (item.isEnabled()) {

			
			event1Tip.setEnabled(false);
			event2Tip.setEnabled(false);
			event3Tip.setEnabled(false);
			event4Tip.setEnabled(false);

		} else {
			event1Tip.setEnabled(true);
			event2Tip.setEnabled(true);
			event3Tip.setEnabled(true);
			event4Tip.setEnabled(true);

			
		}
		
		// Counts up to 99 show as numbers: 99 shows "99", while 100 shows "99+".
		if (item.getSun() <= 99) {
			event1Button.setText(""+item.getSun());
		} else {
			event1Button.setText("99+");
		}
		if (item.getCloudy() <= 99) {
			event2Button.setText(""+item.getCloudy());
		} else {
			event2Button.setText("99+");
		}
		if (item.getWindy() <= 99) {
			event3Button.setText(""+item.getWindy());
		} else {
			event3Button.setText("99+");
		}
		if (item.getCold() <= 99) {
			event4Button.setText(""+item.getCold());
		} else {
			event4Button.setText("99+");
		}
		
		// Expanded rows show the divider and switch row and use a 190 dp background; collapsed
		// rows hide both and use 150 dp.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
		if (item.isExpanded()) {
			dividerView.setVisibility(View.VISIBLE);
			noChangeWeatherView.setVisibility(View.VISIBLE);
			lp.height = CoordTransform.dpToPx(190, itemView.getContext());
			// The switch colour is set only in the expanded branch; a collapsed bind leaves its
			// drawable unchanged.
			if (item.isEnabled()) {
				weatherSwitchView.setBackgroundResource(R.drawable.point_cyanblue);
			} else {
				weatherSwitchView.setBackgroundResource(R.drawable.point_grey);
			}
		} else {
			dividerView.setVisibility(View.GONE);
			noChangeWeatherView.setVisibility(View.GONE);
			lp.height = CoordTransform.dpToPx(150, itemView.getContext());
		}
		backgroundView.setLayoutParams(lp);
		

		
	}
	
	public void setMyCounts(WeatherInfo weatherInfo) {
		if (weatherInfo == null || myButton1 == null) return;
		
		myButton1.setText(""+weatherInfo.getSunny());
		myButton2.setText(""+weatherInfo.getCloudy());
		myButton3.setText(""+weatherInfo.getWindy());
		myButton4.setText(""+weatherInfo.getCold());
		// Tips are narrowed further only while the item is disabled and its tips are therefore on.
		// A count of 0 or less disables that event's tip: sunny 0 disables tip 1, while cloudy 3
		// leaves tip 2 enabled. When the item is enabled, the tips stay as bind set them.
		if (!item.isEnabled()) {
			if (weatherInfo.getSunny() <= 0) {
				event1Tip.setEnabled(false);
			}else {
				event1Tip.setEnabled(true);
			}
			if (weatherInfo.getCloudy() <= 0) {
				event2Tip.setEnabled(false);
			}else {
				event2Tip.setEnabled(true);
			}
			if (weatherInfo.getWindy() <= 0) {
				event3Tip.setEnabled(false);
			}else {
				event3Tip.setEnabled(true);
			}
			if (weatherInfo.getCold() <= 0) {
				event4Tip.setEnabled(false);
			}else {
				event4Tip.setEnabled(true);
			}
		}
	}
	
	public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
		this.animatorListener = animatorListener;
		// Each call adds the listener to all four tips, while the field keeps only the latest
		// listener.
		event1Tip.addAnimatorListener(animatorListener);
		event2Tip.addAnimatorListener(animatorListener);
		event3Tip.addAnimatorListener(animatorListener);
		event4Tip.addAnimatorListener(animatorListener);
		
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}
