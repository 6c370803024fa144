package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of SpotElement. */
class SpotElementCreator extends ParcelableInfo.InfoCreator<SpotElement> {
	SpotElementCreator() {
		super(SpotElement.class);
	}
}
