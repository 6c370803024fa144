/*
 * A list row that shows a member's common index as a percentage label and pops up a tip with the
 * member's common description when the label is tapped. initViews sets up the click handler and
 * bind stores the PartyHost in member, which the handler reads later, so a row has to be bound
 * before a tap can work.
 */
package com.lorvara.spotter.club;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.dialog.TipPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;

public class FateHolder extends UserHolder2 {
    TextView descriptionView;
    PartyHost member;

	public FateHolder(View itemView) {
		super(itemView);
	}

    @Override
    public void initViews(View view) {
        super.initViews(view);
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By default the popup sits 5dp up, overlapping the label, and anchor stays 0 for
                // this drop-down case.
                int y = - CoordTransform.dpToPx(5, view.getContext());
                int anchor = 0;
                int[] location = new int[2];

				descriptionView.getLocationOnScreen(location);
				// near the bottom of the screen the tip opens above the text
				if (location[1] >= (DeviceUtils.getScreenHeight(view.getContext()) - CoordTransform.dpToPx(150, view.getContext()))) {
					// The flipped offset lifts the popup by the label's height plus 60dp, and
					// anchor 2 goes to setArrowPosition with it.
					y = - descriptionView.getHeight() - CoordTransform.dpToPx(60, view.getContext());
					anchor = 2;
				}

                TipPopup tipPopup = new TipPopup(view.getContext());
                tipPopup.setText(member.getCommonDesc());
                tipPopup.setWidth(CoordTransform.dpToPx(260, view.getContext()));
                // The arrow placement depends on the adapter position mod 3. Position 3 gives 0, a
                // left arrow 35dp in. Position 4 gives 1, a left arrow 150dp in. Position 5 gives
                // 2, a right arrow 35dp in.
                if (getAdapterPosition() % 3 == 0) {
                    tipPopup.setArrowPosition(anchor, Gravity.LEFT, CoordTransform.dpToPx(35, view.getContext()));
				} else if (getAdapterPosition() % 3 == 1){
					tipPopup.setArrowPosition(anchor, Gravity.LEFT, CoordTransform.dpToPx(150, view.getContext()));
				} else {
					tipPopup.setArrowPosition(anchor, Gravity.RIGHT, CoordTransform.dpToPx(35, view.getContext()));
				}

                // The popup shifts 200dp left of the label's left edge, with the vertical offset
                // chosen above.
                tipPopup.showAsDropDown(descriptionView, - CoordTransform.dpToPx(200, view.getContext()), y);
            }
        });
    }

	@Override
	public void bind (Object data, int position) {
		super.bind(data, position);

		member = (PartyHost) data;
        // The label reads the party_fateindex string, a colon, the raw index and a percent sign,
        // for example an index of "75" gives "...:75%".
        descriptionView.setText(descriptionView.getContext().getString(R.string.party_fateindex) + ":" + member.getCommonIndex() + "%");
        // At a parsed index of 70 or above the fixed colour is used, so "70" is highlighted and
        // "69" falls back to graydark.
        if (FormatUtil.parseInt(member.getCommonIndex()) >= 70)
            descriptionView.setTextColor(0xffff2a32);
        else
            descriptionView.setTextColor(descriptionView.getResources().getColor(R.color.graydark));
	}
}
