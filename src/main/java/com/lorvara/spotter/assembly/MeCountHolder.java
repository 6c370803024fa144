/*
 * Shows a UserProfile's four counts on four buttons and a "+N" number view, and can animate that
 * number above the button that matches the last operation. bind must run before playAnimation,
 * because playAnimation reads the bound profile's OpResult. It uses that result both to pick the
 * target button and to decide whether to animate at all.
 */
package com.lorvara.spotter.assembly;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.OpResult;
import com.lorvara.spotter.datacenter.UserProfile;
import com.lorvara.spotter.datacenter.WeatherInfo;

public class MeCountHolder extends BaseViewHolder {

	ImageTextView myButton1, myButton2, myButton3, myButton4; 

	UserProfile item;
	
	TextView numberView;
	
	public MeCountHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initViews(View view) {
		myButton1 = (ImageTextView) view.findViewById(R.id.itv_me1);
		myButton2 = (ImageTextView) view.findViewById(R.id.itv_me2);
		myButton3 = (ImageTextView) view.findViewById(R.id.itv_me3);
		myButton4 = (ImageTextView) view.findViewById(R.id.itv_me4);		
		numberView = (TextView) view.findViewById(R.id.tv_num);	
	}
	

	@Override
	public void bind(Object data, int position) {
		item = (UserProfile) data;
		WeatherInfo weatherInfo = item.getAccountInfo();
		// Counts are written only when account info exists; otherwise the buttons keep whatever an
		// earlier bind of this recycled row showed.
		if (weatherInfo != null && myButton1 != null) {
			myButton1.setText(""+weatherInfo.getSunny());
			myButton2.setText(""+weatherInfo.getCloudy());
			myButton3.setText(""+weatherInfo.getWindy());
			myButton4.setText(""+weatherInfo.getCold());
		}
		OpResult opResult = item.getWeatherInfo();
		if (opResult != null) {
			numberView.setText("+"+opResult.getNum());
		}
	}
	
	public void playAnimation() {
		float x = 0;
		OpResult opResult = item.getWeatherInfo();
		if (opResult != null) {
			// Ops 1 to 4 take that button's left edge as the number's x. Any other op leaves x at
			// 0, so the number is placed at the far left.
			switch(opResult.getOp()){
				case 1:
					x = myButton1.getLeft();
					break;
				case 2:
					x = myButton2.getLeft();
					break;
				case 3:
					x = myButton3.getLeft();
					break;
				case 4:
					x = myButton4.getLeft();
					break;
				default:
					break;
			}
				
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberView.getLayoutParams();
			lp.leftMargin = (int)x;
			numberView.setLayoutParams(lp);  	
			
			// fade the number in while it rises to its resting position
			ValueAnimator timeAnimator = ValueAnimator.ofFloat(0, 1);
			timeAnimator.setDuration(1000);
			timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cValue = (float) animation.getAnimatedValue();
						
				    	numberView.setAlpha(cValue);
				    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberView.getLayoutParams();
				    	// The top margin shrinks from six view heights to zero as the value runs
				    	// from 0 to 1. For a 20 px tall number it starts at 120 px, is 60 px
				    	// halfway and ends at 0.
				    	lp.topMargin = (int)((1-cValue) * 6 *numberView.getHeight());
				    	numberView.setLayoutParams(lp);
					}
				});
			timeAnimator.start();

			
		}
	}
}
