/*
 * Shows a form field read-only, as a title and its value text.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;

public class InfoFieldHolder extends ImageBaseHolder {
    TextView titleView;
    TextView contentView;
    FormItem formItem;

    public InfoFieldHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Object object, int index) {
        // Required fields get a trailing asterisk on the title. The value comes from
        // getDefaultValue, so an unset value shows as empty text.
        formItem = (FormItem) object;
        // Set titleView.
        if (formItem.isRequired()) {
            titleView.setText(formItem.getKey() + "*");
        } else {
            titleView.setText(formItem.getKey());
        }

        contentView.setText(formItem.getDefaultValue());
    }

}
