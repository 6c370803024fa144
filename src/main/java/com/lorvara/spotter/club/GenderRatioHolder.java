/*
 * Binds a PartyDetail's sex ratio to a ring chart and two percentage labels; the ring colours are
 * set once when the views are found, and each bind recomputes both shares from the one ratio
 * value.
 */
package com.lorvara.spotter.club;

import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.RingRatioView;
import com.lorvara.util.FormatUtil;

public class GenderRatioHolder extends ImageBaseHolder {
    RingRatioView ratioView;
    ImageTextView maleText;
    ImageTextView femaleText;

    public GenderRatioHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        ratioView = (RingRatioView) itemView.findViewById(R.id.iv_ringratio);
        // The two colours are given in the same order as the two shares passed to setRatios in
        // bind, male first.
        ratioView.setColors(0xff6ed8d6, 0xffff84a1);

        maleText = (ImageTextView) itemView.findViewById(R.id.itv_male);
        femaleText = (ImageTextView) itemView.findViewById(R.id.itv_female);
    }

    @Override
    public void bind(Object data, int position) {
        PartyDetail party = (PartyDetail) data;

        int ratio = FormatUtil.parseInt(party.getSexRatio());
        // The ratio is the male percentage and the female share is its complement; for "60" the
        // ring gets 0.6 and 0.4 and the labels read 60% and 40%.
        ratioView.setRatios(ratio / 100f, (100 - ratio) / 100f);
        ratioView.invalidate();

        maleText.setText(ratio + "%");
        femaleText.setText((100 - ratio) + "%");
    }
}
