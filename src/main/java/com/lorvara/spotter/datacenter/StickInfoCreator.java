package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of StickInfo. */
class StickInfoCreator extends ParcelableInfo.InfoCreator<StickInfo> {
	StickInfoCreator() {
		super(StickInfo.class);
	}
}
