package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of NoteContent. */
class NoteContentCreator extends ParcelableInfo.InfoCreator<NoteContent> {
	NoteContentCreator() {
		super(NoteContent.class);
	}
}
