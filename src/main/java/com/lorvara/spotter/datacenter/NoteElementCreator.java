package com.lorvara.spotter.datacenter;

import com.lorvara.spotter.datacenter.base.ParcelableInfo;

/** The CREATOR of NoteElement. */
class NoteElementCreator extends ParcelableInfo.InfoCreator<NoteElement> {
	NoteElementCreator() {
		super(NoteElement.class);
	}
}
