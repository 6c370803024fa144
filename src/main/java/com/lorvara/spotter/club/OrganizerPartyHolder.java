package com.lorvara.spotter.club;

import android.view.View;

/**
 * Party row in the list of parties the user organizes (PartyList kind 617); binds the PartyDetail
 * as the user's other party rows do.
 */
public class OrganizerPartyHolder extends PartyInfoViewHolder {

    public OrganizerPartyHolder(View itemView) {
        super(itemView);
    }
}
