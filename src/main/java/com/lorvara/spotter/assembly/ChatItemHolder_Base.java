/*
 * Shared base for chat rows: it binds a ChatMessage's sender through UserHolder_Base and sets up
 * long-click handling. Subclasses call super.inflateView and super.setInfo first, then read
 * letterInfo and pass mLongClickListener on to nested views.
 */
package com.lorvara.spotter.assembly;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.UserBase;

public class ChatItemHolder_Base extends UserHolder_Base {

    ChatMessage letterInfo;
    int pos;

    protected OnItemLongClickListener mLongClickListener;

    public ChatItemHolder_Base(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        // The row view gets its own long-click listener, while mLongClickListener is a second one
        // kept for subclasses to attach to inner views, as the spot row does.
        this.itemView.setOnLongClickListener(new ItemLongClickListener(this));
        mLongClickListener = new ChatLongClickListener(this);
    }

    @Override
    public void setInfo(Object o, int pos) {
        this.pos = pos;
        // o must be a ChatMessage. A null or other type throws here.
        letterInfo = (ChatMessage) o;
        // Types above 2 show a fixed drawable through the image loader with no user binding. Types
        // 2 and below bind a UserBase built from the sender id and name.
        if (letterInfo.getType() > 2) {
            ImageLoader.getInstance().displayImage("drawable://2130837764",
                    imageView, displayOptions);
        } else {
            UserBase user = new UserBase(letterInfo.getUserIdStr(), letterInfo.getUserName());
            // The user is marked loaded before the parent binds it, so it carries only the id and
            // name taken from the message.
            user.setLoaded(true);
            super.setInfo(user, pos);
        }
    }
}
