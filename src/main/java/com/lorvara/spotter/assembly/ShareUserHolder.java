/*
 * Adds a selection checkbox and a secondary line to the user row, for picking users to share with.
 * The secondary line shows the display name followed by the username in an ID suffix. The checkbox
 * mirrors the user's checked flag.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.User;

public class ShareUserHolder extends UserHolder2 {
    /**
     * Layout resource that callers can use to inflate rows for this holder.
     */
    public static int defaultLayout = R.layout.item_sharemode_friendchild;

    TextView secondText;
    CheckBox checkBox;

    public ShareUserHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        secondText = (TextView)view.findViewById(R.id.second_textview);
        checkBox = (CheckBox)view.findViewById(R.id.cb_select);
    }

    @Override
    public void bind(Object object, int position) {
        super.bind(object, position);
        // Non-User items leave the secondary text and checkbox as a recycled view last had them.
        if (object instanceof User) {
            secondText.setText(user.getDisplayName() + "(ID:" + user.getUsername() + ")");
            checkBox.setChecked(user.isChecked());
        }
    }
}
