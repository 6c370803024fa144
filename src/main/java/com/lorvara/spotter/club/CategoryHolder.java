/*
 * Shows a party's tag string in a row, or a tip when no tags are set, and forwards taps to the
 * shared click listener. A user whose stored account type parses to zero or less gets the VIP
 * dialog instead, and the tap is not forwarded.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.dialog.VipAlertDialog;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class CategoryHolder extends BaseViewHolder {
    PartyDetail item;

    TextView catesText;
    TextView tipText;

    public CategoryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        catesText = (TextView) itemView.findViewById(R.id.tv_cates);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FormatUtil.parseInt(AppPreferences.getUvType(view.getContext())) <=0) {
                    (new VipAlertDialog(view.getContext())).show();
                    return;
                }
                if (clickListener != null) {
                    // No item is passed and the position is always 0, so the listener learns only
                    // that this row was tapped.
                    clickListener.onItemClick(view, null, 0);
                }
            }
        });
    }

    @Override
    public void bind(Object item, int position) {
        this.item = (PartyDetail) item;

        String tagHashes = this.item.getTagHashes();
        // When no tags are set, catesText is hidden but not cleared; its text is rewritten only
        // when tags are present.
        if (StringUtil.isNotEmpty(tagHashes)) {
            catesText.setText(tagHashes);
            tipText.setVisibility(View.GONE);
            catesText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            catesText.setVisibility(View.GONE);
        }
    }
}
