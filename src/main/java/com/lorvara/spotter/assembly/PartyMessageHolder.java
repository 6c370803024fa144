package com.lorvara.spotter.assembly;

import android.view.View;

/**
 * Party notice in a chat (message types 40 and 50 to 53): the sender row with the message text,
 * bound as a chat text row.
 */
public class PartyMessageHolder extends TextItemHolder2 {

	public PartyMessageHolder(View itemView) {
		super(itemView);
	}
}
