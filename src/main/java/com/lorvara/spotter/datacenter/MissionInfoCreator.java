package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of MissionInfo. */
class MissionInfoCreator extends ParcelableInfo.InfoCreator<MissionInfo> {
	MissionInfoCreator() {
		super(MissionInfo.class);
	}
}
