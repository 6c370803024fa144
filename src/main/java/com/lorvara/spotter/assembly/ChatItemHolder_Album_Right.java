/*
 * Album chat row that reuses all of ChatItemHolder_Album's binding and only sets its own
 * LayoutRes.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.lorvara.spotter.R;

public class ChatItemHolder_Album_Right extends ChatItemHolder_Album {
    public static int LayoutRes = R.layout.item_chat_album_right;

    public ChatItemHolder_Album_Right(View view) {
        super(view);
    }
}
