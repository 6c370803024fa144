/*
 * Shows a party's description and a link to its detail page. Each one is hidden when its value is
 * empty. Tapping the link opens TBSWebViewActivity with the party's detail URL under "uri". The
 * party is stored by bind and read at tap time, so the link always uses the last bound party.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.TBSWebViewActivity;
import com.lorvara.util.StringUtil;

public class PartyNoteHolder extends BaseViewHolder {
    TextView descriptionView;
	TextView folderView;
    PartyDetail party;

    public PartyNoteHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
		folderView = (TextView) view.findViewById(R.id.tv_folder);
		folderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), TBSWebViewActivity.class);
				intent.putExtra("uri", party.getDetailUrl());
				view.getContext().startActivity(intent);
			}
		});
    }

    @Override
    public void bind(Object data, int position) {
        party = (PartyDetail) data;

        if (StringUtil.isNotEmpty(party.getDescription())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(party.getDescription());
        }
        else
            descriptionView.setVisibility(View.GONE);

		// The link appears only when the detail URL is non-empty, so a visible link always has a
		// URL to pass to the web view.
		if (StringUtil.isNotEmpty(party.getDetailUrl())) {
			folderView.setVisibility(View.VISIBLE);
		}
		else
			folderView.setVisibility(View.GONE);
    }
}
