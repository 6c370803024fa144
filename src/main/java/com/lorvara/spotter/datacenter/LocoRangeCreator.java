package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of LocoRange. */
class LocoRangeCreator extends ParcelableInfo.InfoCreator<LocoRange> {
	LocoRangeCreator() {
		super(LocoRange.class);
	}
}
