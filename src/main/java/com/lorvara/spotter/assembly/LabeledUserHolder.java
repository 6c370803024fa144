/*
 * Adds a label to the blurred user row that is visible only when the bound user is a friend.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class LabeledUserHolder extends BlurUserHolder {
    View labelView;

    public LabeledUserHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        labelView = view.findViewById(R.id.iv_label);
    }

    @Override
    public void bind(Object object, int position) {
        super.bind(object, position);

        // user is set by the base bind only for User items, so this relies on the item being a
        // User.
        if (user.isFriend()) {
            labelView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so non-friend rows reserve no space for the label.
            labelView.setVisibility(View.GONE);
        }
    }
}
