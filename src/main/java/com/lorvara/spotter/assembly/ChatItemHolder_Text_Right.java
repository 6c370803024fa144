/*
 * Text chat row that keeps all of ChatItemHolder_Text's binding and only sets its own LayoutRes.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class ChatItemHolder_Text_Right extends ChatItemHolder_Text {
    public static int LayoutRes = R.layout.item_chat_text_right;

    public ChatItemHolder_Text_Right(View view) {
        super(view);
    }
}
