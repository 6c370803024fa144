package com.lorvara.spotter.club;

import android.view.View;

/**
 * Party thumb in an organizer's list (PartyList kind 610); binds the PartyDetail as the other
 * thumbs do.
 */
public class OrganizerPartyThumbHolder extends PartyViewHolder {

    public OrganizerPartyThumbHolder(View itemView) {
        super(itemView);
    }
}
