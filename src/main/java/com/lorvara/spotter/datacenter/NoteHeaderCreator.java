package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of NoteHeader. */
class NoteHeaderCreator extends ParcelableInfo.InfoCreator<NoteHeader> {
	NoteHeaderCreator() {
		super(NoteHeader.class);
	}
}
