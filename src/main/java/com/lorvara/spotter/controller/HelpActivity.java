/*
 * Shows a pager of help images whose resource ids come from HelpResManager for the "helpType"
 * extra, which defaults to 1. Tapping any page closes the screen. Type 1 uses a fullscreen theme,
 * and pressing back starts MainTabActivity before finishing; any other type uses a translucent
 * theme and simply finishes. After binding, resetShown is called for the type.
 */
package com.lorvara.spotter.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.HelpResManager;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.assembly.ViewPagerHolder;
import com.lorvara.spotter.datacenter.IntItem;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {

	ViewPagerHolder pagerView;
	String tag = "HelpActivity";
	int helpType = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		helpType = getIntent().getIntExtra("helpType", 1);
		
		// setTheme must run before super.onCreate and setContentView, or the chosen theme would
		// not apply to this window.
		switch(helpType){
		case 1:
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		default:
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			break;
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.helpactivity);
		pagerView = new ViewPagerHolder(findViewById(R.id.layout_root));
		pagerView.setItemType(HolderType.HelpRes);
		pagerView.setClickListener(new ViewPagerHolder.PagerCallback() {

			@Override
			public void onItemShown(Object item, int index) {
			}

			@Override
			public int getScrollDelay(Object obj, int index) {
				return 0;
			}

			@Override
			public void onItemClicked(View view, Object obj, int index) {
				finish();
			}
		});
		
		HelpResManager resManager = HelpResManager.getInstance(this);
		int[] resIds = resManager.getResource(helpType);
		// If no ids exist for this type, nothing is bound and the pager stays empty, but
		// resetShown below still runs.
		if (resIds != null) {
			int len = resIds.length;
			List<IntItem> pages = new ArrayList<IntItem>();
			IntItem page = null;
			for (int i = 0; i < len; i++) {
				// Each resource id is wrapped in an IntItem, and bind starts the pager on the
				// first page.
				page = new IntItem(resIds[i]);
				pages.add(page);
			}
			pagerView.bind(pages, 0);
		}
		resManager.resetShown(helpType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate never reached the pager's creation.
		if (pagerView != null) {
			pagerView.recycle();
		}
	}

	private void returnToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (1==helpType) 
			returnToMain();
		else
			finish();
	}
}
