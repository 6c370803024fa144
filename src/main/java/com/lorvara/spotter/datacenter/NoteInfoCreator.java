package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of NoteInfo. */
class NoteInfoCreator extends ParcelableInfo.InfoCreator<NoteInfo> {
	NoteInfoCreator() {
		super(NoteInfo.class);
	}
}
