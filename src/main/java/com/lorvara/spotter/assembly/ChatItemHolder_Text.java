/*
 * Plain-text chat row: the base class binds the sender, then the message text fills one TextView.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class ChatItemHolder_Text extends ChatItemHolder_Base {
    public static int LayoutRes = R.layout.item_chat_text;

    TextView textView;

    public ChatItemHolder_Text(View view) {
        super(view);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        textView = (TextView) view.findViewById(R.id.textview);
    }

    @Override
    public void setInfo(Object o, int pos) {
        super.setInfo(o, pos);
        // Reads letterInfo, which only exists after super.setInfo has cast the message.
        textView.setText(letterInfo.getContentText());
    }
}
