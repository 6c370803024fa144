/*
 * Fragment showing an organizer's about section through OrganizerAboutHolder; the organizer may be
 * set before or after the view exists.
 */
package com.lorvara.spotter.club;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.ScrollableFragment;

public class PartyOrganizerFragment extends ScrollableFragment {
    PartyOrganizer organizer;

    OrganizerAboutHolder aboutHolder;

    public void setOrganizer(PartyOrganizer organizer) {
        this.organizer = organizer;
        // Before onCreateView the holder is null, so the organizer is only stored and bound later.
        if (aboutHolder != null) {
            aboutHolder.bind(organizer, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctrl_party_organizer_about, container, false);
        aboutHolder = new OrganizerAboutHolder(view);
        // Binds whatever was stored, which may be null; the holder returns early on null.
        aboutHolder.bind(organizer, 0);
        return view;
    }
}
