/*
 * Shows the same party list as its parent with its own layout, plus a create button that opens
 * CreatePartyActivity.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;

public class VipPartySheetFragment extends PartySheetFragment {

    View createButton;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.ctrl_vip_party, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The create button is looked up in the view the parent builds.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        createButton = contentView.findViewById(R.id.tv_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts party creation with no extras.
                Intent intent = new Intent(view.getContext(), CreatePartyActivity.class);
                startActivity(intent);
            }
        });
        return contentView;
    }


}
