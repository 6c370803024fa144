/*
 * Shows a single Date as text. setInfo casts its argument to Date and writes the string from
 * DateUtils.formatDate into the text view found in inflateView, so inflateView must run first.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.util.DateUtils;

import java.util.Date;

public class TimeLineHolder extends BaseHolder {


    public static int LayoutRes = R.layout.timeline;

    TextView textView;

    public TimeLineHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        textView = (TextView) v.findViewById(R.id.textview);
    }

    @Override
    public void setInfo(Object data, int pos) {
        Date date = (Date) data;
        textView.setText(DateUtils.formatDate(date));
    }
}
