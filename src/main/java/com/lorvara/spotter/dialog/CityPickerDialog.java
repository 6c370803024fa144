/*
 * Shows a bottom-anchored province, city and district picker. The Builder collects wheel styling
 * and a preselected region, and build() passes the builder itself to the dialog. initViews then
 * wires the title buttons and hands the three wheels to a RegionPicker. On confirm, the picker's
 * current selection is copied into an Address2 and passed to the listener set through setListener,
 * and then the dialog closes.
 */
package com.lorvara.spotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.RegionPicker;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.wheel.WheelConfig;
import com.lorvara.spotter.commonview.wheel.WheelView;
import com.lorvara.spotter.datacenter.Address2;

/**
 * 地址选择控件（省，市，区）
 */

public class CityPickerDialog extends Dialog {
	/**
	 * Set only in initViews, which runs only on the Builder constructor path; the confirm handler
	 * reads the current selection from it.
	 */
	private RegionPicker cityAdapter;
	Builder builderData;
	PopupHelper.ResultCallback listener;

	public CityPickerDialog(@NonNull Context context) {

		super(context, R.style.Dialog_NoTitle);
		// Full width, 230dp tall and pinned to the bottom; at density 2.75 the height is
		// 230*2.75+0.5 = 633 px after the int cast.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(230, getContext()));
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.pop_citypicker);
	}


	public CityPickerDialog(@NonNull Context context, Builder builderData) {
		this(context);
		this.builderData = builderData;
		// Runs after this(context) has set the content view, because initViews looks up views in
		// that layout and reads builderData.
		initViews();
	}

	public int dp2px(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest instead of truncating: 3dp at density
		// 1.5 gives 4.5+0.5 = 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	void initViews() {
		WheelConfig options = builderData.options;

		TextView cancelView = findViewById(R.id.tv_cancel);
		cancelView.setTextColor(options.cancelColor);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		TextView confirmView = findViewById(R.id.tv_confirm);
		confirmView.setTextColor(options.confirmColor);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Without a listener the wheel selection is dropped and the dialog just closes.
				if(listener!=null){
					Address2 result=new Address2();
					result.setProvince(cityAdapter.getProvince());
					result.setCity(cityAdapter.getCity());
					result.setDistrict(cityAdapter.getDistrict());
					// The view argument is null; receivers get the Address2 as the result object.
					listener.onResult(null, result);
				}
				dismiss();
			}
		});

		findViewById(R.id.layout_title).setBackgroundColor(options.titleBackground);

		cityAdapter = new RegionPicker(getContext(), options);
		cityAdapter.bindWheels((WheelView) findViewById(R.id.id_province), (WheelView) findViewById(R.id.id_city), (WheelView) findViewById(R.id.id_district));
		cityAdapter.setHideDistrict(builderData.showDetail);
		// Preselection comes last so the wheels are already bound when the builder's region is
		// applied.
		cityAdapter.setSelectedRegion(builderData.province, builderData.city, builderData.district);
	}

	public void setListener(PopupHelper.ResultCallback listener) {
		this.listener = listener;
	}

	public static class Builder {
		Context context;
		WheelConfig options;
		private int itemCount = 10;
		private String defaultText = "";
		private boolean showDetail = false;
		private String province;
		private String city;
		private String district;

		public Builder(Context context) {
			this.context = context;
			options = new WheelConfig();
		}

		public Builder setCyclic(boolean val) {
			options.cyclic = val;
			return this;
		}

		public Builder setProvince(String val) {
			this.province = val;
			return this;
		}

		public Builder setCity(String val) {
			this.city = val;
			return this;
		}

		public Builder setDistrict(String val) {
			this.district = val;
			return this;
		}

		public CityPickerDialog build() {
			return new CityPickerDialog(context, this);
		}
	}
}
