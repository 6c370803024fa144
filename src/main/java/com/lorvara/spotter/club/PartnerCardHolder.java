package com.lorvara.spotter.club;

import android.view.View;

import com.lorvara.spotter.assembly.UserHolder2;

/**
 * Partner card in PartnerSheetActivity's grid: the partner's avatar, name and badge; a tap opens
 * the user's page.
 */
public class PartnerCardHolder extends UserHolder2 {

    public PartnerCardHolder(View itemView) {
        super(itemView);
    }
}
