/*
 * Shows where a user has been. It requests that user's profile, plots each returned location as a
 * FootprintPoint on the footprint map, and fills in text about the user's region and totals.
 * onCreate sends the profile request with this activity as the DataCallback. The loading, success
 * and failure callbacks drive the progress dialog. The success path stores the profile and its
 * locations before updateFootInfo reads them. A share control is shown only when the profile
 * belongs to the current user.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.NetworkManager;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.FootprintPoint;
import com.lorvara.spotter.commonview.FootprintViewGroupRotate;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ProfileRequest;
import com.lorvara.spotter.datacenter.UserLocation;
import com.lorvara.spotter.datacenter.UserProfile;
import com.lorvara.spotter.datacenter.base.DataCallback;
import com.lorvara.util.FormatUtil;
import com.lorvara.spotter.LocoUtils;
import com.lorvara.spotter.util.CacheManager;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.List;

public class ShowFootViewActivity extends Activity implements DataCallback {
	private int userId = 0;
	private String userName = "";

	private FootprintViewGroupRotate footprintView;
	private TextView footText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ctrl_showfootview);
		getActionBar().hide();

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; the value is sent as the request's user id and
		// compared with the current user in updateFootInfo.
		userId = intent.getIntExtra("foot_user", 0);
		userName = intent.getStringExtra("foot_user_name");

		progressDialog = new ProgressDialog(ShowFootViewActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new FootDialogCancelListener(
				ShowFootViewActivity.this));

		// Views are looked up before setListeners, which needs shareView.
		findViews();
		setListeners();

		ProfileRequest profileRequest = new ProfileRequest();
		profileRequest.setUserId("" + userId);
		// Type 22 is the one that DataType parses as a UserProfile (40 gives the stats); matched by case 22 below.
		NetworkManager.request(22, profileRequest, ShowFootViewActivity.this);
	}

	private ProgressDialog progressDialog;

	private void findViews() {
		footprintView = (FootprintViewGroupRotate) findViewById(R.id.xivfootprint);
		footText = (TextView) findViewById(R.id.xtvfoots);

		footTipsView = (TextView) findViewById(R.id.xtvfoots_tips);

		shareView = findViewById(R.id.xtvShare);
	}

	private void setListeners() {
		shareView.setOnTouchListener(new FootTouchListener(ShowFootViewActivity.this));
	}

	TextView footTipsView;
	View shareView;

	UserProfile profile;
	protected List<UserLocation> locations;

	/**
	 * Reads the profile and locations set by the success callback; each block checks profile for
	 * null, so the method can run before data arrives.
	 */
	void updateFootInfo() {
		if (profile != null && StringUtil.isNotEmpty(profile.getRegion())) {
			footText.setText(userName + "," + getString(R.string.str_foot_1)
					+ " " + profile.getRegion() + " "
					+ getString(R.string.str_foot_2));
		}

		// 自己显示分享按钮
		if (userId == FormatUtil.parseInt(AppPreferences
				.getCurrentUserId(ShowFootViewActivity.this))) {
			// 能够分享出去
			if (profile != null && StringUtil.isNotEmpty(profile.getDistrict())) {
				shareView.setVisibility(View.VISIBLE);
			} else {
				shareView.setVisibility(View.GONE);
			}
		} else {
			shareView.setVisibility(View.GONE);
		}

		// Tips are built only when there is at least one location; otherwise the tips view keeps
		// its previous text.
		if (profile != null && locations != null && locations.size() > 0) {
			String footTips = getString(R.string.foot_myspots,
					locations.size())
					+ getString(
							R.string.foot_maxrange,
							LocoUtils.formatDistance(
									ShowFootViewActivity.this,
									profile.getTotal()));

			// A pageIndex above 0 means there are enlargements to report. The ratio is pageIndex
			// over pageIndex plus pageSize, so 3 and 9 give 100 * 3 / 12 = 25.00%, and a rating of
			// 0.1234 shows as 12.34%.
			if (profile.getPageIndex() > 0) {
				// 有放大的说明
				footTips += getString(R.string.foot_enlarges,
						profile.getPageIndex());
				footTips += getString(
						R.string.foot_enlargeratio,
						String.format("%.2f", 100d * profile.getPageIndex()
								/ (profile.getPageIndex() + profile.getPageSize()))
								+ "%");
				footTips += getString(R.string.foot_enlargerank,
						String.format("%.2f", 100d * profile.getRating()) + "%");
			} else {
				// With no enlargements, fixed zero strings are shown instead of computing the
				// ratio, which would be 0 / 0 if pageSize were also 0.
				footTips += getString(R.string.foot_enlarges, "0");
				footTips += getString(R.string.foot_enlargeratio, "0.00%");
				footTips += getString(R.string.foot_enlargerank, "0.00%");
			}

			footTipsView.setText(footTips);
			footTipsView.setRotation(90f);
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// clearMap releases the map bitmap and every child before the reference is dropped.
		if (footprintView != null) {
			footprintView.clearMap();
			footprintView = null;
		}
		
		// The cache directory is cleared each time this screen is destroyed.
		CacheManager.clear(CacheManager.getCacheDir());
		
		super.onDestroy();
	}

	@Override
	public void onDataLoading(int dataType) {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void onDataLoadSucess(int dataType, Object data, Object postParam) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		switch (dataType) {
		case 22:

			profile = (UserProfile) data;
			locations = profile.getLocations();

			if (locations != null && footprintView != null) {
				// Removes the old points but, through the override, keeps the map as the
				// background.
				footprintView.removeAllViews();

				for (int i = 0; i < locations.size(); i++) {
					// Each point is transparent and sized by its location's radius; addView turns
					// its location into margins on the map.
					FootprintPoint footprint = new FootprintPoint(
							ShowFootViewActivity.this, Color.TRANSPARENT,
							locations.get(i).getRadius());
					// setLocation receives latitude then longitude; addView reads the point's
					// location back through getLocation.
					footprint.setLocation(locations.get(i).getLatitude(),
							locations.get(i).getLongitude());
					footprintView.addView(footprint);
				}
			}
			
			// Runs even when locations is null, so the region text and share button still update.
			updateFootInfo();

			break;
		}
	}

	@Override
	public void onDataLoadFailure(int dataType) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Any failed request, whatever its type, dismisses the dialog and shows a network error
		// toast.
		HandlerRegistry.showToast(ShowFootViewActivity.this,
				getString(R.string.neterror));
	}
}
