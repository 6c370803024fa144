/*
 * Shows one trace entry: the visitor through the base user holder, their display name, a relative
 * time, and the landmark prefixed with a map-marker glyph. Tapping the row passes the bound Trace
 * to the FlyToListener. That listener is read at click time, so setFlyToListener may be called
 * before or after binding, and a null listener makes taps do nothing.
 */
package com.lorvara.spotter.assembly;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.FlyToListener;
import com.lorvara.spotter.datacenter.Trace;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class RecycleTraceViewHolder extends UserHolder_Base {
	/**
	 * Layout whose view ids inflateView looks up.
	 */
	public static int LayoutRes = R.layout.item_friendtrace;

	private TextView tv_name;
	private TextView tvtip;
	private TextView tvlandmark;
	private TextView tvtime;
	public Trace trace;

	FlyToListener flyToListener;

	public RecycleTraceViewHolder(View itemView) {
		super(itemView);
	}
	
	public void setFlyToListener(FlyToListener listener){
		flyToListener = listener;
	}

	@Override
	public void inflateView(View itemView) {

		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		tvlandmark = (TextView) itemView.findViewById(R.id.tv_landmark);
		// The asset font lets the fa_map_marker string render as a glyph; it is loaded again on
		// every inflateView call.
		tvlandmark.setTypeface(Typeface.createFromAsset(tvlandmark.getContext()
				.getAssets(), "fontawesome-webfont.ttf"));
		tvtip = (TextView) itemView.findViewById(R.id.tv_tip);
		tvtime = (TextView) itemView.findViewById(R.id.xtvtime);
		imageView = (ImageView) itemView.findViewById(R.id.imageview);

		tvtip.setText(itemView.getContext().getString(R.string.trace_update));
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flyToListener!=null){
					flyToListener.flyTo(trace);
				}
			}
		});
	}

	@Override
	public void setInfo(Object object, int index) {
		trace = (Trace) object;
		// getVisitor() must not return null, because the display name is read from it directly.
		UserBase user = trace.getVisitor();
		super.setInfo(user, index);
		tv_name.setText(user.getDisplayName());
		tvtime.setText(DateUtils.formatTimeAgo(new Date(
				trace.getTime() * 1000L)));
		tvlandmark.setText(tvlandmark.getContext().getString(
				R.string.fa_map_marker)
				+ " " + trace.getLandmark());
	}

	public void hideDate(boolean b) {
		if (b) {
			// INVISIBLE keeps the space the time took, unlike GONE.
			tvtime.setVisibility(View.INVISIBLE);
		} else {
			tvtime.setVisibility(View.VISIBLE);
		}
	}

}
