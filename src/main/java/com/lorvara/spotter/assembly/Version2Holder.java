package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * Version row in the help-resources layout; binds a VersionInfo as VersionHolder does.
 */
public class Version2Holder extends VersionHolder {

	public Version2Holder(View itemView) {
		super(itemView);
	}
}
