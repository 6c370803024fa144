/*
 * Shows a Date item as a single text line formatted by DateUtils.formatDateOrTime. initViews looks
 * up only that one text view.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class DateHolder extends ImageBaseHolder {
    TextView dateText;

    public DateHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        dateText = (TextView)view.findViewById(R.id.textview);
    }

    @Override
    public void bind(Object object, int position) {
        // The bound item must be a Date; any other type throws a ClassCastException here.
        dateText.setText(DateUtils.formatDateOrTime((Date)object));
    }
}
