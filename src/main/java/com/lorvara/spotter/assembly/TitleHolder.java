/*
 * Shows a String as the title text. inflateView locates the text view, and setInfo casts its
 * argument to String, throwing ClassCastException for any other non-null type.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class TitleHolder extends BaseHolder {

    public static int LayoutRes = R.layout.item_title;

    TextView tv_title;

    public TitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
    }

    @Override
    public void setInfo(Object data, int pos) {
        tv_title.setText((String) data);
    }
}
