/*
 * Spot chat row that keeps all of ChatItemHolder_Spot's binding and only sets its own LayoutRes.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class ChatItemHolder_Spot_Right extends ChatItemHolder_Spot {
    public static int LayoutRes = R.layout.item_chat_spot_right;

    public ChatItemHolder_Spot_Right(View view) {
        super(view);
    }
}
