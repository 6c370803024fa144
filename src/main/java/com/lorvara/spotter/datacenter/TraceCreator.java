package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of Trace. */
class TraceCreator extends ParcelableInfo.InfoCreator<Trace> {
	TraceCreator() {
		super(Trace.class);
	}
}
