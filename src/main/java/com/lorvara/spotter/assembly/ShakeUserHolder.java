/*
 * One row of a user list showing the display name, the common count, and an arrow that reflects
 * whether the row is expanded. Views are found in the constructor, and the application object is
 * kept for strings and toasts. As a DataCallback it ignores loading and success and shows a
 * network-error toast on any failure.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.UserBase;
import com.lorvara.spotter.datacenter.base.DataCallback;
import com.lorvara.util.HandlerRegistry;

public class ShakeUserHolder extends UserHolder_Base implements DataCallback{

	private TextView tv_name;

	private TextView tvcommon;
	private ImageView iv_arrow;

	private UserBase mdata;

	LocoApplication app;

	public ShakeUserHolder(View view) {
		super(view);
		// Strings and toasts use the application context rather than the view's context.
		app = (LocoApplication) view.getContext()
				.getApplicationContext();
		tv_name = (TextView) view.findViewById(R.id.xtvname);
		iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		tvcommon = (TextView) view.findViewById(R.id.xtvcommon);
	}

	@Override
	public void inflateView(View view) {
		super.inflateView(view);
	}

	/**
	 * This overload also sets the arrow: arrow_up when expand is true, ic_arrow_right otherwise. A
	 * null object returns before the base binding, so the row keeps its previous content.
	 */
	public void setInfo(Object object, int index,boolean expand) {
		if (object == null) {
			return;
		}
		super.setInfo(object, index);
		
		mdata = (UserBase) object;

		// The null check is on getUserName while getDisplayName is what gets shown; a null user
		// name blanks the field.
		if (mdata.getUserName() != null) {
			tv_name.setText(mdata.getDisplayName());
		} else {
			tv_name.setText("");
		}
		tvcommon.setText(app.getString(
				R.string.str_commons, mdata.getCommonCount()));

		if (expand) {
			iv_arrow.setImageResource(R.drawable.arrow_up);
		} else {
			iv_arrow.setImageResource(R.drawable.ic_arrow_right);
		}
	}

	@Override
	public void onDataLoading(int type) {
	}

	@Override
	public void onDataLoadSucess(int type, Object data, Object append) {
		
	}

	@Override
	public void onDataLoadFailure(int type) {
		// The same toast is shown whatever the request type.
		HandlerRegistry.showToast(this.app,
				this.app.getString(R.string.neterror));
	}

	
}
