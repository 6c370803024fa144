package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * A help page (HelpActivity's pager, type 150): hosts the layout that its IntItem names, as ContainerHolder does.
 */
public class Version2Holder extends ContainerHolder {

	public Version2Holder(View itemView) {
		super(itemView);
	}
}
